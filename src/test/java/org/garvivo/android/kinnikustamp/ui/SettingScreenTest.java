/*
 * Robolectric tests that drive the settings screen through its checkbox and row clicks and check
 * the effects: saved preferences, scheduled alarms, dialog messages and the intents started. Each
 * test launches fresh activities through the inherited helpers and reads shared state from the
 * inherited prefs and app objects. Tests that read lastStarted() call started() before the click
 * whose intent they inspect.
 */
package org.garvivo.android.kinnikustamp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import org.garvivo.android.kinnikustamp.AppTestBase;
import org.garvivo.android.kinnikustamp.R;
import org.garvivo.android.kinnikustamp.ui.activity.BaseAppSuggestActivity;
import org.garvivo.android.kinnikustamp.ui.activity.MainActivity;
import org.garvivo.android.kinnikustamp.ui.activity.SettingActivity;
import org.junit.Test;

public class SettingScreenTest extends AppTestBase {

    @Test
    public void gachaNotificationNeedsBothConditionsAndSchedulesTheStarsFullAlarm() {
        // Captured before launch and stored as the last energy time, so the expected alarm time
        // can be computed exactly rather than within a tolerance.
        long now = System.currentTimeMillis();
        prefs.setStarCount(3);
        prefs.setLastEnergyTime(now);
        SettingActivity setting = launch(SettingActivity.class, null);
        CheckBox box = setting.findViewById(R.id.CheckGachaNotification);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);

        // With POST_NOTIFICATIONS not yet granted, the click shows the missing-permission message
        // and leaves the box unchecked.
        box.performClick();
        assertEquals(app.getString(R.string.permission_notification_missing), dialogMessage());
        assertFalse(box.isChecked());

        // With notifications turned off system-wide, a different message appears, and the box
        // still stays unchecked.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        box.performClick();
        assertEquals(app.getString(R.string.permission_notifications_off), dialogMessage());
        assertFalse(box.isChecked());
        started();
        // The positive button only opens the app notification settings page, so the preference
        // stays off and no alarm exists yet.
        click(dialog(), R.id.ButtonPositive);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, lastStarted().getAction());
        assertFalse(prefs.isGachaNotificationEnabled());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Only once both the permission is granted and notifications are enabled does the click
        // save the setting and schedule the stars-full alarm.
        box.performClick();
        assertTrue(prefs.isGachaNotificationEnabled());
        // two stars to go: full in 10 minutes
        assertEquals(now + 10 * 60 * 1000, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());

        // leaving the stamp book for the settings arms the daily bonus alarm too; turning off stops both
        controller(MainActivity.class, null).setup().pause();
        // The second click turns the setting off, and every scheduled alarm is gone, including the
        // one armed by pausing the main activity.
        box.performClick();
        assertFalse(prefs.isGachaNotificationEnabled());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void settingRowsPersistAndOpenTheirPages() {
        SettingActivity setting = launch(SettingActivity.class, null);
        ((CheckBox) setting.findViewById(R.id.CheckSe)).performClick();
        // A fresh instance reads the saved value, so this passes only if the box started checked
        // and the click's change was persisted.
        assertFalse(((CheckBox) launch(SettingActivity.class, null).findViewById(R.id.CheckSe)).isChecked());

        started();
        // The attention mark is visible before review; clicking the row opens the store page,
        // hides the mark and records the review.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.ImageReviewAttention).getVisibility());
        click(setting, R.id.LayoutReview);
        assertEquals("market://details?id=org.garvivo.android.kinnikustamp", lastStarted().getDataString());
        assertEquals(View.GONE, setting.findViewById(R.id.ImageReviewAttention).getVisibility());
        assertTrue(prefs.isReviewed());

        click(setting, R.id.LayoutShare);
        Intent share = lastStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text begins with the share string followed by the store link tagged with
        // referrer=share.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.app_share)
                + " https://play.google.com/store/apps/details?id=org.garvivo.android.kinnikustamp&referrer=share"));

        click(setting, R.id.LayoutInfo);
        assertEquals("https://social.example/profile/", lastStarted().getDataString());
        click(setting, R.id.LayoutPrivacyPolicy);
        assertEquals("https://company.example/privacy/policy.html", lastStarted().getDataString());
    }

    @Test
    public void quickLaunchOpensTheBaseAppOrSuggestsIt() {
        SettingActivity setting = launch(SettingActivity.class, null);
        started();
        click(setting, R.id.LayoutQuickLaunch);
        // While the base app is not installed, quick launch opens the suggestion screen instead.
        assertEquals(BaseAppSuggestActivity.class.getName(), lastStarted().getComponent().getClassName());

        BaseAppSuggestActivity suggest = launch(BaseAppSuggestActivity.class, null);
        click(suggest, R.id.ButtonOk);
        assertEquals("market://details?id=org.garvivo.android.linestampcreators&referrer=baseapp_suggest_kinnikustamp_B",
                lastStarted().getDataString());
        assertTrue(suggest.isFinishing());

        // Once the package is installed, the same row sends the custom-scheme quick-launch URI.
        installPackage("org.garvivo.android.linestampcreators");
        click(setting, R.id.LayoutQuickLaunch);
        assertEquals("garvivo://quick_launch_setting", lastStarted().getDataString());
    }
}
