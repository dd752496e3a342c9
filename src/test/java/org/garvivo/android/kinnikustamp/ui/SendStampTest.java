/*
 * Tests the two ways a stamp leaves the app. From main, the stamp dialog shares it as an
 * ACTION_SEND stream URI and puts it first in the history, which survives a reload. From the
 * select screen, the stamp's URI goes back as the activity result and the screen finishes. Another
 * test covers going back from the select screen and its gacha button, which opens main with an
 * action that spends one star a moment after launch and not again when the screen is recreated.
 */
package org.garvivo.android.kinnikustamp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.garvivo.android.kinnikustamp.AppTestBase;
import org.garvivo.android.kinnikustamp.R;
import org.garvivo.android.kinnikustamp.StampManager;
import org.garvivo.android.kinnikustamp.ui.activity.GachaActivity;
import org.garvivo.android.kinnikustamp.ui.activity.MainActivity;
import org.garvivo.android.kinnikustamp.ui.activity.SelectStampActivity;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SendStampTest extends AppTestBase {

    private Uri stampUri(int creator, int stamp) {
        // The tests build this URI from the package name and the stamp's drawable resource id, and
        // it must equal what the app puts in its intents.
        return Uri.parse("android.resource://org.garvivo.android.kinnikustamp/" + StampManager.stampImages[creator][stamp]);
    }

    @Test
    public void sendingACollectedStampSharesItAndPutsItFirstInHistory() throws Exception {
        MainActivity main = launchMain();
        click(main, R.id.LayoutHeader01);
        // LayoutContent02 is stamp index 1 of creator 0. Collected stamps 0 to 2 lie on both
        // sides, so both arrows show. One step right reaches index 2, the last collected one,
        // which hides the right arrow.
        click(main, R.id.LayoutContent02);
        Dialog dialog = dialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ButtonScrollLeft).getVisibility());
        click(dialog, R.id.ButtonScrollRight);
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.ButtonScrollRight).getVisibility());
        started();
        click(dialog, R.id.ButtonPositive);

        Intent shared = lastStarted();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The stamp shared is index 2, where the dialog was scrolled to, not index 1, which was
        // tapped.
        assertEquals(stampUri(0, 2), shared.getParcelableExtra(Intent.EXTRA_STREAM));
        click(main, R.id.LayoutHeaderHistory);
        ImageView first = main.findViewById(R.id.ImageContent01);
        assertEquals(StampManager.stampImages[0][2], shadowOf(first.getDrawable()).getCreatedFromResId());

        // After the reload, main reopens on the saved history tab, so LayoutContent01 is the first
        // history entry.
        restartProcess();
        click(launchMain(), R.id.LayoutContent01);
        ImageView shown = dialog().findViewById(R.id.ImageIcon);
        assertEquals(StampManager.stampImages[0][2], shadowOf(shown.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void selectStampScreenHandsTheStampBackToTheCallingApp() {
        SelectStampActivity select = launch(SelectStampActivity.class, null);
        click(select, R.id.LayoutHeader01);
        // On creator 0's tab, LayoutContent01 is stamp (0,0), which is collected from the start.
        click(select, R.id.LayoutContent01);
        click(dialog(), R.id.ButtonPositive);

        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(stampUri(0, 0), shadowOf(select).getResultIntent().getData());
        assertTrue(select.isFinishing());
        // Handing a stamp back also records it first in the history.
        assertEquals(0, stamps.getHistoryAt(0).creator);
    }

    @Test
    public void selectStampScreenClosesOnBackAndTriesTheGachaInMain() {
        SelectStampActivity select = launch(SelectStampActivity.class, null);
        assertEquals(View.VISIBLE, select.findViewById(R.id.LayoutHeader29).getVisibility());
        select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(select.isFinishing());
        // Going back finishes the screen with the exit animation.
        assertEquals(R.anim.anim_activity_exit, shadowOf(select).getPendingTransitionEnterAnimationResourceId());

        select = launch(SelectStampActivity.class, null);
        started();
        // The gacha button opens main with a try-now action and closes the select screen.
        click(select, R.id.ButtonGacha);
        Intent tryNow = lastStarted();
        assertEquals("action_launch_from_gacha_try_now", tryNow.getAction());
        assertTrue(select.isFinishing());

        ActivityController<MainActivity> main = controller(MainActivity.class, tryNow).setup();
        started();
        // No star is spent at launch; the gacha is tried after a delay.
        assertEquals(5, prefs.getStarCount());
        idle(700);
        // After 700 ms one star is spent and the gacha screen is opened.
        assertEquals(4, prefs.getStarCount());
        assertEquals(GachaActivity.class.getName(), lastStarted().getComponent().getClassName());
        // turning the phone recreates the screen with the same intent: the gacha is not tried again
        main.recreate();
        idle(700);
        assertEquals(4, prefs.getStarCount());
    }
}
