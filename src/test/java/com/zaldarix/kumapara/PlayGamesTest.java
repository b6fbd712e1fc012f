/*
 * Drives Play Games sign-in, achievement updates and sign-in error handling through the activity
 * and CCTSLProjectApplication. It then checks two things: the true or false answers the game gets
 * through siginIncompletionListener, and the state the Games.Achievements store holds. Each test
 * launches with FirstAutoSigned already set, so nothing connects until the test calls signIn or
 * onConnectGameService. idle() is called at chosen points, and comparing answers before and after
 * it shows which answers come at once and which only after posted work runs.
 */
package com.zaldarix.kumapara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elrario.lib.CCTSLProjectApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PlayGamesTest extends GameTest {
    /** Launched after the automatic first sign-in has already happened. */
    private void launchSignedOut() {
        // With the flag already true, the launch makes no automatic sign-in, which the first test
        // checks by finding no answers right after launch.
        app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("FirstAutoSigned", true).commit();
        launch();
        idle();
    }

    private List<Object> signInAnswers() {
        // Keeps the first argument of each siginIncompletionListener call in call order, so a
        // success then a failure give [true, false].
        List<Object> answers = new ArrayList<>();
        for (List<Object> call : calls("siginIncompletionListener")) {
            answers.add(call.get(0));
        }
        return answers;
    }

    private static void define() {
        // Sets up a standard "std" and an incremental "inc" with 10 steps; calling it again puts
        // both back to their first state, as the later checks show (std REVEALED, inc at 0).
        Games.Achievements.define(new Achievement("std", Achievement.TYPE_STANDARD, 0),
                new Achievement("inc", Achievement.TYPE_INCREMENTAL, 10));
    }

    private void failNextConnect(int errorCode, boolean resolvable) {
        // A resolvable failure carries a PendingIntent the activity can start for result; null
        // leaves the failure without resolution.
        PendingIntent resolution = resolvable ? PendingIntent.getActivity(app, 0, new Intent("sign-in"), PendingIntent.FLAG_IMMUTABLE) : null;
        GoogleApiClient.failNextConnect(new ConnectionResult(errorCode, resolution));
    }

    @Test
    public void signInConnectsAndLoadsAchievements() {
        define();
        launchSignedOut();
        assertTrue(signInAnswers().isEmpty());
        // The game's own connect request; its true answer arrives only after idle.
        CCTSLProjectApplication.onConnectGameService();
        idle();
        assertEquals(List.of(true), signInAnswers());
        CCTSLProjectApplication.updateAchievement("std", 1);
        assertEquals(Achievement.STATE_UNLOCKED, Games.Achievements.get("std").getState());
        // Already connected, so this request answers true at once, with no idle in between.
        CCTSLProjectApplication.onConnectGameService();
        assertEquals(List.of(true, true), signInAnswers());
    }

    @Test
    public void updateAchievementSendsOnlyWhatChanged() {
        define();
        launchSignedOut();
        // Not signed in yet, so the update is not sent and std stays REVEALED.
        CCTSLProjectApplication.updateAchievement("std", 1);
        assertEquals(Achievement.STATE_REVEALED, Games.Achievements.get("std").getState());
        activity.signIn();
        idle();

        CCTSLProjectApplication.updateAchievement("std", 1);
        CCTSLProjectApplication.updateAchievement("inc", 4);
        CCTSLProjectApplication.updateAchievement("none", 4);
        assertEquals(Achievement.STATE_UNLOCKED, Games.Achievements.get("std").getState());
        assertEquals(4, Games.Achievements.get("inc").getCurrentSteps());

        define(); // the store forgets, the game's map does not: only new progress is sent
        // The same values as before count as no change, so nothing reaches the reset store.
        CCTSLProjectApplication.updateAchievement("std", 1);
        CCTSLProjectApplication.updateAchievement("inc", 4);
        assertEquals(Achievement.STATE_REVEALED, Games.Achievements.get("std").getState());
        assertEquals(0, Games.Achievements.get("inc").getCurrentSteps());
        // 12 passes the 10 steps of inc, and the store ends capped at 10 and unlocked.
        CCTSLProjectApplication.updateAchievement("inc", 12);
        assertEquals(10, Games.Achievements.get("inc").getCurrentSteps());
        assertEquals(Achievement.STATE_UNLOCKED, Games.Achievements.get("inc").getState());
        define();
        // With inc already unlocked, even the higher value 20 is not sent, so the reset store
        // stays at 0.
        CCTSLProjectApplication.updateAchievement("inc", 20);
        assertEquals(0, Games.Achievements.get("inc").getCurrentSteps());
    }

    @Test
    public void boardStartsAndReconnectRequiredDisconnects() {
        define();
        launchSignedOut();
        activity.signIn();
        idle();
        // The board opens for result with request code 5001, which the result below reuses.
        CCTSLProjectApplication.showAchievementListBoard();
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5001, board.requestCode);
        assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, board.intent.getAction());

        // RECONNECT_REQUIRED disconnects, so the next signIn gives no answer at once and answers
        // true only after idle has reconnected.
        activity.onActivityResult(5001, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        activity.signIn();
        assertEquals(List.of(true), signInAnswers());
        idle();
        assertEquals(List.of(true, true), signInAnswers());
    }

    @Test
    public void resolutionStartsWith9001AndItsResultsAnswer() {
        launchSignedOut();
        // A resolvable failure starts its resolution through an intent sender with request code
        // 9001 and sets resolvingError while it runs.
        failNextConnect(ConnectionResult.SIGN_IN_REQUIRED, true);
        activity.signIn();
        idle();
        assertEquals(9001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertTrue(activity.resolvingError);

        // RESULT_OK reconnects; the true answer follows idle, and resolvingError is cleared.
        activity.onActivityResult(9001, Activity.RESULT_OK, null);
        idle();
        assertEquals(List.of(true), signInAnswers());
        assertFalse(activity.resolvingError);

        // Cancel and sign-in failed each answer false at once, without idle.
        activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(9001, GamesActivityResultCodes.RESULT_SIGN_IN_FAILED, null);
        assertEquals(List.of(true, false, false), signInAnswers());
        // Any other result code also answers false, after idle, and shows an error dialog whose
        // dismissal clears resolvingError.
        activity.onActivityResult(9001, 2, null);
        idle();
        assertEquals(List.of(true, false, false, false), signInAnswers());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        activity.resolvingError = true;
        shown.dismiss();
        idle();
        assertFalse(activity.resolvingError);
    }

    @Test
    public void failuresWithoutResolutionAndFocusChecks() {
        launchSignedOut();
        // Without a resolution, an error dialog is shown and the game gets no answer until focus
        // comes back.
        failNextConnect(ConnectionResult.SERVICE_MISSING, false);
        activity.signIn();
        idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(signInAnswers().isEmpty());
        // focus back from the dialog: false, and automatic sign-in is allowed again
        activity.onWindowFocusChanged(true);
        assertEquals(List.of(false), signInAnswers());

        failNextConnect(ConnectionResult.INTERNAL_ERROR, false);
        activity.signIn();
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(List.of(false, false), signInAnswers());

        // automatic sign-in spent: the next failure answers false without a dialog
        ShadowDialog.reset();
        failNextConnect(ConnectionResult.SERVICE_MISSING, false);
        activity.signIn();
        idle();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(List.of(false, false, false), signInAnswers());

        // a failure while a resolution runs
        activity.resolvingError = true;
        failNextConnect(ConnectionResult.SIGN_IN_REQUIRED, true);
        // One resolution at a time: no intent sender is started, and the failure answers false.
        activity.signIn();
        idle();
        assertEquals(List.of(false, false, false, false), signInAnswers());
        assertEquals(null, shadowOf(activity).getLastIntentSenderRequest());

        // focus back after the failed sign-in: false
        activity.onWindowFocusChanged(true);
        assertEquals(List.of(false, false, false, false, false), signInAnswers());

        // suspended: connects again; focus back while the achievements load: false
        activity.onConnectionSuspended(1);
        // Runs a single queued task, so the connect is under way but the achievements have not
        // loaded when focus returns; the true answer comes only once idle finishes the load.
        shadowOf(Looper.getMainLooper()).runOneTask();
        activity.onWindowFocusChanged(true);
        assertEquals(List.of(false, false, false, false, false, false), signInAnswers());
        idle();
        assertEquals(List.of(false, false, false, false, false, false, true), signInAnswers());
    }
}
