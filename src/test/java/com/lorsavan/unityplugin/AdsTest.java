/*
 * Robolectric tests of UtilsForUnity's ad calls. Each test starts MyActivety through
 * PluginHost.start, drives the static ad methods and checks two things. The first is which
 * networks played, read from ShadowLog entries tagged with a network's name. The second is which
 * messages reached Unity, read through PluginHost.unity. The tests cover loading, the banner's
 * placement, the order in which screen and reward ads choose between networks, the case with
 * nothing loaded, and the activity's lifecycle.
 */
package com.lorsavan.unityplugin;

import static com.lorsavan.unityplugin.PluginHost.start;
import static com.lorsavan.unityplugin.PluginHost.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.player.UnityPlayer;
import com.vungle.warren.Vungle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Written as GameObject.method(message), the form in which PluginHost.unity lists Unity's
     * messages.
     */
    private static final String HIDE = "CrossPlatform.HideLoaddingDialog(HideLoaddingDialog)";
    private static final String WAIT = "CrossPlatform.OnWaittingTaskFinished(OnWaittingTaskFinished)";
    private static final String REWARD = "CrossPlatform.RewardVideoComplete(RewardVideoComplete)";

    /**
     * The networks whose ads have played, in order, then forgets them.
     */
    private static List<String> played() {
        List<String> networks = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only log tags equal to one of the three network names count as a played ad.
            if (Arrays.asList("AdMob", "Chartboost", "Vungle").contains(item.tag)) {
                networks.add(item.tag);
            }
        }
        // Clearing lets each later call see only what the next show produced.
        ShadowLog.clear();
        return networks;
    }

    @Test
    public void initAllAdsLoadsEveryNetwork() throws Exception {
        start(null);
        UtilsForUnity.InitAllADs();
        assertTrue(Vungle.canPlayAd("YOUR_VG_REWARD_PLACEMENT_ID"));
        assertTrue(Vungle.canPlayAd("YOUR_VG_DEFAULT_PLACEMENT_ID"));
        assertTrue(Chartboost.hasInterstitial("Home Screen"));
        assertTrue(Chartboost.hasRewardedVideo("Home Screen"));
        assertTrue(UtilsForUnity.HasRewardAD());
        // Loading every network sends Unity nothing.
        assertEquals(Collections.emptyList(), unity());
    }

    @Test
    public void bannerShowsAtTheBottomOrTheTopAndHides() throws Exception {
        MyActivety activity = start(null);
        UtilsForUnity.InitBannerAD("banner");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is the first child of the last view added to the content frame, so this
        // relies on InitBannerAD adding its container last.
        View banner = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        // A new banner stays hidden until ShowBannerAD.
        assertEquals(View.GONE, banner.getVisibility());
        UtilsForUnity.ShowBannerAD(true);
        assertEquals(View.VISIBLE, banner.getVisibility());
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        UtilsForUnity.ShowBannerAD(false);
        rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        // Switching to the top must also remove the bottom rule, not only add the top one;
        // getRules shows a removed rule as 0.
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        UtilsForUnity.HideBannerAD();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void screenAdTriesVungleThenChartboostThenAdMob() throws Exception {
        start(null);
        MobileAds.initialize(UnityPlayer.currentActivity, "app");
        // Networks are loaded one at a time, and each new one is the one shown. That gives the
        // order of preference Vungle, then Chartboost, then AdMob.
        UtilsForUnity.LoadGoogleScreenAD("screen");
        assertEquals(Arrays.asList("AdMob"), showScreenAd());
        UtilsForUnity.LoadCBScreenAD("cb", "signature");
        assertEquals(Arrays.asList("Chartboost"), showScreenAd());
        UtilsForUnity.LoadVGScreenAD("vg", "reward", "screen");
        assertEquals(Arrays.asList("Vungle"), showScreenAd());
    }

    private static List<String> showScreenAd() {
        UtilsForUnity.ShowScreenAD();
        // Every screen-ad show also tells Unity to hide its loading dialog.
        assertTrue(unity().contains(HIDE));
        return played();
    }

    @Test
    public void rewardPrefersAdMobThenVungleThenChartboost() throws Exception {
        start(null);
        // Loaded in reverse order of preference, so each new load outranks the ones before:
        // Chartboost alone, then Vungle over it, then AdMob over both.
        UtilsForUnity.LoadCBScreenAD("cb", "signature");
        assertEquals(Arrays.asList("Chartboost"), showRewardAd());
        UtilsForUnity.LoadVGScreenAD("vg", "reward", "screen");
        assertEquals(Arrays.asList("Vungle"), showRewardAd());
        MobileAds.initialize(UnityPlayer.currentActivity, "app");
        UtilsForUnity.LoadAdmobRewardAD("reward");
        assertEquals(Arrays.asList("AdMob"), showRewardAd());
    }

    private static List<String> showRewardAd() {
        assertTrue(UtilsForUnity.HasRewardAD());
        UtilsForUnity.ShowRewardAD();
        // A completed reward ad both grants the reward and ends Unity's wait.
        assertTrue(unity().containsAll(Arrays.asList(REWARD, WAIT)));
        return played();
    }

    @Test
    public void withNothingReadyUnityStopsWaitingWithoutAReward() throws Exception {
        start(null);
        UtilsForUnity.ShowScreenAD();
        assertEquals(Collections.emptyList(), played());
        assertFalse(UtilsForUnity.HasRewardAD());
        UtilsForUnity.ShowRewardAD();
        // With nothing loaded, the screen ad only hides the dialog, and the reward ad only ends
        // the wait, with no REWARD message.
        assertEquals(Arrays.asList(HIDE, WAIT), unity());
        assertEquals(Collections.emptyList(), played());
    }

    @Test
    public void theActivityPausesResumesAndEndsBeforeAnyRewardedAdMobAd() throws Exception {
        // Resets the singletons itself, because this test builds the activity without start.
        PluginHost.reset();
        ActivityController<MyActivety> controller = Robolectric.buildActivity(MyActivety.class).setup();
        UtilsForUnity.LoadCBScreenAD("cb", "signature");
        // Runs the whole lifecycle with only a Chartboost ad loaded. The test passes if nothing
        // throws and the activity ends destroyed.
        controller.pause().resume().pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void loadsWithAnEmptyIdFail() throws Exception {
        start(null);
        MobileAds.initialize(UnityPlayer.currentActivity, "app");
        UtilsForUnity.LoadGoogleScreenAD("");
        UtilsForUnity.LoadCBScreenAD("", "");
        UtilsForUnity.LoadVGScreenAD("vg", "", "");
        // Each of the three loads with empty IDs fails, and each failure sends one HIDE.
        assertEquals(Arrays.asList(HIDE, HIDE, HIDE), unity());
        assertFalse(Chartboost.hasInterstitial("Home Screen"));
        assertFalse(Vungle.canPlayAd(""));
    }
}
