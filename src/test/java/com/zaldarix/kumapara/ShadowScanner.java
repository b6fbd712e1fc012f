/*
 * Replaces MediaScannerConnection.scanFile so each path is checked at once and reported to the
 * callback, with a uri only for files that exist.
 */
package com.zaldarix.kumapara;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's media scanner: a file that exists is scanned and gets a content uri, another gets none. */
@Implements(MediaScannerConnection.class)
public class ShadowScanner {
    public static final List<String> scanned = new ArrayList<>();

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            boolean found = new File(path).isFile();
            if (found) {
                scanned.add(path);
            }
            if (callback != null) {
                // The uri ends with the count of found files so far: the first existing file gets
                // .../media/1, and a missing one gets null.
                callback.onScanCompleted(path, found ? Uri.parse("content://media/external/images/media/" + scanned.size()) : null);
            }
        }
    }
}
