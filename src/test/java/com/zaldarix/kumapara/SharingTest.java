/*
 * Checks the game's sharing and device helpers through Kumapara's static methods and
 * CCTSLProjectApplication. These cover LINE and Twitter sharing, saving to the gallery, permission
 * requests, browser and settings pages, keep-screen-on, the back key and the clipboard. Results
 * are read from the intents the helpers start and from the game callbacks that calls() returns by
 * name. Saved images go through ShadowScanner, whose scanned list shows which files the gallery
 * saw.
 */
package com.zaldarix.kumapara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.WindowManager;

import com.elrario.lib.CCTSLProjectApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

public class SharingTest extends GameTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Intent started() {
        // The next activity started on the application, or null when none was.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void lineOpensItsMessageScreen() {
        launch();
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(app.getPackageManager()).installPackage(line);
        assertTrue(CCTSLProjectApplication.sendLineText("くま & bear"));
        // The text goes into the uri form-encoded: a space becomes "+", "&" becomes "%26", and
        // non-ASCII characters become UTF-8 percent escapes.
        assertEquals(Uri.parse("line://msg/text/%E3%81%8F%E3%81%BE+%26+bear"), started().getData());
    }

    @Test
    public void twitterGetsTextAndScreenshotCopy() throws Exception {
        launch();
        // Mounted storage lets the screenshot be copied out to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File shot = new File(app.getCacheDir(), "shot.png");
        Files.write(shot.toPath(), new byte[] { 1, 2, 3 });
        Kumapara.sendMessageToTwitter("hello", shot.getPath());
        // The copy lands in Pictures/Screenshots under the same name with all 3 bytes, and
        // ShadowScanner saw it.
        File copy = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots/shot.png");
        assertEquals(3, Files.readAllBytes(copy.toPath()).length);
        assertTrue(ShadowScanner.scanned.contains(copy.getAbsolutePath()));
        ShadowActivity.IntentForResult send = shadowOf(activity).getNextStartedActivityForResult();
        // Sent for result with request code 11000 to the Twitter package, carrying the text and
        // the copy's file uri.
        assertEquals(List.of(11000, Intent.ACTION_SEND, "text/*", "com.twitter.android", "hello", Uri.fromFile(copy)),
                List.of(send.requestCode, send.intent.getAction(), send.intent.getType(), send.intent.getPackage(),
                        send.intent.getStringExtra(Intent.EXTRA_TEXT), (Uri) send.intent.getParcelableExtra(Intent.EXTRA_STREAM)));
        // RESULT_OK leads to twitterSendComplete and RESULT_CANCELED to twitterSendError, once
        // each.
        activity.onActivityResult(11000, Activity.RESULT_OK, null);
        activity.onActivityResult(11000, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(1, 1), List.of(calls("twitterSendComplete").size(), calls("twitterSendError").size()));
    }

    @Test
    public void galleryScanReportsSuccessOrError() throws Exception {
        File shot = new File(app.getCacheDir(), "saved.png");
        Files.write(shot.toPath(), new byte[] { 1 });
        launch();
        Kumapara.addFileToGallery(shot.getPath());
        // The missing file gets a null uri from ShadowScanner, which the game reports as
        // saveImageError.
        Kumapara.addFileToGallery(shot.getPath() + ".missing");
        assertEquals(List.of(1, 1), List.of(calls("saveImageSuccsess").size(), calls("saveImageError").size()));
    }

    @Test
    public void permissionStateRequestAndAnswer() {
        launch();
        // Not granted yet; true asks for it, with request code 0.
        assertFalse(Kumapara.checkSelfPermission(WRITE, true));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(0, WRITE), List.of(request.requestCode, request.requestedPermissions[0]));
        // Granted before the answer arrives, so the check afterwards sees it.
        shadowOf(app).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(0, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(List.of(List.of(true, WRITE)), calls("changeSelfPermission"));
        assertTrue(Kumapara.checkSelfPermission(WRITE, true));
    }

    @Test
    public void pagesClipboardScreenAndBack() {
        launch();
        CCTSLProjectApplication.launchBrowser("https://example.com/news");
        Intent page = started();
        assertEquals(List.of(Intent.ACTION_VIEW, Uri.parse("https://example.com/news")), List.of(page.getAction(), page.getData()));
        // The custom tab is a VIEW intent that carries the session extra.
        assertTrue(Kumapara.launchCustomTabs("https://example.com/tab"));
        page = started();
        assertEquals(List.of(Intent.ACTION_VIEW, Uri.parse("https://example.com/tab")), List.of(page.getAction(), page.getData()));
        assertTrue(page.hasExtra("android.support.customtabs.extra.SESSION"));
        CCTSLProjectApplication.openAppSettings();
        page = started();
        assertEquals(List.of(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.getPackageName())), List.of(page.getAction(), page.getData()));

        CCTSLProjectApplication.setKeepScreenOn();
        // The window flag changes from posted work, so idle runs before each check.
        idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        CCTSLProjectApplication.setKeepScreenOff();
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        activity.onBackPressed();
        // Back is passed to the game as onTapBackKey and does not finish the activity.
        assertEquals(1, calls("onTapBackKey").size());
        assertFalse(activity.isFinishing());

        CCTSLProjectApplication.copyIDText("ID-1234");
        CCTSLProjectApplication.remoeCurrentActivity(activity); // before the post runs
        idle();
        assertEquals("ID-1234", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void notInstalledDeniedAndEmpty() {
        launch();
        assertFalse(CCTSLProjectApplication.sendLineText("hi"));
        assertNull(started());
        // With false, no permission request is made.
        assertFalse(Kumapara.checkSelfPermission(WRITE, false));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        activity.onRequestPermissionsResult(0, new String[0], new int[0]); // interrupted
        activity.onRequestPermissionsResult(0, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_DENIED });
        // Only the denied answer reaches the game; the empty, interrupted one gives no
        // changeSelfPermission call.
        assertEquals(List.of(List.of(false, WRITE)), calls("changeSelfPermission"));

        Kumapara.sendMessageToTwitter("text only", "");
        Intent send = shadowOf(activity).getNextStartedActivityForResult().intent;
        // An empty path sends text only, with no stream extra.
        assertEquals(List.of("text only", false), List.of(send.getStringExtra(Intent.EXTRA_TEXT), send.hasExtra(Intent.EXTRA_STREAM)));
        // Starting an activity that nothing resolves now throws, so the next share reports
        // twitterConnectError.
        shadowOf(app).checkActivities(true);
        Kumapara.sendMessageToTwitter("no app", "");
        assertEquals(1, calls("twitterConnectError").size());
    }
}
