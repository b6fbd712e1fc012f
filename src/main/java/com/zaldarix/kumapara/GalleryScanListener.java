/*
 * Receives the result of a media scan, logs the scanned path and the returned Uri, then reports
 * success through CCTSLProjectApplication when a Uri came back and an error when it is null.
 */
package com.zaldarix.kumapara;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.elrario.lib.CCTSLProjectApplication;

final class GalleryScanListener implements MediaScannerConnection.OnScanCompletedListener {
    GalleryScanListener() {
    }

    public void onScanCompleted(String path, Uri uri) {
        CCTSLProjectApplication.Log(Log.INFO, "addFileToGallery", "Scanned " + path);
        CCTSLProjectApplication.Log(Log.INFO, "addFileToGallery", "  -> " + uri);
        if (uri != null) {
            CCTSLProjectApplication.saveImageSuccsess();
        } else {
            CCTSLProjectApplication.saveImageError();
        }
    }
}
