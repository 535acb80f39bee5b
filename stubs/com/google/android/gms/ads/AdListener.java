// Stand-in for AdMob's AdListener (com.google.android.gms:play-services-ads 19.x): every callback is a no-op
// unless overridden.
// The ad service can't be reached here: loads succeed on the main looper and a shown ad plays as a completed view.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
