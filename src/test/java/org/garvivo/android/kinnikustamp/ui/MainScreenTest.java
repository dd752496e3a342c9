/*
 * Tests the main stamp-book screen: the tabs and the covers over uncollected stamps, the star
 * energy and its recharge, the gacha and reward-video buttons, the dialogs for stamps, links,
 * settings, reviews and upgrades, and the screen that suggests installing the base app. One test
 * renders the screen with native graphics and writes it as a PNG. Tests call started() to drop
 * earlier intents before the click whose result lastStarted() reads.
 */
package org.garvivo.android.kinnikustamp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.garvivo.android.kinnikustamp.AppPrefs;
import org.garvivo.android.kinnikustamp.AppTestBase;
import org.garvivo.android.kinnikustamp.R;
import org.garvivo.android.kinnikustamp.StampManager;
import org.garvivo.android.kinnikustamp.ui.activity.BaseAppSuggestActivity;
import org.garvivo.android.kinnikustamp.ui.activity.GachaActivity;
import org.garvivo.android.kinnikustamp.ui.activity.MainActivity;
import org.garvivo.android.kinnikustamp.ui.activity.SettingActivity;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

public class MainScreenTest extends AppTestBase {

    private static final long MINUTE = 60 * 1000L;

    private int visibility(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    // The start: the launcher intent shows the stamp book; the PNG is the README's look at the main screen
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherShowsStampBookAndFirstCreatorsStamps() throws Exception {
        MainActivity main = launchMain();

        assertEquals(View.VISIBLE, visibility(main, R.id.LayoutHeaderHistory));
        // All 29 creator tabs plus the history tab are shown, with ids LayoutHeader01 to
        // LayoutHeader29.
        for (int tab = 1; tab <= 29; tab++) {
            assertEquals(View.VISIBLE, visibility(main, id("LayoutHeader%02d", tab)));
        }
        for (int star = 1; star <= 5; star++) {
            assertEquals(View.VISIBLE, visibility(main, id("ImageStar%d", star)));
        }

        click(main, R.id.LayoutHeader01);
        for (int col = 0; col < 10; col++) {
            // The first three stamps of creator 0 are collected from the start, so their covers
            // are invisible. The other seven stay covered.
            assertEquals("stamp " + (col + 1), col < 3 ? View.INVISIBLE : View.VISIBLE, visibility(main, id("ViewCover%02d", col + 1)));
        }
        for (int link = 0; link < 2; link++) {
            // ImageContent11 and 12 are the two link slots after the ten stamps, and they show
            // this creator's link images.
            ImageView image = main.findViewById(id("ImageContent%02d", 11 + link));
            assertEquals(StampManager.adImages[0][link], shadowOf(image.getDrawable()).getCreatedFromResId());
        }

        View decor = main.getWindow().getDecorView();
        // The decor view already has its size from setup. Native graphics mode is what makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream throws if the target
        // directory does not exist.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Main screen written to " + png.getAbsolutePath());
    }

    @Test
    public void chosenTabIsKeptAcrossARestart() {
        // The tab clicked in the first launch is saved, and the second launch opens on it.
        click(launchMain(), R.id.LayoutHeader05);
        MainActivity main = launchMain();
        assertEquals(app.getString(R.string.creators_stamp_name_05), text(main, R.id.TextTitle));
        assertEquals(View.VISIBLE, visibility(main, R.id.ViewHeaderUnder05));
        assertEquals(View.INVISIBLE, visibility(main, R.id.ViewHeaderUnderHistory));
    }

    @Test
    public void gachaButtonSpendsAStarOrShowsNotEnoughStars() {
        ActivityController<MainActivity> controller = controller(MainActivity.class, null).setup();
        MainActivity main = controller.get();
        started();
        // the stars stood full for 20 minutes on screen: the spent star recharges from the gacha on
        prefs.setLastEnergyTime(System.currentTimeMillis() - 20 * MINUTE);
        click(main, R.id.ButtonGacha);
        // Spending one star takes the count from 5 to 4.
        assertEquals(4, prefs.getStarCount());
        assertEquals(View.VISIBLE, visibility(main, R.id.ImageStar4));
        assertEquals(View.GONE, visibility(main, R.id.ImageStar5));
        assertEquals(GachaActivity.class.getName(), lastStarted().getComponent().getClassName());
        controller.pause().resume();
        // Had the recharge counted from the stale time 20 minutes back, resume would already have
        // restored the fifth star.
        assertEquals(4, prefs.getStarCount());

        prefs.setStarCount(0);
        click(main, R.id.ButtonGacha);
        // With no stars the gacha is not opened. A dialog explains this instead, and nothing is
        // started.
        assertEquals(app.getString(R.string.gacha_not_enough_star_for_m), dialogMessage());
        assertNull(lastStarted());
    }

    @Test
    public void starsRechargeOnePerFiveMinutesUpToFive() {
        prefs.setStarCount(1);
        prefs.setLastEnergyTime(System.currentTimeMillis() - 12 * MINUTE);
        prefs.setRechargeStart(4 * MINUTE);
        ActivityController<MainActivity> controller = controller(MainActivity.class, null).setup();
        // 12 minutes and 4 carried: 3 stars and 1 minute carried on
        assertEquals(4, prefs.getStarCount());
        // The leftover minute is stored as the new recharge start, compared with a tolerance
        // because it is measured on the real clock.
        assertAbout(MINUTE, prefs.getRechargeStart());
        assertEquals(View.GONE, visibility(controller.get(), R.id.ImageStar5));

        // 60 minutes is worth 12 stars. The count is capped at 5 and the carried time is reset to
        // 0.
        prefs.setLastEnergyTime(System.currentTimeMillis() - 60 * MINUTE);
        controller.pause().resume();
        assertEquals(5, prefs.getStarCount());
        assertEquals(0, prefs.getRechargeStart());
        assertEquals(View.VISIBLE, visibility(controller.get(), R.id.ImageStar5));
    }

    @Test
    public void uncollectedStampOpensCannotUseDialogThatStepsAndTriesGacha() {
        MainActivity main = launchMain();
        started();
        click(main, R.id.LayoutHeader01);
        // LayoutContent05 is stamp index 4 of creator 0, which is uncollected, so the cannot-use
        // dialog opens.
        click(main, R.id.LayoutContent05);
        Dialog dialog = dialog();
        assertEquals(app.getString(R.string.protect_stamp_message), dialogMessage());
        View left = dialog.findViewById(R.id.ButtonScrollLeft);
        View right = dialog.findViewById(R.id.ButtonScrollRight);
        assertEquals(View.VISIBLE, left.getVisibility());
        // stamps 4 to 10 are uncollected: stamp 5 is the second of seven
        left.performClick();
        // After one step left the dialog is on stamp 4, the first uncollected one, so the left
        // button hides.
        assertEquals(View.INVISIBLE, left.getVisibility());
        // Six steps right go from the first to the seventh uncollected stamp, the last, which
        // hides the right button.
        for (int i = 0; i < 6; i++) {
            right.performClick();
        }
        assertEquals(View.INVISIBLE, right.getVisibility());
        assertEquals(View.VISIBLE, left.getVisibility());
        ViewGroup root = (ViewGroup) dialog.findViewById(R.id.TextMessage).getParent();
        // The banner ad is added as the last child of the dialog's message container.
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof AdView);

        // The positive button spends a star, 5 to 4, and opens the gacha.
        click(dialog, R.id.ButtonPositive);
        assertEquals(4, prefs.getStarCount());
        assertEquals(GachaActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void stampLinksOpenTheirDialogsAndPages() {
        MainActivity main = launchMain();
        click(main, R.id.LayoutHeader02);
        // Creator 1's first link slot asks first, then opens the store page with a referrer.
        click(main, R.id.LayoutContent11);
        started();
        click(dialog(), R.id.ButtonYes);
        assertEquals("market://details?id=org.garvivo.android.catbattery&referrer=stamp_kinnikustamp", lastStarted().getDataString());

        String installed = "org.garvivo.android.catphotomemo";
        installPackage(installed);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = installed;
        launcher.activityInfo.name = installed + ".Main";
        // Registers a launcher activity so that a launch intent for the installed package
        // resolves. The second link then opens the app directly, with no dialog.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(installed), launcher);
        click(main, R.id.LayoutContent12);
        assertEquals(installed, lastStarted().getComponent().getPackageName());

        // Creator 0's two links open web pages after their confirm dialogs.
        click(main, R.id.LayoutHeader01);
        click(main, R.id.LayoutContent11);
        click(dialog(), R.id.ButtonYes);
        assertEquals("https://line.me/S/sticker/3902677", lastStarted().getDataString());
        click(main, R.id.LayoutContent12);
        click(dialog(), R.id.ButtonYes);
        assertEquals("https://twitter.com/ExampleStudio", lastStarted().getDataString());
    }

    @Test
    public void settingsNewMarkShowsFiveDaysAfterItWasDismissed() {
        long day = 24 * 60 * MINUTE;
        AppPrefs.init(app);  // a later run of the app than its first
        AppPrefs prefs = AppPrefs.getInstance();
        // Four days since it was dismissed is under five, so the mark stays hidden.
        prefs.setSettingNewTime(System.currentTimeMillis() - 4 * day);
        assertEquals(View.GONE, visibility(launchMain(), R.id.ImageSettingNew));

        prefs.setSettingNewTime(System.currentTimeMillis() - 6 * day);
        MainActivity main = launchMain();
        assertEquals(View.VISIBLE, visibility(main, R.id.ImageSettingNew));
        started();
        // Opening settings hides the mark and stores now as the dismissal time, which restarts the
        // five days.
        click(main, R.id.ButtonSetting);
        assertEquals(View.GONE, visibility(main, R.id.ImageSettingNew));
        assertAbout(System.currentTimeMillis(), prefs.getSettingNewTime());
        assertEquals(SettingActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void rewardVideoGrantsFiveStarsAndShowsItsMessageOnce() {
        prefs.setStarCount(0);
        prefs.setLastEnergyTime(System.currentTimeMillis());
        ActivityController<MainActivity> controller = controller(MainActivity.class, null).setup();
        MainActivity main = controller.get();
        // With no stars the gacha layout gives way to the reward-video layout. Its text shows only
        // after the posted work runs.
        assertEquals(View.GONE, visibility(main, R.id.LayoutGacha));
        assertEquals(View.VISIBLE, visibility(main, R.id.LayoutRewardViedeo));
        assertEquals(View.GONE, visibility(main, R.id.TextRewardVideoText));
        idle(500);
        assertEquals(View.VISIBLE, visibility(main, R.id.TextRewardVideoText));

        // Watching the reward sets the stars to 5 and records the reward time.
        click(main, R.id.ButtonRewardVideo);
        assertEquals(5, prefs.getStarCount());
        assertAbout(System.currentTimeMillis(), prefs.getLastRewardTime());
        assertEquals(View.VISIBLE, visibility(main, R.id.LayoutGacha));

        controller.pause().resume();
        // The reward message appears on the next resume, not right after the reward.
        assertEquals(app.getString(R.string.reward_rewarded_meesage), dialogMessage());
        Dialog message = dialog();
        controller.pause().resume();
        // A second resume opens no new dialog, so the message is shown once, and the reward layout
        // is then hidden.
        assertSame(message, dialog());
        assertEquals(View.GONE, visibility(main, R.id.LayoutRewardViedeo));
    }

    @Test
    public void baseAppSuggestionOpensOnlyWithoutTheBaseApp() {
        launchMain();
        // Each launch without the base app installed opens the suggestion screen.
        assertTrue(startedClasses().contains(BaseAppSuggestActivity.class.getName()));
        installPackage("org.garvivo.android.linestampcreators");
        launchMain();
        assertFalse(startedClasses().contains(BaseAppSuggestActivity.class.getName()));
    }

    private List<String> startedClasses() {
        List<String> names = new ArrayList<String>();
        for (Intent intent : started()) {
            // Implicit intents have no component and are listed as null.
            names.add(intent.getComponent() == null ? null : intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void reviewIsAskedAfterTenWonStampsUntilReviewed() {
        // Only stamps won beyond the three starting ones count: creator 0's indexes 3 to 9 (7)
        // plus creator 1's 3 and 4 make 9, one short of ten.
        for (int col = 3; col < 10; col++) {
            stamps.setStamped(0, col, true);
        }
        stamps.setStamped(1, 3, true);
        stamps.setStamped(1, 4, true);
        launchMain();
        assertNull(dialog());

        // The tenth won stamp brings up the review request at the next launch.
        stamps.setStamped(1, 5, true);
        launchMain();
        started();
        assertEquals(app.getString(R.string.review_message), dialogMessage());
        click(dialog(), R.id.ButtonPositive);
        assertEquals("market://details?id=org.garvivo.android.kinnikustamp", lastStarted().getDataString());
        Dialog asked = dialog();
        launchMain();
        // After the review page was opened the request is not shown again.
        assertSame(asked, dialog());
    }

    @Test
    public void upgradeNoticeOpensThisAppsStorePage() {
        // This action makes main open the upgrade dialog, whose positive button goes to the app's
        // own store page.
        launch(MainActivity.class, new Intent(app, MainActivity.class).setAction("action_upgrade_notify"));
        started();
        assertEquals(app.getString(R.string.upgrade_message), dialogMessage());
        click(dialog(), R.id.ButtonPositive);
        assertEquals("market://details?id=org.garvivo.android.kinnikustamp", lastStarted().getDataString());
    }
}
