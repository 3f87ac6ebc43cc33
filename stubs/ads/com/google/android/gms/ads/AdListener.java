// Stand-in for Google Mobile Ads' AdListener (an ad service, not rebuilt here): the callbacks SplashActivity overrides, under their names there.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
