// Stand-in for Google Mobile Ads' AdMob adapter, an ad service that can't be had here.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
