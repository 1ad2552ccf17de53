/*
 * Robolectric tests of UtilsForUnity's Google Play Games calls: login, posting scores and showing
 * a leaderboard. Sign-in state lives in GoogleSignIn.lastSignedInAccount. Tests either set it
 * directly or reach it through the sign-in screen, which logInWith answers. Failures are read from
 * the message of the latest alert dialog.
 */
package com.lorsavan.unityplugin;

import static com.lorsavan.unityplugin.PluginHost.idle;
import static com.lorsavan.unityplugin.PluginHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.Games;
import com.pps.game.brainmecrazy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
    private static String dialogMessage() {
        // Reads the message of the most recent AlertDialog, which is where the plugin tells why
        // sign-in or the leaderboard failed.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Logs in while signed out; the sign-in screen answers with the given account, or none.
     */
    private static MyActivety logInWith(String email) throws Exception {
        MyActivety activity = start(null);
        UtilsForUnity.LoginGameCenter();
        // Runs the posted main-thread work so the sign-in screen has been started.
        idle();
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The plugin uses request code 9000 for sign-in; 9001, further down, is the leaderboard's.
        assertEquals(9000, signIn.requestCode);
        Intent picked = email == null ? null : new Intent().putExtra(GoogleSignInClient.EXTRA_ACCOUNT, email);
        // A null email stands for the user backing out: RESULT_CANCELED with no data.
        shadowOf(activity).receiveResult(signIn.intent, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
        return activity;
    }

    @Test
    public void loginWhenSignedOutSignsInThroughTheSignInScreen() throws Exception {
        MyActivety activity = logInWith("player@example.com");
        assertEquals("player@example.com", GoogleSignIn.getLastSignedInAccount(activity).getEmail());
        // A new sign-in also points Games' popups at the activity's content view.
        assertSame(activity.findViewById(android.R.id.content), Games.viewForPopups);
    }

    @Test
    public void loginWhenSignedInDoesNothingMore() throws Exception {
        MyActivety activity = start(null);
        GoogleSignIn.lastSignedInAccount = new GoogleSignInAccount("player@example.com");
        UtilsForUnity.LoginGameCenter();
        idle();
        // Already signed in: no screen is started and the popup view is left unset.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(Games.viewForPopups);
    }

    @Test
    public void signedOutOrFailedSignInShowsWhyAndDropsScores() throws Exception {
        MyActivety activity = logInWith(null);
        assertEquals(activity.getString(R.string.gamehelper_sign_in_failed), dialogMessage());
        // A score posted while signed out is dropped, not kept: after a later sign-in, the
        // leaderboard shows 0.
        UtilsForUnity.PostScore(10, "board");
        UtilsForUnity.ShowLeaderboard("board");
        // Showing a leaderboard while signed out shows the not-available message instead.
        assertEquals(activity.getString(R.string.gamehelper_not_available), dialogMessage());
        GoogleSignIn.lastSignedInAccount = new GoogleSignInAccount("player@example.com");
        UtilsForUnity.ShowLeaderboard("board");
        idle();
        assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().intent.getLongExtra("score", 0));
    }

    @Test
    public void signedInScoresReachTheBoardShownByTheLeaderboard() throws Exception {
        MyActivety activity = logInWith("player@example.com");
        UtilsForUnity.PostScore(50, "board");
        UtilsForUnity.PostScore(30, "board");
        UtilsForUnity.ShowLeaderboard("board");
        idle();
        IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, leaderboard.requestCode);
        assertEquals("board", leaderboard.intent.getStringExtra("leaderboard"));
        // Of 50 and 30, the board holds 50, the higher score rather than the latest one.
        assertEquals(50, leaderboard.intent.getLongExtra("score", 0));
    }
}
