/*
 * Connects dialog moments to ads. show and showFeedback both display the shared interstitial if it
 * has loaded, and showView adds a newly loading banner to a view.
 */
package org.garvivo.android.kinnikustamp.i;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.garvivo.android.kinnikustamp.AdManager;

public class DialogHelper {

    private final Activity activity;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        AdManager.getInstance().showAd();
    }

    public void showFeedback() {
        AdManager.getInstance().showAd();
    }

    // Adds a banner to a dialog's view
    public void showView(View view) {
        BannerAdLoader adLoader = new BannerAdLoader(activity);
        adLoader.load();
        // The view must be a ViewGroup; any other view fails this cast with a ClassCastException.
        adLoader.attach((ViewGroup) view);
    }
}
