/*
 * Shows a review prompt through CustomDialog.showMessage unless the reviewed flag is set or the
 * adjusted stamp count is under 10. Yes opens this app's store page and sets the flag.
 */
package org.garvivo.android.kinnikustamp.i;

import android.app.Activity;

import org.garvivo.android.kinnikustamp.AppPrefs;
import org.garvivo.android.kinnikustamp.R;
import org.garvivo.android.kinnikustamp.StampManager;

// Asks for a store review once 10 stamps have been won
public class FeedbackPrompt {

    public void show(final Activity activity) {
        if (AppPrefs.getInstance().isReviewed() || StampManager.getInstance().getAdjustedStampCount() < 10) {
            return;
        }

        CustomDialog.showMessage(activity, R.string.review_message, new Runnable() {
            @Override
            public void run() {
                AppUtils.openMarket(activity, activity.getPackageName());
                // Only yes sets the flag, so answering no lets the prompt appear again on a later
                // call.
                AppPrefs.getInstance().setReviewed(true);
            }
        });
    }
}
