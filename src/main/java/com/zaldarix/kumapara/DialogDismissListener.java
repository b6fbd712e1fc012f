/*
 * Clears Kumapara's resolvingError flag whenever the error dialog shown by PlayErrorDialogTask is
 * dismissed, whatever the cause.
 */
package com.zaldarix.kumapara;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final PlayErrorDialogTask task;

    DialogDismissListener(PlayErrorDialogTask playErrorDialogTask) {
        this.task = playErrorDialogTask;
    }

    public void onDismiss(DialogInterface dialogInterface) {
        this.task.kumapara.resolvingError = false;
    }
}
