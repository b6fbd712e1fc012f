/*
 * Shows the Google Play services error dialog for errorCode over the current activity, using
 * request code 5000 for any resolution it starts. If getErrorDialog returns null, nothing is shown
 * and resolvingError is not cleared here; otherwise DialogDismissListener clears it on dismiss.
 */
package com.zaldarix.kumapara;

import android.app.Dialog;

import com.google.android.gms.common.GoogleApiAvailability;
import com.elrario.lib.CCTSLProjectApplication;

class PlayErrorDialogTask implements Runnable {
    final int errorCode;
    final Kumapara kumapara;

    PlayErrorDialogTask(Kumapara kumapara, int errorCode) {
        this.kumapara = kumapara;
        this.errorCode = errorCode;
    }

    public void run() {
        Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(CCTSLProjectApplication.getCurrentActivity(), this.errorCode, 5000);
        if (errorDialog != null) {
            errorDialog.setOnDismissListener(new DialogDismissListener(this));
            errorDialog.show();
        }
    }
}
