package com.vungle.warren;

import android.content.Context;
import android.util.Log;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Vungle SDK, which is not served. Set-up needs an app id, and an ad loads only
 * for a placement that set-up was given; playing a loaded ad plays it to its end at once and uses
 * it up. Each ad played is logged under the tag "Vungle".
 */
public class Vungle {
    private static final Set<String> placements = new HashSet<String>();
    private static final Set<String> loaded = new HashSet<String>();

    public static void init(Collection<String> placementIds, String appId, Context context, InitCallback callback) {
        if (appId == null || appId.isEmpty()) {
            callback.onError(new IllegalArgumentException("No Vungle app id"));
            return;
        }
        placements.addAll(placementIds);
        callback.onSuccess();
    }

    /**
     * A load that fails is reported to the callback's onError, when one is given.
     */
    public static void loadAd(String placementId, PlayAdCallback callback) {
        if (placementId != null && !placementId.isEmpty() && placements.contains(placementId)) {
            loaded.add(placementId);
        } else if (callback != null) {
            callback.onError(placementId, new IllegalStateException("Placement not set up: " + placementId));
        }
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        // Start and end are reported at once on this thread; the real SDK reports them while the
        // ad runs.
        if (loaded.remove(placementId)) {
            Log.i("Vungle", "Ad played: " + placementId);
            callback.onAdStart(placementId);
            callback.onAdEnd(placementId, true, false);
        } else {
            callback.onError(placementId, new IllegalStateException("No ad loaded for " + placementId));
        }
    }
}
