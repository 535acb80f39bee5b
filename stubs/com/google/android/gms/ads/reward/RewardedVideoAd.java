// Stand-in for AdMob's RewardedVideoAd (com.google.android.gms:play-services-ads 19.x); the one instance comes
// from MobileAds.getRewardedVideoAdInstance.
// The ad service can't be reached here: loads succeed on the main looper and a shown ad plays as a completed view.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {

    void loadAd(String adUnitId, AdRequest request);

    boolean isLoaded();

    void show();

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);
}
