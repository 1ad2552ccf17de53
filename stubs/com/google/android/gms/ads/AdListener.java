package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's interstitial callbacks; each does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
