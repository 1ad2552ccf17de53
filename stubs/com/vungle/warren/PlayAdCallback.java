package com.vungle.warren;

/**
 * Stand-in for Vungle's play callback.
 */
public interface PlayAdCallback {
    void onAdStart(String placementReferenceId);

    void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked);

    void onError(String placementReferenceId, Throwable throwable);
}
