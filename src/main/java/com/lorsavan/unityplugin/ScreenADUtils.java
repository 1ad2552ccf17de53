/*
 * Manages interstitial and rewarded ads from AdMob, Vungle and Chartboost for the Unity activity,
 * as a singleton registered with the lifecycle dispatcher. The Load methods store ad IDs in fields
 * and create or load ads on the UI thread. ShowScreenAD and ShowRewardAD later pick a network in a
 * fixed priority order, and HasRewardAD records the chosen reward network in rewardADType, which
 * ShowRewardAD reads right after. Ad callbacks report back through UtilsForUnity by hiding a
 * loading dialog, signalling a completed reward or ending a waiting task, and several of them
 * reload the ad for the next show.
 */
package com.lorsavan.unityplugin;

import android.content.Intent;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.player.UnityPlayer;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ScreenADUtils implements LifeCycleListener{
    private static ScreenADUtils instance = null;

    /**
     * Registering on creation is what routes Chartboost and AdMob lifecycle calls through the
     * hooks at the bottom of this class.
     */
    public static ScreenADUtils getInstance() {
        if (instance == null) {
            instance = new ScreenADUtils();
            LifeCycleEnventsDispatcher.getInstance().addListener(instance);
        }
        return instance;
    }

    /**
     * These IDs and ad objects are filled by the Load methods and read later by the Show methods
     * and callbacks, so the matching Load call has to run first.
     */
    private InterstitialAd googleScreenAD = null;
    private String googleScreenADID = null;
    private RewardedVideoAd admobRewardAD = null;
    private String admobRewardADID = null;
    private String vungleRewardPlacementid = null;
    private String vungleScreenPlacementid = null;
    /**
     * rewardADType is -1 for none, 0 for Vungle, 1 for Chartboost and 2 for AdMob; only
     * HasRewardAD sets it.
     */
    private int rewardADType = -1;

    public void LoadGoogleScreenAD(String admobscreen) {
        // The ID is stored before posting, so both the Runnable and the reload in onAdClosed read
        // it. setAdUnitId runs only when the interstitial is created, so a later call with a
        // different ID updates this field but the existing ad keeps its first unit ID.
        googleScreenADID = admobscreen;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The interstitial and its listener are created once; later calls only issue a new
                // load request.
                if (googleScreenAD == null) {
                    googleScreenAD = new InterstitialAd(UnityPlayer.currentActivity);
                    googleScreenAD.setAdUnitId(googleScreenADID);
                    googleScreenAD.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Closing an interstitial starts loading the next one, so every show
                            // is followed by a fresh load.
                            LoadGoogleScreenAD(googleScreenADID);
                            UtilsForUnity.HideLoaddingDialog();
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            UtilsForUnity.HideLoaddingDialog();
                        }

                        @Override
                        public void onAdOpened() {
                            UtilsForUnity.HideLoaddingDialog();
                        }
                    });
                }
                AdRequest.Builder builder = new AdRequest.Builder();
                // The same test device id is added to every AdMob request built in this class.
                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                AdRequest adRequest = builder.build();
                googleScreenAD.loadAd(adRequest);
            }
        });
    }

    public void LoadAdmobRewardAD(String admobReward) {
        admobRewardADID = admobReward;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (admobRewardAD == null) {
                    // The rewarded-video object and its listener are set up only once; later calls
                    // just load again with the stored ID.
                    admobRewardAD = MobileAds.getRewardedVideoAdInstance(UnityPlayer.currentActivity);
                    admobRewardAD.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                        @Override
                        public void onRewardedVideoAdLoaded(){

                        }

                        @Override
                        public void onRewardedVideoAdOpened() {

                        }

                        @Override
                        public void onRewardedVideoStarted(){

                        }

                        @Override
                        public void onRewardedVideoAdClosed() {
                            // A close, with or without a reward, hides the dialog, ends the
                            // waiting task and starts loading the next video.
                            UtilsForUnity.HideLoaddingDialog();
                            UtilsForUnity.OnWaittingTaskFinished();
                            AdRequest.Builder builder = new AdRequest.Builder();
                            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                            AdRequest adRequest = builder.build();
                            admobRewardAD.loadAd(admobRewardADID, adRequest);
                        }

                        @Override
                        public void onRewarded(RewardItem rewardItem) {
                            // The reward grant is reported here; the waiting task ends only in
                            // onRewardedVideoAdClosed.
                            UtilsForUnity.HideLoaddingDialog();
                            UtilsForUnity.RewardVideoComplete();
                        }

                        @Override
                        public void onRewardedVideoAdLeftApplication() {

                        }

                        // Load failures do nothing here; HasRewardAD then sees isLoaded false and
                        // falls back to Vungle or Chartboost.
                        @Override
                        public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        }

                        @Override
                        public void onRewardedVideoCompleted() {
                        }
                    });
                }
                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                AdRequest adRequest = builder.build();
                admobRewardAD.loadAd(admobRewardADID, adRequest);
            }
        });
    }

    /**
     * rewardPlacementId is the rewarded placement and screenPlacementId the interstitial
     * placement. Both must be passed to init, or Vungle will not load them.
     */
    public void LoadVGScreenAD(String vungleAppId, String rewardPlacementId, String screenPlacementId) {
        // Placement IDs are stored before init so that the init callback and the later show and
        // reload calls read them.
        vungleRewardPlacementid = rewardPlacementId;
        vungleScreenPlacementid = screenPlacementId;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both placements are passed to init, and both are loaded once init succeeds.
                // onError does nothing, so no ad loads until a later Vungle.loadAd call, such as
                // the one in ShowScreenAD's fallback branch.
                Vungle.init(Arrays.asList(vungleScreenPlacementid, vungleRewardPlacementid), vungleAppId, UnityPlayer.currentActivity.getApplicationContext(), new InitCallback() {
                    @Override
                    public void onSuccess() {
                        Vungle.loadAd(vungleRewardPlacementid, null);
                        Vungle.loadAd(vungleScreenPlacementid, null);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String s) {}
                });
            }
        });
    }

    public void LoadCBScreenAD(String cbappid, String cbappsign) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The delegate is installed before startWithAppId and the first cache calls, so
                // callbacks for those first loads reach it.
                Chartboost.setDelegate(new ChartboostDelegate() {
                    @Override
                    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                        UtilsForUnity.HideLoaddingDialog();
                    }

                    @Override
                    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error){
                        UtilsForUnity.HideLoaddingDialog();
                    }

                    @Override
                    public void didCloseInterstitial(String location) {
                        UtilsForUnity.HideLoaddingDialog();
                        // Every Chartboost call in this class uses the "Home Screen" location, so
                        // caching, availability checks and shows all refer to the same slot.
                        Chartboost.cacheInterstitial("Home Screen");
                    }

                    @Override
                    public void didDisplayRewardedVideo(String location) {
                        UtilsForUnity.HideLoaddingDialog();
                    }

                    @Override
                    public void didCloseRewardedVideo(String location){
                        UtilsForUnity.HideLoaddingDialog();
                        Chartboost.cacheRewardedVideo("Home Screen");
                    }

                    @Override
                    public void didCompleteRewardedVideo(String location, int reward){
                        // Completing a rewarded video grants the reward; the waiting task ends
                        // later, in didDismissRewardedVideo.
                        UtilsForUnity.RewardVideoComplete();
                    }

                    @Override
                    public void didDismissInterstitial(String location){
                        UtilsForUnity.HideLoaddingDialog();
                    }

                    @Override
                    public void didDismissRewardedVideo(String location){
                        UtilsForUnity.HideLoaddingDialog();
                        UtilsForUnity.OnWaittingTaskFinished();
                    }
                });
                Chartboost.startWithAppId(UnityPlayer.currentActivity, cbappid, cbappsign);
                // Chartboost.onCreate is called here because LifeCycleListener has no onCreate
                // hook; the other Chartboost lifecycle calls come through the hooks below.
                Chartboost.onCreate(UnityPlayer.currentActivity);
                Chartboost.cacheInterstitial("Home Screen");
                Chartboost.cacheRewardedVideo("Home Screen");
            }
        });
    }

    /**
     * Interstitials are tried in this order: Vungle, then Chartboost, then AdMob. When neither
     * Vungle nor Chartboost is ready, both are asked to load and AdMob is shown if loaded;
     * otherwise the dialog is just hidden. Example: Vungle not ready but a Chartboost interstitial
     * cached gives a Chartboost show, and Vungle is not reloaded on that path.
     */
    public void ShowScreenAD(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Vungle.canPlayAd(vungleScreenPlacementid)) {
                    Vungle.playAd(vungleScreenPlacementid, new AdConfig(), new PlayAdCallback() {
                        @Override
                        public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                            UtilsForUnity.HideLoaddingDialog();
                            Vungle.loadAd(vungleScreenPlacementid, null);
                        }

                        @Override
                        public void onAdStart(String placementReferenceId) {
                            UtilsForUnity.HideLoaddingDialog();
                        }

                        @Override
                        public void onError(String placementReferenceId, Throwable throwable) {
                            UtilsForUnity.HideLoaddingDialog();
                            Vungle.loadAd(vungleScreenPlacementid, null);
                        }
                    });
                } else if (Chartboost.hasInterstitial("Home Screen")) {
                    Chartboost.showInterstitial("Home Screen");
                } else {
                    Chartboost.cacheInterstitial("Home Screen");
                    Vungle.loadAd(vungleScreenPlacementid, null);
                    if (googleScreenAD != null) {
                        if (googleScreenAD.isLoaded()) {
                            googleScreenAD.show();
                        } else {
                            UtilsForUnity.HideLoaddingDialog();
                        }
                    } else {
                        // The AdMob interstitial has not been created yet, so loading starts with
                        // the stored ID and nothing is shown this time.
                        LoadGoogleScreenAD(googleScreenADID);
                        UtilsForUnity.HideLoaddingDialog();
                    }
                }
            }
        });
    }

    public void ShowRewardAD() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This Runnable runs on the UI thread, so inside HasRewardAD runOnUiThread
                // executes the FutureTask inline and get returns without waiting.
                if(HasRewardAD()) {
                    if(rewardADType == 0) {
                        Vungle.playAd(vungleRewardPlacementid, new AdConfig(), new PlayAdCallback() {
                            @Override
                            public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                                // Only events for the reward placement end the waiting task, and
                                // the reward is granted only when wasSuccessfulView is true.
                                if (placementReferenceId.equalsIgnoreCase(vungleRewardPlacementid)) {
                                    if (wasSuccessfulView) {
                                        UtilsForUnity.RewardVideoComplete();
                                    }
                                    UtilsForUnity.OnWaittingTaskFinished();
                                }
                                UtilsForUnity.HideLoaddingDialog();
                                // The reward placement is reloaded after every end, whatever the
                                // outcome.
                                Vungle.loadAd(vungleRewardPlacementid, null);
                            }

                            @Override
                            public void onAdStart(String placementReferenceId) {
                                UtilsForUnity.HideLoaddingDialog();
                            }

                            @Override
                            public void onError(String placementReferenceId, Throwable throwable) {
                                if (placementReferenceId.equalsIgnoreCase(vungleRewardPlacementid)) {
                                    UtilsForUnity.OnWaittingTaskFinished();
                                }
                                Vungle.loadAd(vungleRewardPlacementid, null);
                                UtilsForUnity.HideLoaddingDialog();
                            }
                        });
                    } else if(rewardADType == 1) {
                        // Reward and dismissal for Chartboost arrive through the delegate set in
                        // LoadCBScreenAD.
                        Chartboost.showRewardedVideo("Home Screen");
                    } else if(rewardADType == 2) {
                        // AdMob reward and close events arrive through the listener set in
                        // LoadAdmobRewardAD.
                        admobRewardAD.show();
                    } else {
                        UtilsForUnity.HideLoaddingDialog();
                        UtilsForUnity.OnWaittingTaskFinished();
                    }
                } else {
                    // With no ad available, the dialog and waiting task are closed at once, so the
                    // Unity side is not left waiting.
                    UtilsForUnity.HideLoaddingDialog();
                    UtilsForUnity.OnWaittingTaskFinished();
                }
            }
        });
    }

    /**
     * Checks networks in this order: AdMob, then Vungle, then Chartboost, which differs from the
     * interstitial order. It records the first ready one in rewardADType. Example: AdMob not
     * loaded and a Vungle reward ready gives rewardADType 0 and true; nothing ready leaves -1 and
     * returns false.
     */
    public boolean HasRewardAD() {
        // The type is reset first, so a stale value never survives a check that finds nothing.
        rewardADType = -1;

        // isLoaded is read on the UI thread through the FutureTask.
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return admobRewardAD.isLoaded();
            }
        };

        FutureTask<Boolean> futureTask = new FutureTask<Boolean>(callable);
        // From a background thread, get blocks until the main thread has run the task; from the UI
        // thread, runOnUiThread runs it immediately.
        UnityPlayer.currentActivity.runOnUiThread(futureTask);
        try {
            if(futureTask.get()) {
                rewardADType = 2;
                return true;
            }
        } catch(Exception e) {
            Log.e("Error", "Call has thrown an exception", e.getCause());
        }

        if(Vungle.canPlayAd(vungleRewardPlacementid)) {
            rewardADType = 0;
            return true;
        } else if(Chartboost.hasRewardedVideo("Home Screen")) {
            rewardADType = 1;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onStart() {
        // Chartboost needs these activity lifecycle calls, which reach it through the dispatcher.
        Chartboost.onStart(UnityPlayer.currentActivity);
    }

    @Override
    public void onStop() {
        Chartboost.onStop(UnityPlayer.currentActivity);
    }

    @Override
    public void onDestroy() {
        // admobRewardAD stays null until LoadAdmobRewardAD has run, so these hooks skip it
        // until then.
        Chartboost.onDestroy(UnityPlayer.currentActivity);
        if (admobRewardAD != null) admobRewardAD.destroy(UnityPlayer.currentActivity);
    }

    @Override
    public void onResume() {
        Chartboost.onResume(UnityPlayer.currentActivity);
        if (admobRewardAD != null) admobRewardAD.resume(UnityPlayer.currentActivity);
    }

    @Override
    public void onPause() {
        Chartboost.onPause(UnityPlayer.currentActivity);
        if (admobRewardAD != null) admobRewardAD.pause(UnityPlayer.currentActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
