/*
 * Checks the completion-rate screen and the new mark for it on main. The screen shows the rate,
 * the count, and a list of collected stamps whose items open a preview dialog. The mark hides once
 * the screen has been seen and comes back only when the whole-number percent goes up.
 */
package org.garvivo.android.kinnikustamp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.garvivo.android.kinnikustamp.AppTestBase;
import org.garvivo.android.kinnikustamp.R;
import org.garvivo.android.kinnikustamp.StampManager;
import org.garvivo.android.kinnikustamp.ui.activity.CompleteRateActivity;
import org.garvivo.android.kinnikustamp.ui.activity.MainActivity;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class CompleteRateScreenTest extends AppTestBase {

    @Test
    public void showsRateAndCollectedStampsAndClearsTheNewMarkUntilTheRateRises() {
        // The 87 starting stamps (indexes 0 to 2 of 29 creators) plus this one make 88, and 88/290
        // rounds to 30.3%.
        stamps.setStamped(0, 3, true);  // 88 of 290
        ActivityController<MainActivity> main = controller(MainActivity.class, null).setup();
        View newMark = main.get().findViewById(R.id.ImageCompleteNew);
        assertEquals(View.VISIBLE, newMark.getVisibility());
        // Drops intents from setup so that lastStarted reads only the click's intent.
        started();
        click(main.get(), R.id.LayoutCompleteRate);
        assertEquals(CompleteRateActivity.class.getName(), lastStarted().getComponent().getClassName());

        CompleteRateActivity rate = launch(CompleteRateActivity.class, null);
        assertEquals("コンプリート率 30.3%", text(rate, R.id.TextCompleteRate));
        assertEquals("88 / 290", text(rate, R.id.TextAvailableStamp));
        RecyclerView list = rate.findViewById(R.id.sticker_list);
        assertEquals(88, list.getAdapter().getItemCount());
        // The list runs creator by creator, so child 3 follows stamps 0 to 2 of creator 0 and is
        // the stamp just collected.
        list.getChildAt(3).findViewById(R.id.image_stamp).performClick();
        ImageView shown = dialog().findViewById(R.id.ImageIcon);
        assertEquals(StampManager.stampImages[0][3], shadowOf(shown.getDrawable()).getCreatedFromResId());

        main.pause().resume();
        assertEquals(View.GONE, newMark.getVisibility());
        stamps.setStamped(0, 4, true);
        main.pause().resume();
        assertEquals(View.GONE, newMark.getVisibility());  // 89 of 290 is still 30%
        stamps.setStamped(0, 5, true);
        main.pause().resume();
        // 90 of 290 is 31.0%, a rise in the whole percent, so the mark shows again.
        assertEquals(View.VISIBLE, newMark.getVisibility());
    }
}
