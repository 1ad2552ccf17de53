package com.vungle.warren;

/**
 * Stand-in for Vungle's set-up callback.
 */
public interface InitCallback {
    void onSuccess();

    void onError(Throwable throwable);

    void onAutoCacheAdAvailable(String placementId);
}
