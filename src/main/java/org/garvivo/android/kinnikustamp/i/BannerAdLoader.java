/*
 * Builds a standard-size banner AdView for one activity and starts loading it; attach then puts
 * that view into a container. load must run before attach, because adView is null until then and
 * adding a null child throws.
 */
package org.garvivo.android.kinnikustamp.i;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAdLoader {

    private static final String AD_UNIT_ID = "banner";

    private final Activity activity;
    private AdView adView;

    public BannerAdLoader(Activity activity) {
        this.activity = activity;
    }

    public void load() {
        // Each call makes a new AdView, so loading and attaching again adds a second banner.
        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void attach(ViewGroup container) {
        container.addView(adView);
    }
}
