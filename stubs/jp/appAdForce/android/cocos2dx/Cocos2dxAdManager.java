/*
 * Stand-in for the ad-measurement SDK's Cocos2d-x entry point: it logs the conversions it is sent
 * and measures nothing.
 */
package jp.appAdForce.android.cocos2dx;

import android.app.Activity;
import android.util.Log;

public class Cocos2dxAdManager {
    public static void sendConversionWithUrlScheme(Activity activity) {
        Log.i("Cocos2dxAdManager", "sendConversionWithUrlScheme " + activity.getIntent());
    }
}
