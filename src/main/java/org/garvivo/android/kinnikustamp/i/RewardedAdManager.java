/*
 * Loads and shows one rewarded ad through a single shared instance. An optional second ad unit is
 * tried once if the first fails. load stores the callback and clears any old ad; the load callback
 * keeps the new ad and reports onAdLoaded. showRewardedAd shows the ad, then clears it and reports
 * onAdDismissed, so each loaded ad is shown at most once. rewardReady is separate state that
 * callers set, read and reset around the reward.
 */
package org.garvivo.android.kinnikustamp.i;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdManager {

    private static final String AD_UNIT_ID = "reward_stars";
    private static final String FALLBACK_AD_UNIT_ID = "reward_stars_fallback";

    public interface RewardedAdCallback {
        void onAdDismissed();

        void onAdLoaded();
    }

    private static RewardedAdManager instance = new RewardedAdManager();

    private RewardedAd rewardedAd;
    /**
     * Only the latest caller's callback is kept, because each new load replaces it.
     */
    private RewardedAdCallback callback;
    private boolean rewardReady = false;

    public static RewardedAdManager getInstance() {
        return instance;
    }

    public void loadRewardedAd(Activity activity, RewardedAdCallback callback) {
        load(activity, AD_UNIT_ID, null, callback);
    }

    public void loadRewardedAdWithFallback(Activity activity, RewardedAdCallback callback) {
        load(activity, AD_UNIT_ID, FALLBACK_AD_UNIT_ID, callback);
    }

    private void load(final Activity activity, String adUnitId, final String fallbackAdUnitId, final RewardedAdCallback callback) {
        this.callback = callback;
        // Cleared before loading, so showRewardedAd does nothing until the new ad arrives.
        rewardedAd = null;
        RewardedAd.load(activity, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                callback.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (fallbackAdUnitId != null) {
                    // The retry passes null as its own fallback, so at most two units are tried.
                    // If the last attempt fails, neither callback method is called.
                    load(activity, fallbackAdUnitId, null, callback);
                }
            }
        });
    }

    public void showRewardedAd(Activity activity, OnUserEarnedRewardListener listener) {
        // With no loaded ad, nothing is shown and no callback runs.
        if (rewardedAd == null) {
            return;
        }
        // Captured now, so a later load that replaces callback does not redirect this ad's
        // dismissal.
        final RewardedAdCallback dismissCallback = callback;
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Cleared on dismissal, so the same ad cannot be shown twice.
                rewardedAd = null;
                dismissCallback.onAdDismissed();
            }
        });
        rewardedAd.show(activity, listener);
    }

    public void markRewardClaimed() {
        rewardReady = true;
    }

    public boolean isRewardReady() {
        return rewardReady;
    }

    public void resetRewardedState() {
        rewardReady = false;
    }
}
