/*
 * Sets the connected flag in CCTSLProjectApplication before calling connect with the current
 * activity, so the flag is already set even if connect throws.
 */
package com.zaldarix.kumapara;

import com.elrario.lib.CCTSLProjectApplication;

final class NoahConnectTask implements Runnable {
    NoahConnectTask() {
    }

    public void run() {
        CCTSLProjectApplication.setNoahPassConnected(true);
        jp.noahapps.sdk.g.connect(CCTSLProjectApplication.getCurrentActivity(), "APP_ID_PLACEHOLDER", "APP_KEY_PLACEHOLDER", 0, "OFFER_ID_PLACEHOLDER");
    }
}
