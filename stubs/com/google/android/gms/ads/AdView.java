package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * Stand-in for AdMob's banner: a loaded banner shows as a solid green bar of the banner's height.
 */
public class AdView extends FrameLayout {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * AdMob throws IllegalStateException when the size or unit is unset; here the banner only
     * stays blank.
     */
    public void loadAd(AdRequest request) {
        if (MobileAds.canLoad(adUnitId)) {
            setBackgroundColor(Color.rgb(46, 125, 50));
        }
    }
}
