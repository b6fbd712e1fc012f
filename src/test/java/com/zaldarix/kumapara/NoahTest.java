/*
 * Checks Kumapara's glue to the Noah SDK through the SDK's static class: connecting with a stored
 * GUID and reading ids and flags back, reconnecting on resume, the per-request retry counters,
 * banner open and close reporting, and the offer screen started with request code 12000. Each test
 * that needs a live connection launches the activity, connects and idles so the posted work runs
 * before it asserts.
 */
package com.zaldarix.kumapara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.elrario.lib.CCTSLProjectApplication;

import java.lang.reflect.Field;
import java.util.List;

import jp.noahapps.sdk.g;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class NoahTest extends GameTest {
    private void connect() {
        launch();
        Kumapara.connectNoahPass();
        idle();
    }

    @Test
    public void connectSendsTheStoredGuidAndReadsThrough() {
        launch();
        Kumapara.setGUIDNoahPass("guid-1");
        Kumapara.connectNoahPass();
        idle();
        // After connecting, both the application's connected state and the activity's connecting
        // state must be set.
        assertTrue(CCTSLProjectApplication.isNoahPassConnected() && Kumapara.isNoahPassConnecting());
        assertEquals("guid-1", g.getGUID());
        assertEquals(g.getNoahID(), Kumapara.getNoahId());
        assertTrue(Kumapara.getBannerFlag() && Kumapara.getOfferFlag());
        Kumapara.setNoahDebugMode(true);
        assertTrue(g.isDebugMode());

        // An empty GUID must leave the stored one unchanged.
        Kumapara.setGUIDNoahPass("");
        idle();
        assertEquals("guid-1", g.getGUID());
        g.disconnect();
        // Pausing and resuming after a disconnect must reconnect on its own.
        controller.pause().resume(); // forced return
        idle();
        assertTrue(g.isConnect());
    }

    private int retries(RequestType type) throws Exception {
        // retryCounts is a private int array indexed by RequestType.getCode, read by reflection.
        Field counts = Kumapara.class.getDeclaredField("retryCounts");
        counts.setAccessible(true);
        return ((int[]) counts.get(activity))[type.getCode()];
    }

    private List<Integer> retries() throws Exception {
        return List.of(retries(RequestType.CONNECT), retries(RequestType.COMMIT), retries(RequestType.SET_GUID));
    }

    @Test
    public void retriesUpToThreeThenReset() throws Exception {
        launch();
        // Each 901 result raises all three counters by one, and the fourth one after reaching 3
        // resets them, so the counts go 1, 2, 3, 0.
        int[] expected = { 1, 2, 3, 0 };
        for (int count : expected) {
            activity.onConnect(901);
            activity.onCommit(901, "OFF_1");
            activity.onGUID(901);
            assertEquals(List.of(count, count, count), retries());
        }
        // From a count of 1, a 900 for connect and commit and an 800 for GUID each reset their
        // counter to 0.
        activity.onConnect(901);
        activity.onCommit(901, "OFF_1");
        activity.onGUID(901);
        activity.onConnect(900);
        activity.onCommit(900, "OFF_1");
        activity.onGUID(800);
        assertEquals(List.of(0, 0, 0), retries());
        activity.onCommit(901, "OFF_1");
        activity.onGUID(901);
        // From a count of 1, a commit result of 600 and a GUID result of 900 also reset their
        // counters.
        activity.onCommit(600, "OFF_1");
        activity.onGUID(900);
        assertEquals(List.of(0, 0, 0), retries());
    }

    @Test
    public void bannerShowsClosesAndReportsClosed() {
        connect();
        Kumapara.showBanner();
        idle();
        assertEquals(1, Kumapara.bannerLayout.getChildCount());
        assertEquals(1, calls("setNoahBannerOpenFlag").size());
        Kumapara.closeBanner();
        idle();
        assertEquals(0, Kumapara.bannerLayout.getChildCount());
        // Of these five banner results, exactly four must report the banner closed to the game.
        for (int result : new int[] { 800, 900, 901, 902, 903 }) {
            activity.onBanner(result);
        }
        assertEquals(4, calls("setNoahBannerCloseFlag").size());
    }

    @Test
    public void offerStartsWith12000AndReportsFailures() {
        connect();
        Kumapara.showOffer();
        idle();
        ShadowActivity.IntentForResult offer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(List.of(12000, g.ACTION_OFFER), List.of(offer.requestCode, offer.intent.getAction()));
        // An OK result from the offer screen reports nothing, a cancel reports a failure, and
        // showOffer without a connection reports a failure directly.
        activity.onActivityResult(12000, Activity.RESULT_OK, null);
        assertTrue(calls("noahOfferViewCreateFailed").isEmpty());
        activity.onActivityResult(12000, Activity.RESULT_CANCELED, null);
        assertEquals(1, calls("noahOfferViewCreateFailed").size());
        g.disconnect();
        Kumapara.showOffer();
        idle();
        assertEquals(2, calls("noahOfferViewCreateFailed").size());
    }
}
