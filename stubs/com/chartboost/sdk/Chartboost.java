package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK, which is not served. Ads cache only once it is started with an
 * app id and signature, and only for a non-empty location; showing a cached ad plays it to its end
 * at once and uses it up. Each ad played is logged under the tag "Chartboost".
 */
public class Chartboost {
    private static ChartboostDelegate delegate;
    private static String appId;
    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> rewardedVideos = new HashSet<String>();

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void startWithAppId(Activity activity, String id, String appSignature) {
        boolean valid = id != null && !id.isEmpty() && appSignature != null && !appSignature.isEmpty();
        appId = valid ? id : null;
    }

    /**
     * The lifecycle hooks do nothing in this stub, while the Chartboost SDK uses them to follow
     * the host activity.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void cacheInterstitial(String location) {
        CBImpressionError error = cache(interstitials, location);
        if (error != null) {
            delegate().didFailToLoadInterstitial(location, error);
        }
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void showInterstitial(String location) {
        if (interstitials.remove(location)) {
            Log.i("Chartboost", "Interstitial played: " + location);
            delegate().didCloseInterstitial(location);
            delegate().didDismissInterstitial(location);
        } else {
            delegate().didFailToLoadInterstitial(location, CBImpressionError.NO_AD_FOUND);
        }
    }

    public static void cacheRewardedVideo(String location) {
        CBImpressionError error = cache(rewardedVideos, location);
        if (error != null) {
            delegate().didFailToLoadRewardedVideo(location, error);
        }
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void showRewardedVideo(String location) {
        if (rewardedVideos.remove(location)) {
            Log.i("Chartboost", "Rewarded video played: " + location);
            delegate().didDisplayRewardedVideo(location);
            // The reward is always 1 here, while the Chartboost SDK passes the amount set for the
            // location.
            delegate().didCompleteRewardedVideo(location, 1);
            delegate().didCloseRewardedVideo(location);
            delegate().didDismissRewardedVideo(location);
        } else {
            delegate().didFailToLoadRewardedVideo(location, CBImpressionError.NO_AD_FOUND);
        }
    }

    /**
     * Without a delegate, callbacks go nowhere.
     */
    private static ChartboostDelegate delegate() {
        return delegate != null ? delegate : new ChartboostDelegate() {};
    }

    private static CBImpressionError cache(Set<String> cached, String location) {
        if (appId == null) {
            return CBImpressionError.SESSION_NOT_STARTED;
        }
        if (location == null || location.isEmpty()) {
            return CBImpressionError.NO_AD_FOUND;
        }
        cached.add(location);
        return null;
    }
}
