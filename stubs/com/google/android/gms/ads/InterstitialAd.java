package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AdMob's interstitial. Showing a loaded ad plays it to its end at once and uses it
 * up. Each ad played is logged under the tag "AdMob".
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener listener = new AdListener() {};
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loading ends at once, without onAdLoaded; AdMob loads in the background and then calls it.
     */
    public void loadAd(AdRequest request) {
        loaded = MobileAds.canLoad(adUnitId);
        if (!loaded) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Log.i("AdMob", "Interstitial played: " + adUnitId);
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
