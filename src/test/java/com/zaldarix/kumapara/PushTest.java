/*
 * Checks push registration, push message handling and reserved local notifications. Registration
 * is read back through the list installations() collects after idle and through the objectId kept
 * in the ncmb_installation preferences. Notifications are followed from
 * CCTSLProjectApplication.reserveNotification to the alarm it schedules. After that alarm fires,
 * with the process marked in front or cached, the test reads what the notification manager holds
 * under key 3.
 */
package com.zaldarix.kumapara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elrario.lib.CCTSLProjectApplication;
import com.elrario.lib.CustomGcmListenerService;
import com.nifty.cloud.mb.core.v;
import com.square_enix.android_googleplay.kumapara.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

public class PushTest extends GameTest {
    private List<v> installations() {
        List<v> found = new ArrayList<>();
        // idle() lets the callback run, so found is filled before it is returned.
        v.o().a((list, error) -> found.addAll(list));
        idle();
        return found;
    }

    private String localId() {
        return app.getSharedPreferences("ncmb_installation", 0).getString("objectId", null);
    }

    @Test
    public void registrationSavesOneInstallationPerToken() {
        launch();
        idle();
        List<v> saved = installations();
        assertEquals(1, saved.size());
        assertNotNull(saved.get(0).k());
        // a() of the saved entry is the objectId kept in the ncmb_installation preferences.
        assertEquals(saved.get(0).a(), localId());

        app.getSharedPreferences("ncmb_installation", 0).edit().clear().commit(); // app data cleared
        // Launching again with the preferences cleared finds the same entry instead of adding a
        // second one, and writes its objectId back.
        launch();
        idle();
        assertEquals(saved.get(0).a(), installations().get(0).a());
        assertEquals(1, installations().size());
        assertEquals(saved.get(0).a(), localId());
    }

    @Test
    public void pushMessageIsHandledAndBadJsonIgnored() throws Exception {
        // The service must be declared in the manifest, or getServiceInfo throws
        // NameNotFoundException.
        assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, CustomGcmListenerService.class), 0));
        // One valid payload and one malformed one; the test passes only if neither throws through
        // create, startCommand and destroy.
        for (String data : new String[] { "{\"title\":\"kuma\"}", "{not json" }) {
            Intent message = new Intent().putExtra("from", "12345").putExtra("com.nifty.Data", data);
            Robolectric.buildService(CustomGcmListenerService.class, message).create().startCommand(0, 1).destroy();
        }
    }

    private void inFront(boolean front) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(app.getPackageName(), 1, null);
        // The only process listed is this app's, so its importance alone decides whether the app
        // counts as in front.
        info.importance = front ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
    }

    /** Reserves key 3, then fires its alarm as the alarm service would; the notification or null. */
    private Notification reserveAndFire(String message, boolean front) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long now = ShadowSystem.currentTimeMillis();
        CCTSLProjectApplication.reserveNotification(3, 60, message);
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 60 seconds ahead means the trigger time is within 5000 ms of now + 60000.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 5000);
        inFront(front);
        // fireAlarm sends the alarm's PendingIntent, and idle lets its handling finish before the
        // notification manager is read.
        shadowOf(alarms).fireAlarm(alarm);
        idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
    }

    @Test
    public void reservedNotificationShowsAndCancels() {
        launch();
        Notification shown = reserveAndFire("bears are waiting", false);
        assertEquals("くまぱら", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("bears are waiting", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon_02, shown.getSmallIcon().getResId());
        // Tapping brings Kumapara back, with FLAG_ACTIVITY_REORDER_TO_FRONT as its only flag.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Kumapara.class.getName(), tap.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, tap.getFlags());

        CCTSLProjectApplication.reserveNotification(3, 60, "again");
        // Cancelling after a new reserve removes both the pending alarm and the notification shown
        // under key 3.
        CCTSLProjectApplication.cancelNotification(3);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3));
    }

    @Test
    public void noNotificationWhenEmptyOrInFront() {
        launch();
        // An empty message, or an app in front, shows nothing even though the alarm is scheduled
        // and fires.
        assertNull(reserveAndFire("", false));
        assertNull(reserveAndFire("bears", true));
    }
}
