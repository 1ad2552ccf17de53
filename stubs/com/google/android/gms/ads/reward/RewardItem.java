package com.google.android.gms.ads.reward;

/**
 * Stand-in for the reward that AdMob hands over when a rewarded ad is watched.
 */
public interface RewardItem {
}
