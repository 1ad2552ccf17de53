/*
 * Compile-time constants: a flag named for disabling game center, and ID strings for Chartboost,
 * Vungle and AdMob. Because they are static final primitives and Strings, Java inlines them into
 * the code that reads them, so a change needs that code recompiled.
 */
package com.lorsavan.unityplugin;

public class PlatformConstants {
    public static final boolean disable_game_center = true;
    public static final String chart_boost_appid = "YOUR_CHARTBOOST_APP_ID";
    public static final String chart_boost_appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
    public static final String vungle_appid = "YOUR_VUNGLE_APP_ID";
    public static final String vungle_placementid_reward = "YOUR_VUNGLE_REWARD_PLACEMENT_ID";
    public static final String vungle_placementid_screen = "YOUR_VUNGLE_SCREEN_PLACEMENT_ID";
    public static final String admob_app_id = "YOUR_ADMOB_APP_ID";
    public static final String admob_screen_id = "YOUR_ADMOB_SCREEN_AD_UNIT_ID";
    public static final String admob_reward_id = "YOUR_ADMOB_REWARD_AD_UNIT_ID";
    public static final String admob_banner_id = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
}
