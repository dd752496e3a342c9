// Stand-in for Google Mobile Ads, which no registry here serves: it serves no creative.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
