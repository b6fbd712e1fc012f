/*
 * Base for every game test: runs under Robolectric, resets the static state that would otherwise
 * leak between tests, and offers helpers to launch the activity from its launcher intent, drain
 * the main looper and read recorded native calls by name.
 */
package com.zaldarix.kumapara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import billing.ShadowJNIWrapper;

import com.elrario.lib.ShadowGame;

import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as a launcher does; the game's native side is ShadowGame and ShadowJNIWrapper. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected Application app;
    protected ActivityController<Kumapara> controller;
    protected Kumapara activity;

    @Before
    public void clearGame() {
        app = RuntimeEnvironment.getApplication();
        // These are all static, so each test clears the call log, both billing flags and the Noah
        // connection state before it starts.
        ShadowGame.calls.clear();
        ShadowJNIWrapper.retry = false;
        ShadowJNIWrapper.lock = false;
        jp.noahapps.sdk.g.disconnect();
        com.elrario.lib.CCTSLProjectApplication.setNoahPassConnected(false);
    }

    protected Kumapara launch() {
        // Uses the package's launcher intent so the activity starts as from the home screen; setup
        // drives it through create, start and resume.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(Kumapara.class, launcher).setup();
        activity = controller.get();
        return activity;
    }

    protected static void idle() {
        // Runs everything posted to the main looper; tests call this after actions whose work or
        // callbacks are posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<List<Object>> calls(String name) {
        return ShadowGame.of(name);
    }
}
