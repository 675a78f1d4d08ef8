// Stand-in for Google Mobile Ads, an ad service that can't be had here: no ad ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
