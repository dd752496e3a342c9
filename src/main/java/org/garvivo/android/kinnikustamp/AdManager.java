/*
 * Holds one interstitial ad in a process-wide instance, plus three gacha outcome hooks that only
 * write a log line through Analytics. init must run first to store the application context.
 * prepare then creates the ad and starts loading it, and showAd displays it only once loading has
 * finished. Calling showAd before prepare, or before the load completes, does nothing.
 */
package org.garvivo.android.kinnikustamp;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.garvivo.android.kinnikustamp.i.Analytics;

// The interstitial shown before a gacha, and the gacha outcomes logged through Analytics
public class AdManager {

    private static final String INTERSTITIAL_AD_UNIT_ID = "interstitial_gacha";

    /**
     * Created eagerly, so getInstance never returns null, but context stays null until init runs.
     */
    private static AdManager instance = new AdManager();

    private Context context;
    private InterstitialAd interstitialAd;

    public static AdManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so the singleton does not
        // hold on to an activity.
        this.context = context.getApplicationContext();
        interstitialAd = null;
    }

    public void prepare() {
        // Each call replaces the previous ad object and starts a fresh load.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public void onGachaEnd(Context context) {
        Analytics.getInstance().logEvent("gacha", "end");
    }

    public void onGachaMiss(Context context) {
        Analytics.getInstance().logEvent("gacha", "miss");
    }

    public void onGachaHit(Context context) {
        Analytics.getInstance().logEvent("gacha", "hit");
    }
}
