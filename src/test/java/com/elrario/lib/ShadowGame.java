/*
 * Stands in for the application's native entry points: each one appends its name and arguments to
 * a single static list, which ShadowJNIWrapper writes into as well, so the list holds one
 * interleaved timeline of everything the Java side sent to native code. of filters that timeline
 * by name for assertions. record and of synchronize on the class because some callbacks, such as
 * connectCallBack, arrive from worker threads; GameTest empties the list before every test.
 */
package com.elrario.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * The game's native side: each native method of CCTSLProjectApplication records its call, as
 * { name, args... }, in the order the calls arrive (JNIWrapper's record here too).
 */
@Implements(CCTSLProjectApplication.class)
public class ShadowGame extends ShadowApplication {
    /**
     * Each entry is an array whose element 0 is the call name; reading the list directly rather
     * than through of bypasses the class lock.
     */
    public static final List<Object[]> calls = new ArrayList<>();

    public static synchronized void record(Object... call) {
        calls.add(call);
    }

    /** The argument lists of the calls to name, oldest first. */
    public static synchronized List<List<Object>> of(String name) {
        List<List<Object>> found = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                // Drops the name and keeps the arguments in order, as a view backed by the
                // recorded array; record("x", 1, 2) shows up as [1, 2].
                found.add(Arrays.asList(call).subList(1, call.length));
            }
        }
        return found;
    }

    @Implementation
    protected static void onTapBackKey() {
        record("onTapBackKey");
    }

    @Implementation
    protected static void siginIncompletionListener(boolean completion) {
        record("siginIncompletionListener", completion);
    }

    @Implementation
    protected static void connectCallBack(String url, String header, byte[] data, long listener, boolean isZipContentType, int code) {
        // The delivering thread is appended after the real arguments, at index 6 of the list from
        // of, so tests can check which thread made the callback.
        record("connectCallBack", url, header, data, listener, isZipContentType, code, Thread.currentThread());
    }

    @Implementation
    protected static void changeSelfPermission(boolean isGranted, String name) {
        record("changeSelfPermission", isGranted, name);
    }

    @Implementation
    protected static void reloadWebViewDialog() {
        record("reloadWebViewDialog");
    }

    @Implementation
    protected static void setNoahBannerOpenFlag() {
        record("setNoahBannerOpenFlag");
    }

    @Implementation
    protected static void setNoahBannerCloseFlag() {
        record("setNoahBannerCloseFlag");
    }

    @Implementation
    protected static void saveImageError() {
        record("saveImageError");
    }

    @Implementation
    protected static void saveImageSuccsess() {
        record("saveImageSuccsess");
    }

    @Implementation
    protected static void twitterConnectError() {
        record("twitterConnectError");
    }

    @Implementation
    protected static void twitterSendError() {
        record("twitterSendError");
    }

    @Implementation
    protected static void twitterSendComplete() {
        record("twitterSendComplete");
    }

    @Implementation
    protected static void noahOfferViewCreateFailed() {
        record("noahOfferViewCreateFailed");
    }
}
