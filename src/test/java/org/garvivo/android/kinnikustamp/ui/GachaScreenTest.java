/*
 * Runs the gacha screen end to end. A hit is forced through the miss counter, and a miss by
 * leaving only a stamp the draw never gives. The capsule animation is played by moving the main
 * looper's clock forward, then the end views, analytics log lines and the new badge on the
 * creator's tab in main are checked. Other tests cover the hint that asks for notification or
 * exact-alarm permission, and where the banner and interstitial ads appear.
 */
package org.garvivo.android.kinnikustamp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.garvivo.android.kinnikustamp.AppTestBase;
import org.garvivo.android.kinnikustamp.R;
import org.garvivo.android.kinnikustamp.ui.activity.CompleteRateActivity;
import org.garvivo.android.kinnikustamp.ui.activity.GachaActivity;
import org.garvivo.android.kinnikustamp.ui.activity.MainActivity;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

public class GachaScreenTest extends AppTestBase {

    // The capsule animation runs 8 frames of 300 ms
    private static final long ANIMATION_MS = 2400;

    @Test
    public void hitCollectsTheStampAndItsCreatorIsNewUntilItsTabOpens() {
        prefs.setCounter(10);  // after ten misses in a row the next gacha gives an uncollected stamp
        int before = stamps.getStampedCount();
        GachaActivity gacha = launch(GachaActivity.class, null);
        // Moving the clock by the whole animation runs every frame, so the end layout and result
        // are shown.
        idle(ANIMATION_MS);

        assertEquals(before + 1, stamps.getStampedCount());
        assertEquals(View.VISIBLE, gacha.findViewById(R.id.LayoutGachaEnd).getVisibility());
        assertEquals(app.getString(R.string.gacha_success), text(gacha, R.id.TextMsg));
        assertNotNull(((ImageView) gacha.findViewById(R.id.ImageGetStamp)).getDrawable());
        assertTrue(logged("Analytics", "event gacha end"));
        assertTrue(logged("Analytics", "event gacha hit"));

        int creator = 0;
        // The stamp given is random, so this searches for the creator flagged as new. It relies on
        // the hit having flagged one.
        while (!prefs.isNewStamp(creator)) {
            creator++;
        }
        MainActivity main = launchMain();
        // Header ids are 1-based and two-digit, so creator 0 uses "ImageHeaderNew01".
        View badge = main.findViewById(id("ImageHeaderNew%02d", creator + 1));
        assertEquals(View.VISIBLE, badge.getVisibility());
        click(main, id("LayoutHeader%02d", creator + 1));
        assertEquals(View.GONE, badge.getVisibility());
        assertFalse(prefs.isNewStamp(creator));
    }

    @Test
    public void missShowsTheMissText() {
        stampAll(true);
        stamps.setStamped(0, 0, false);  // the one stamp left is never drawn
        GachaActivity gacha = launch(GachaActivity.class, null);
        idle(ANIMATION_MS);

        assertEquals(app.getString(R.string.gacha_miss), text(gacha, R.id.TextMsg));
        assertEquals(View.GONE, gacha.findViewById(R.id.ImageGetStamp).getVisibility());
        // A miss raises the counter from 0 to 1, toward the ten that force a hit.
        assertEquals(1, prefs.getCounter());
        assertTrue(logged("Analytics", "event gacha miss"));
    }

    @Test
    public void hintAsksForTheMissingPermission() {
        ActivityController<GachaActivity> controller = controller(GachaActivity.class, null).setup();
        GachaActivity gacha = controller.get();
        started();
        // The notification permission is not granted by default, so its hint comes first.
        assertEquals(app.getString(R.string.hint_notification), text(gacha, R.id.text_hint));
        click(gacha, R.id.LayoutHint);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, lastStarted().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With notifications allowed but exact alarms refused, the hint moves on to the alarm
        // setting.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // The hint is chosen again on resume, so pause and resume make it read the new permission
        // state.
        controller.pause().resume();
        assertEquals(app.getString(R.string.hint_alarm_schedule), text(gacha, R.id.text_hint));
        click(gacha, R.id.LayoutHint);
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, lastStarted().getAction());

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        controller.pause().resume();
        assertEquals(View.GONE, gacha.findViewById(R.id.LayoutHint).getVisibility());
    }

    @Test
    public void adsFillTheScreensAndTheInterstitialShowsAtTheNextGacha() {
        MainActivity main = launchMain();
        GachaActivity gacha = launch(GachaActivity.class, null);
        assertTrue(((ViewGroup) gacha.findViewById(R.id.ad_container)).getChildAt(0) instanceof AdView);
        // Lets the posted ad work run so that main's ad views become visible.
        idle(500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ImageAd).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.TextAd).getVisibility());
        assertFalse(logged("Ads", "interstitial shown: interstitial_gacha"));

        // The gacha button shows the interstitial on this tap. It was not shown when the gacha
        // screen was opened directly.
        click(main, R.id.ButtonGacha);
        assertTrue(logged("Ads", "interstitial shown: interstitial_gacha"));

        launch(GachaActivity.class, null);
        idle(500);
        launch(CompleteRateActivity.class, null);
        // The count fixes how many Ads lines the whole sequence writes. One of them is the
        // interstitial shown above, so opening the gacha and rate screens again adds no more.
        assertEquals(2, ShadowLog.getLogsForTag("Ads").size());
    }
}
