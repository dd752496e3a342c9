/*
 * Loads one native ad through Google Mobile Ads and fills the given image and text views when it
 * arrives. The views are made visible only on success, so a failed load leaves them unchanged.
 */
package org.garvivo.android.kinnikustamp.i;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

// A native ad shown in the stamp book's ad image and text
public class AdBanner {

    private static final String AD_UNIT_ID = "native_stamp_book";

    public void load(Activity activity, final ImageView image, final TextView text) {
        // The listener holds the two views until the load finishes.
        AdLoader adLoader = new AdLoader.Builder(activity, AD_UNIT_ID).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // An ad without an icon clears the image rather than leaving the previous one.
                image.setImageDrawable(nativeAd.getIcon() == null ? null : nativeAd.getIcon().getDrawable());
                text.setText(nativeAd.getHeadline());
                image.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
