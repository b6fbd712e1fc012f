/*
 * Stand-in for the ad-measurement SDK's analytics entry point: it logs the session starts it is
 * sent and measures nothing.
 */
package jp.appAdForce.android;

import android.app.Activity;
import android.util.Log;

public class AnalyticsManager {
    public static void sendStartSession(Activity activity) {
        Log.i("AnalyticsManager", "sendStartSession " + activity.getClass().getName());
    }
}
