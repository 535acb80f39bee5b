// Stand-in for AdMob's MobileAds (com.google.android.gms:play-services-ads 19.x).
// The ad service can't be reached here: loads succeed on the main looper and a shown ad plays as a completed view.
// getRewardedVideoAdInstance gives the one RewardedVideoAd of the process. loadAd posts onRewardedVideoAdLoaded
// (nothing happens while an ad is already loaded); show() consumes the ad and posts onRewardedVideoAdOpened,
// onRewardedVideoStarted, onRewarded("diamond", 1), onRewardedVideoAdClosed to the listener set at delivery time.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    private static final RewardedVideoAd rewardedVideoAd = new PlainRewardedVideoAd();

    private MobileAds() {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return rewardedVideoAd;
    }

    private static class PlainRewardedVideoAd implements RewardedVideoAd {

        private RewardedVideoAdListener listener;
        private boolean loaded;

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            if (loaded) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!loaded) {
                    loaded = true;
                    if (listener != null) {
                        listener.onRewardedVideoAdLoaded();
                    }
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                }
                if (listener != null) {
                    listener.onRewardedVideoStarted();
                }
                if (listener != null) {
                    listener.onRewarded(new RewardItem() {
                    });
                }
                if (listener != null) {
                    listener.onRewardedVideoAdClosed();
                }
            });
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }
}
