/*
 * Stand-in for the ad and reward SDK's static entry point (its obfuscated name kept). A plain
 * local SDK: connect marks it connected, gives an id and answers onConnect(900) to the activity;
 * setGUID answers onGUID(900) and commit onCommit(900, id); while connected it gives a plain banner
 * view and an intent for the offer screen. It shows no ads and pays no rewards.
 */
package jp.noahapps.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.UUID;

public class g {
    public static final String ACTION_OFFER = "jp.noahapps.sdk.OFFER";

    private static Activity activity;
    private static String noahId;
    private static String guid;
    private static boolean debugMode;
    private static View banner;

    public static void connect(Activity listener, String appId, String appKey, int mode, String offerId) {
        activity = listener;
        if (noahId == null) {
            noahId = UUID.randomUUID().toString();
        }
        if (listener instanceof u) {
            ((u) listener).onConnect(900);
        }
    }

    /** The host's part: the SDK's session ends (as when the app's data is cleared). */
    public static void disconnect() {
        closeBanner();
        activity = null;
        guid = null;
    }

    public static boolean isConnect() {
        return activity != null;
    }

    public static String getNoahID() {
        return noahId;
    }

    public static boolean getBannerFlag() {
        return isConnect();
    }

    public static boolean getOfferFlag() {
        return isConnect();
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static String getGUID() {
        return guid;
    }

    public static void setGUID(String newGuid) {
        guid = newGuid;
        if (activity instanceof y) {
            ((y) activity).onGUID(900);
        }
    }

    public static void commit(String actionId) {
        if (activity instanceof w) {
            ((w) activity).onCommit(900, actionId);
        }
    }

    public static void setBannerEffect(int effect) {
    }

    public static void setOfferWebViewOrientation(int orientation) {
    }

    public static View getBanner(int size) {
        if (!isConnect()) {
            return null;
        }
        TextView view = new TextView(activity);
        view.setText("Noah");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(30, 90, 200));
        banner = view;
        return view;
    }

    public static void closeBanner() {
        if (banner != null && banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
    }

    public static Intent getOfferIntent(String userGuid) {
        if (!isConnect()) {
            return null;
        }
        return new Intent(ACTION_OFFER).putExtra("guid", userGuid);
    }

    public static void onPause() {
    }
}
