/*
 * Checks the alarm and notification paths and the broadcast receivers. A scheduled alarm is found
 * by the action of its pending intent and fired; the content intent of the notification it posts
 * is then opened in MainActivity to check the stamps granted and the dialog shown. The boot
 * broadcast re-arms alarms only when the setting is on, and the referrer broadcast stores and logs
 * its extra only when one is given.
 */
package org.garvivo.android.kinnikustamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;

import org.garvivo.android.kinnikustamp.ui.activity.MainActivity;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationAndReceiverTest extends AppTestBase {

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Matches on the action saved in the alarm's PendingIntent and returns the first
            // match, or null when none is scheduled.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    // Fires the alarm and returns the intent that the notification it posts opens
    private Intent fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms().fireAlarm(alarm);
        // Firing only delivers the broadcast, and idle(0) lets the receiver's posted work run
        // before notifications are read.
        idle(0);
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Takes the newest posted notification and throws if the alarm posted none.
        return shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
    }

    @Test
    public void starsFullAlarmPostsANotificationThatOpensMain() {
        // With four stars and the energy clock at now, one star is left to recharge, so scheduling
        // has a full-stars alarm to set.
        prefs.setStarCount(4);
        prefs.setLastEnergyTime(System.currentTimeMillis());
        NotificationHelper.scheduleGachaNotification(app);
        Intent open = fire(alarm(NotificationHelper.ACTION_GACHA_FULL));
        assertEquals("action_launch_from_gacha_notification", open.getAction());
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void bonusReminderIsSetWhenLeavingAndGrantsOneThenFourStampsOnce() {
        prefs.setGachaNotificationEnabled(true);
        ActivityController<MainActivity> main = controller(MainActivity.class, null).setup();
        // Pausing main stands for leaving the app. The bonus alarm appears then, and resuming
        // removes it again.
        main.pause();
        assertTrue(alarm(NotificationHelper.ACTION_BONUS) != null);
        main.resume();
        assertNull(alarm(NotificationHelper.ACTION_BONUS));

        main.pause();
        Intent open = fire(alarm(NotificationHelper.ACTION_BONUS));
        // The first reminder marks a one-day bonus, and opening it grants one stamp.
        assertTrue(open.getBooleanExtra("extra_key_is_single", false));
        int before = stamps.getStampedCount();
        launch(MainActivity.class, open);
        assertEquals(before + 1, stamps.getStampedCount());
        Dialog granted = dialog();
        assertEquals(app.getString(R.string.dialog_bouns_1day_title), ((TextView) granted.findViewById(R.id.TextBonusTitle)).getText().toString());
        // Opening the same intent again grants nothing and opens no new dialog, so the bonus is
        // given only once.
        launch(MainActivity.class, open);
        assertSame(granted, dialog());
        assertEquals(before + 1, stamps.getStampedCount());

        // two days away from the app
        NotificationHelper.scheduleReminder(app);
        // The first firing counts one day away, and the second gives the multi-day intent. Opening
        // it grants four stamps: 1 earlier plus 4 makes before + 5.
        fire(alarm(NotificationHelper.ACTION_BONUS));
        open = fire(alarm(NotificationHelper.ACTION_BONUS));
        assertFalse(open.getBooleanExtra("extra_key_is_single", true));
        launch(MainActivity.class, open);
        assertEquals(before + 5, stamps.getStampedCount());
        assertEquals(app.getString(R.string.dialog_bouns_title), ((TextView) dialog().findViewById(R.id.TextBonusTitle)).getText().toString());
    }

    @Test
    public void rebootReArmsTheAlarmsOnlyWhenTheSettingIsOn() {
        // The notification setting is off at this point, so boot schedules nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        prefs.setGachaNotificationEnabled(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        assertTrue(alarm(NotificationHelper.ACTION_BONUS) != null);
    }

    @Test
    public void installReferrerIsStoredAndLoggedOnlyWhenGiven() {
        // With no referrer extra, nothing is written to the preferences.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        idle(0);
        assertFalse(app.getSharedPreferences("kinnikustamp", Context.MODE_PRIVATE).contains("pref_install_referrer"));

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
        idle(0);
        // The value is stored URL-encoded, with '=' as %3D, and the same encoded text is logged.
        assertEquals("utm_source%3Dfriend", app.getSharedPreferences("kinnikustamp", Context.MODE_PRIVATE).getString("pref_install_referrer", null));
        assertTrue(logged("Analytics", "event install_referrer utm_source%3Dfriend"));
    }
}
