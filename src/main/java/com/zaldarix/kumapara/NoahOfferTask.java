/*
 * Starts the Intent from getOfferIntent for Kumapara.guid with request code 12000, so its result
 * returns to the current activity under that code; a null Intent reports failure instead.
 */
package com.zaldarix.kumapara;

import android.content.Intent;

import com.elrario.lib.CCTSLProjectApplication;

final class NoahOfferTask implements Runnable {
    NoahOfferTask() {
    }

    public void run() {
        jp.noahapps.sdk.g.setOfferWebViewOrientation(5);
        Intent offerIntent = jp.noahapps.sdk.g.getOfferIntent(Kumapara.guid);
        if (offerIntent != null) {
            CCTSLProjectApplication.getCurrentActivity().startActivityForResult(offerIntent, 12000);
        } else {
            CCTSLProjectApplication.noahOfferViewCreateFailed();
        }
    }
}
