// Stand-in for AdMob's InterstitialAd (com.google.android.gms:play-services-ads 19.x).
// The ad service can't be reached here: loads succeed on the main looper and a shown ad plays as a completed view.
// loadAd posts onAdLoaded; show() consumes the ad and posts onAdOpened then onAdClosed to the listener set at
// delivery time (the app sets it right after show()).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!loaded) {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdOpened();
            }
            if (listener != null) {
                listener.onAdClosed();
            }
        });
    }
}
