// Stand-in for Google Mobile Ads, an ad service that can't be had here: no full-screen ad is shown,
// so nothing calls back.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
}
