/*
 * Static bridge that Unity scripts call into and that calls back into Unity. Entry points that
 * touch views, dialogs or activity launches post their work to the current Unity activity's UI
 * thread through runOnUiThread. Ad, billing and leaderboard calls are forwarded to the singleton
 * helpers ScreenADUtils, InAppBillingUtils and GameCenterUtils. The banner view lives in a static
 * field, so InitBannerAD must run before ShowBannerAD, and HideBannerAD does nothing until it has.
 * The callback methods at the end pass results back to the GameObject named CrossPlatform through
 * UnitySendMessage.
 */
package com.lorsavan.unityplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lorsavan.unityplugin.inappbilling.InAppBillingUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class UtilsForUnity {

    /**
     * Builds a one-button alert on the UI thread; the button only dismisses it, so the caller gets
     * no notice of the tap.
     */
    public static void ShowAlertDialog(final String msg, final String btText) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
                builder.setMessage(msg);
                builder.setPositiveButton(btText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    public static void InitAllADs(){
        // Initializes the Mobile Ads SDK with the app ID first, then starts the banner and each
        // full-screen and reward loader in turn, each with its own unit or app IDs.
        MobileAds.initialize(UnityPlayer.currentActivity, "YOUR_ADMOB_APP_ID");

        InitBannerAD("YOUR_BANNER_AD_UNIT_ID");
        LoadGoogleScreenAD("YOUR_INTERSTITIAL_AD_UNIT_ID");
        LoadAdmobRewardAD("YOUR_REWARD_AD_UNIT_ID");
        LoadCBScreenAD("YOUR_CB_APP_ID", "YOUR_CB_APP_SIGNATURE");
        LoadVGScreenAD("YOUR_VG_APP_ID", "YOUR_VG_REWARD_PLACEMENT_ID", "YOUR_VG_DEFAULT_PLACEMENT_ID");
    }

    /**
     * Creates the banner by laying a full-screen RelativeLayout over the activity's content and
     * adding the AdView to it, so a second call adds another layer and replaces the static
     * reference.
     */
    public static void InitBannerAD(final String adid){
        final Activity context = UnityPlayer.currentActivity;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout layout = new RelativeLayout(context);
                context.addContentView(layout, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));

                // Stored in the static field so ShowBannerAD and HideBannerAD later reach this
                // same view.
                adView = new AdView(context);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(adid);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.TRUE);
                layout.addView(adView, params);
                // The request marks the given device as a test device so it receives test ads.
                AdRequest request = new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                        .build();
                adView.loadAd(request);
                // Stays hidden until ShowBannerAD is called
                adView.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Repositions the banner by replacing its layout params: true pins it to the parent's bottom
     * edge, false to the top, then it is made visible.
     */
    public static void ShowBannerAD(final boolean isBottom) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                if (isBottom) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                adView.setLayoutParams(params);
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void HideBannerAD() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check lets this run before InitBannerAD's UI-thread task has created
                // the view.
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * These screen and reward ad methods only forward to the ScreenADUtils singleton, on the
     * calling thread rather than the UI thread.
     */
    public static void LoadGoogleScreenAD(String adId){
        ScreenADUtils.getInstance().LoadGoogleScreenAD(adId);
    }

    public static void LoadAdmobRewardAD(String adId){
        ScreenADUtils.getInstance().LoadAdmobRewardAD(adId);
    }

    public static void ShowScreenAD(){
        ScreenADUtils.getInstance().ShowScreenAD();
    }


    /**
     * Returns false when getActiveNetworkInfo gives null, meaning no active network, or when that
     * network is not connected; it runs on the calling thread.
     */
    public static boolean IsNetworkAvailable(){
        ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void LoadCBScreenAD(String appId, String appSignature){
        ScreenADUtils.getInstance().LoadCBScreenAD(appId, appSignature);
    }

    public static void LoadVGScreenAD(String gameId, String videoZoneId, String screenZoneId){
        ScreenADUtils.getInstance().LoadVGScreenAD(gameId, videoZoneId, screenZoneId);
    }

    public static void ShowRewardAD(){
        ScreenADUtils.getInstance().ShowRewardAD();
    }

    public static boolean HasRewardAD(){
        return ScreenADUtils.getInstance().HasRewardAD();
    }

    public static void RateGame(String googleMarketId){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The market scheme needs a store app to handle it; without one nothing opens.
                Uri uri = Uri.parse("market://details?id=" + UnityPlayer.currentActivity.getPackageName());
                // The details page targets this app's own package name, read from the activity.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    UnityPlayer.currentActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The leaderboard methods below run on the UI thread and delegate to the GameCenterUtils
     * singleton.
     */
    public static void LoginGameCenter(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameCenterUtils.getInstance().loginGameCenter();
            }
        });
    }

    public static void PostScore(final int score, final String googleBoardId) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameCenterUtils.getInstance().PostScore(score, googleBoardId);
            }
        });
    }

    public static void ShowLeaderboard(final String googleBoardId) {

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameCenterUtils.getInstance().ShowLeaderboard(googleBoardId);
            }
        });
    }


    public static void BuyItem(String itemId) {
        // Asks the billing helper whether the item is consumable and passes that flag into the
        // purchase, so the helper decides how the item is handled after buying.
        boolean consumeItem = InAppBillingUtils.getInstance().isConsumeItem(itemId);
        InAppBillingUtils.getInstance().buyItem(itemId, consumeItem);
    }

    public static void RestoreItems() {
        InAppBillingUtils.getInstance().restoreItems();
    }

    /**
     * Shares the subject, a text of subject plus URL, and a picture copied from the assets,
     * through the system chooser.
     */
    public static void ShareGame(final String subject, final String url, final String sharePic) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Copy the picture out of the assets once so it can be attached to the share intent
                String foldePath = Environment.getExternalStorageDirectory().getPath() + "/" + activity.getPackageName();
                // The picture sits at external storage, then the package name, then sharePic; for
                // package a.b and share.png the path ends in /a.b/share.png.
                File fileDir = new File(foldePath);
                File sharePicFile = new File(fileDir.getPath() + "/" + sharePic);
                // An existing file is reused as it is, so a changed asset is not copied again
                // while the old file remains.
                if (!sharePicFile.exists()) {
                    FileOutputStream fos = null;
                    InputStream is = null;
                    try {
                        if (!fileDir.exists()) {
                            fileDir.mkdirs();
                        }
                        sharePicFile.createNewFile();
                        fos = new FileOutputStream(sharePicFile);
                        is = activity.getAssets().open(sharePic);
                        int size = 0;
                        byte[] buffer = new byte[1024];
                        // read returns -1 at end of stream; a count of 0 is handled by reading a
                        // single byte so the loop still advances or stops.
                        while ((size = is.read(buffer)) != -1) {
                            if (size != 0) {
                                fos.write(buffer, 0, size);
                            } else {
                                int b = is.read();
                                if (b >= 0) fos.write(b);
                                else break;
                            }
                        }
                        is.close();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            if (is != null) is.close();
                            if (fos != null) fos.close();
                        } catch (Exception closeError) {
                            closeError.printStackTrace();
                        }
                        // A partial copy would otherwise be reused by every later share.
                        sharePicFile.delete();
                    }
                }
                Uri uri = Uri.fromFile(sharePicFile);
                Intent share = new Intent();
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.putExtra(Intent.EXTRA_SUBJECT, subject);

                // The text is the subject, a space, then the URL: subject Play and url x give
                // "Play x".
                share.putExtra(Intent.EXTRA_TEXT, subject + " " + url);
                share.setType("image/*");
                // The chooser is given an empty title.
                activity.startActivity(Intent.createChooser(share, ""));
            }
        });
    }


    /**
     * Shows a WapView inside a title-less Dialog; WapView receives the dialog so its close button
     * and store links can dismiss it.
     */
    public static void ShowWebView(final String url) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity);
                WapView wapView = new WapView(activity, dialog, url);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(wapView);
                // A transparent background leaves only the centered WebView and the close button
                // to be seen.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });
    }

    public static void GameSartupFinished(){
    }

    public static void GetAllPurchasableItems(String itemIds) {
        InAppBillingUtils.getInstance().GetAllPurchasableItems(itemIds);
    }

    /**
     * getPackageInfo throws when no package has that name; any exception, that one included,
     * yields false.
     */
    public static boolean CheckAppIsInstalledByPackgeName(String packgeName) {
        try {
            UnityPlayer.currentActivity.getPackageManager().getPackageInfo(packgeName,
                    PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends itemId and result joined by a colon to CrossPlatform's OnBuyItemFinished; item coins
     * with result ok arrive as "coins:ok".
     */
    public static void OnBuyItemFinished(String itemId, String result){
        UnityPlayer.UnitySendMessage("CrossPlatform", "OnBuyItemFinished", itemId + ":" + result);
    }

    public static void OnRestoreItemFinished(String data){
        UnityPlayer.UnitySendMessage("CrossPlatform", "OnRestoreItemFinished", data);
    }

    /**
     * These three callbacks carry no data, so each sends its own method name as the message
     * argument.
     */
    public static void HideLoaddingDialog(){
        UnityPlayer.UnitySendMessage("CrossPlatform", "HideLoaddingDialog", "HideLoaddingDialog");
    }

    public static void OnWaittingTaskFinished(){
        UnityPlayer.UnitySendMessage("CrossPlatform", "OnWaittingTaskFinished", "OnWaittingTaskFinished");
    }

    public static void RewardVideoComplete(){
        UnityPlayer.UnitySendMessage("CrossPlatform", "RewardVideoComplete", "RewardVideoComplete");
    }

    public static void OnGetAllPurchasableItemsFinished(String data){
        UnityPlayer.UnitySendMessage("CrossPlatform", "OnGetAllPurchasableItemsFinished", data);
    }
    /**
     * Banner view shared by InitBannerAD, ShowBannerAD and HideBannerAD; null until InitBannerAD's
     * UI-thread task has run, and touched only on the UI thread.
     */
    private static AdView adView;
}
