// Stand-in for Google Mobile Ads, an ad service that can't be had here.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
