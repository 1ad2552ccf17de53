/*
 * Calls each UtilsForUnity entry point once, in the order a game session would, and answers every
 * dialog or started screen before making the next call. After each step, print writes the call and
 * its return value, if any. It also prints every activity started and every message Unity got,
 * then clears the log, so each block shows only that step's output.
 */
package com.lorsavan.unityplugin;

import static com.lorsavan.unityplugin.PluginHost.await;
import static com.lorsavan.unityplugin.PluginHost.idle;
import static com.lorsavan.unityplugin.PluginHost.unity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Android launches the game with the Play Store's billing service bound, and Unity's
 * scripts call each method once. Every message sent to Unity is printed. Not a test: it asserts
 * nothing. Run it with mvn -B -q test -Dtest=StartExample.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Set by run and read by answer and print.
     */
    private MyActivety activity;

    @Test
    public void run() throws Exception {
        activity = PluginHost.start(PluginHost.store());
        print("start", "MyActivety is up");

        UtilsForUnity.ShowAlertDialog("Welcome back!", "OK");
        // Taps the dialog's positive button; idle then delivers what the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        print("ShowAlertDialog(\"Welcome back!\", \"OK\")", "the player taps OK");

        UtilsForUnity.InitAllADs();
        print("InitAllADs()", null);
        UtilsForUnity.ShowBannerAD(true);
        UtilsForUnity.ShowBannerAD(false);
        UtilsForUnity.HideBannerAD();
        print("ShowBannerAD(true), ShowBannerAD(false), HideBannerAD()", null);
        UtilsForUnity.ShowScreenAD();
        print("ShowScreenAD()", null);
        print("HasRewardAD()", UtilsForUnity.HasRewardAD());
        UtilsForUnity.ShowRewardAD();
        print("ShowRewardAD()", null);

        print("IsNetworkAvailable()", UtilsForUnity.IsNetworkAvailable());
        UtilsForUnity.RateGame("any");
        print("RateGame(\"any\")", null);

        UtilsForUnity.LoginGameCenter();
        idle();
        // Answers the sign-in screen with an account, so the score and leaderboard steps run
        // signed in.
        answer(Activity.RESULT_OK, new Intent().putExtra(GoogleSignInClient.EXTRA_ACCOUNT, "player@example.com"));
        print("LoginGameCenter()", "the player picks player@example.com");
        UtilsForUnity.PostScore(120, "board");
        print("PostScore(120, \"board\")", null);
        UtilsForUnity.ShowLeaderboard("board");
        idle();
        // The leaderboard screen closes with no data, as when the player goes back.
        answer(Activity.RESULT_CANCELED, null);
        print("ShowLeaderboard(\"board\")", "the player looks and goes back");

        UtilsForUnity.BuyItem("gems");
        PluginHost.answerPurchaseScreen(activity);
        print("BuyItem(\"gems\")", "the store's purchase screen answers");
        UtilsForUnity.RestoreItems();
        // The restore reports from a worker thread. Since print cleared the log, two messages here
        // are that step's WAIT and HIDE.
        await(() -> unity().size() >= 2);
        print("RestoreItems()", null);
        UtilsForUnity.GetAllPurchasableItems("gems,YOUR_UNCONSUMABLE_ITEM_ID");
        // Three messages here: WAIT, HIDE and the item list.
        await(() -> unity().size() >= 3);
        print("GetAllPurchasableItems(\"gems,YOUR_UNCONSUMABLE_ITEM_ID\")", null);

        UtilsForUnity.ShareGame("Brain Me Crazy", "https://example.com/game", "webviewclose.png");
        print("ShareGame(\"Brain Me Crazy\", \"https://example.com/game\", \"webviewclose.png\")", null);
        UtilsForUnity.ShowWebView("https://example.com/");
        // The WapView is the first child of the dialog's content frame. Its second child is
        // clicked as the close control.
        WapView wapView = (WapView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        wapView.getChildAt(1).performClick();
        print("ShowWebView(\"https://example.com/\")", "the player closes it");
        print("CheckAppIsInstalledByPackgeName(\"com.pps.game.brainmecrazy\")",
                UtilsForUnity.CheckAppIsInstalledByPackgeName("com.pps.game.brainmecrazy"));
    }

    /**
     * The screen that the plugin started for a result answers as the user would.
     */
    private void answer(int resultCode, Intent data) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
    }

    private void print(String call, Object result) {
        System.out.println("> " + call + (result == null ? "" : ": " + result));
        // getNextStartedActivity removes what it returns, so each started activity is printed only
        // once.
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null;
                started = shadowOf(activity).getNextStartedActivity()) {
            System.out.println("  started " + started);
        }
        for (String message : unity()) {
            System.out.println("  Unity got " + message);
        }
        // Clearing here makes the next print show only its own step's messages.
        ShadowLog.clear();
    }
}
