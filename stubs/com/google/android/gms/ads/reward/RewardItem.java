// Stand-in for AdMob's reward.RewardItem (com.google.android.gms:play-services-ads 19.x).
// The ad service can't be reached here: loads succeed on the main looper and a shown ad plays as a completed view.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
