package com.google.android.gms.ads.reward;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/**
 * Stand-in for AdMob's rewarded ad. Showing a loaded ad plays it to its end at once, rewards the
 * player and uses the ad up. Each ad played is logged under the tag "AdMob".
 */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = MobileAds.canLoad(adUnitId);
        if (loaded) {
            listener.onRewardedVideoAdLoaded();
        } else {
            listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Log.i("AdMob", "Rewarded ad played");
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            // This reward carries no type or amount; AdMob's RewardItem gives them through
            // getType() and getAmount().
            listener.onRewarded(new RewardItem() {});
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoAdClosed();
        }
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
    }
}
