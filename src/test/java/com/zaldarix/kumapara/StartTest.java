/*
 * Launches the game and follows its start step by step, printing each step through say(). It
 * checks the lifecycle order, the current activity and banner area, and the first automatic
 * sign-in. It then checks reconnecting after stop, no automatic sign-in on a second launch, and
 * resolvingError kept through recreate.
 */
package com.zaldarix.kumapara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.elrario.lib.CCTSLProjectApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The start job; run alone, it is the README's start command and prints what happened. */
public class StartTest extends GameTest {
    /**
     * Every lifecycle event of every activity, in order; say() prints slices of it, 3 to 5 for
     * pause and stop and 5 to 8 for the second launch.
     */
    private final List<String> lifecycle = new ArrayList<>();

    private static void say(String what) {
        System.out.println("[start] " + what);
    }

    private void track() {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle saved) { lifecycle.add("created"); }
            public void onActivityStarted(Activity a) { lifecycle.add("started"); }
            public void onActivityResumed(Activity a) { lifecycle.add("resumed"); }
            public void onActivityPaused(Activity a) { lifecycle.add("paused"); }
            public void onActivityStopped(Activity a) { lifecycle.add("stopped"); }
            public void onActivitySaveInstanceState(Activity a, Bundle out) { }
            public void onActivityDestroyed(Activity a) { lifecycle.add("destroyed"); }
        });
    }

    @Test
    public void launcherStartsKumaparaAndFirstResumeSignsInOnce() {
        track();
        launch();
        say("application " + app.getClass().getName() + "; launcher intent -> " + activity.getClass().getName() + " " + lifecycle);
        assertEquals(Arrays.asList("created", "started", "resumed"), lifecycle);
        assertTrue(app instanceof CCTSLProjectApplication);
        assertSame(activity, CCTSLProjectApplication.getCurrentActivity());
        // The banner sits inside a layout that is added straight to the content view.
        assertSame(activity.findViewById(android.R.id.content), Kumapara.bannerLayout.getParent().getParent());
        say("current activity set; banner area added over the game view");

        idle();
        // The first resume makes exactly one automatic sign-in, answered true.
        assertEquals(Arrays.asList(Arrays.asList((Object) true)), calls("siginIncompletionListener"));
        assertTrue(app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getBoolean("FirstAutoSigned", false));
        say("first resume: FirstAutoSigned written, signed in, game told siginIncompletionListener(true)");

        controller.pause().stop();
        // The stop disconnected Play Games, so signIn does not answer at once; the answer comes
        // after idle reconnects.
        activity.signIn();
        assertEquals(1, calls("siginIncompletionListener").size());
        idle();
        assertEquals(2, calls("siginIncompletionListener").size());
        say("paused and stopped " + lifecycle.subList(3, 5) + ": Play Games disconnected, so signIn connects again");

        launch();
        idle();
        // FirstAutoSigned is now set, so the second launch adds no answer.
        assertEquals(2, calls("siginIncompletionListener").size());
        say("second launch " + lifecycle.subList(5, 8) + ": no automatic sign-in");

        activity.resolvingError = true;
        // The recreated activity from controller.get() still has resolvingError true.
        controller.recreate();
        assertTrue(controller.get().resolvingError);
        say("recreated: resolving_error kept");
    }
}
