package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for the AdMob SDK, which no ad service answers here. Ads load only once the SDK is
 * initialised with an app id, and only for a non-empty ad unit.
 */
public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String applicationCode) {
        appId = applicationCode == null || applicationCode.isEmpty() ? null : applicationCode;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }

    /**
     * Whether an ad for this unit loads now.
     */
    public static boolean canLoad(String adUnitId) {
        return appId != null && adUnitId != null && !adUnitId.isEmpty();
    }
}
