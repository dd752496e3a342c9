// Stand-in for Google Mobile Ads, which no registry here serves: it serves no creative.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
}
