/*
 * Wraps Google Play Games sign-in and leaderboards for the Unity activity as a lazily created
 * singleton, which registers itself with the lifecycle dispatcher on its first getInstance call.
 * loginGameCenter first tries a silent sign-in. When the user has to act, it launches the
 * interactive sign-in intent with RC_SIGN_IN, and the result returns through onActivityResult,
 * which the activity forwards via the dispatcher. Posting scores and opening a leaderboard act
 * only when a last signed-in account is cached. Every call goes through
 * UnityPlayer.currentActivity, so that activity must already exist.
 */
package com.lorsavan.unityplugin;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.pps.game.brainmecrazy.R;
import com.unity3d.player.UnityPlayer;

public class GameCenterUtils implements LifeCycleListener{
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request codes tag the activities this class starts. onActivityResult acts only on
     * RC_SIGN_IN; results carrying RC_LEADERBOARD_UI pass through untouched.
     */
    private final int RC_SIGN_IN = 9000;
    private final int RC_LEADERBOARD_UI = 9001;

    private static GameCenterUtils instance = null;

    /**
     * Registration happens only when the instance is first created, so any first call also
     * subscribes it to forwarded activity results. There is no locking, so calls are expected from
     * one thread.
     */
    public static GameCenterUtils getInstance() {
        if (instance == null) {
            instance = new GameCenterUtils();
            LifeCycleEnventsDispatcher.getInstance().addListener(instance);
        }
        return instance;
    }

    private GameCenterUtils() {
        // DEFAULT_GAMES_SIGN_IN asks for the games scope that the Games and leaderboard clients
        // below need.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
        mGoogleSignInClient = GoogleSignIn.getClient(UnityPlayer.currentActivity, signInOptions);
    }

    /**
     * Counts as signed in whenever a cached account exists; the scopes that account was granted
     * are not checked.
     */
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity) != null;
    }

    //登录GAMECENTER
    public void loginGameCenter() {
        // With an account already cached, the method returns at once and the popup view is not set
        // again.
        if (!isSignedIn()) {
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(UnityPlayer.currentActivity,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                GoogleSignInAccount signedInAccount = task.getResult();
                                // Anchors Play Games popups to the activity's content view so they
                                // draw over the Unity surface.
                                Games.getGamesClient(UnityPlayer.currentActivity, signedInAccount)
                                        .setViewForPopups(UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content));
                            } else {
                                ApiException apiException = (ApiException) task.getException();
                                // SIGN_IN_REQUIRED means silent sign-in needs user interaction, so
                                // the interactive intent is launched. Its outcome arrives in
                                // onActivityResult under RC_SIGN_IN; any other status shows the
                                // failure dialog.
                                if (apiException.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_REQUIRED) {
                                    UnityPlayer.currentActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
                                } else {
                                    showTipsDialog(R.string.gamehelper_sign_in_failed);
                                }
                            }
                        }
                    });
        }
    }

    //POST成绩到GAMECENTER
    public void PostScore(int score, String leaderBoradId) {
        // When nobody is signed in, the score is dropped without a prompt. submitScore is
        // fire-and-forget, so no result is awaited.
        if (isSignedIn()) {
            Games.getLeaderboardsClient(
                UnityPlayer.currentActivity,
                GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity)
            ).submitScore(leaderBoradId, score);
        }
    }

    //打开GAMECENTER
    public void ShowLeaderboard(String leaderBoradId) {
        // The leaderboard intent is fetched asynchronously, and the leaderboard UI starts only
        // once that task succeeds.
        if (isSignedIn()) {
            Games.getLeaderboardsClient(
                UnityPlayer.currentActivity,
                GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity)
                ).getLeaderboardIntent(leaderBoradId)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            UnityPlayer.currentActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    });
        } else {
            // Unlike PostScore, a missing sign-in here tells the user through a dialog.
            showTipsDialog(R.string.gamehelper_not_available);
        }
    }

    /**
     * Modal dialog with the system alert title, the given message resource and an OK button with
     * no click handler, so OK only dismisses it.
     */
    private void showTipsDialog(int resId) {
        new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle(
                android.R.string.dialog_alert_title).setMessage(resId).setPositiveButton(
                android.R.string.ok, null).show();
    }

    /**
     * The lifecycle hooks are empty; only forwarded activity results matter to this class.
     */
    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {}

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RC_SIGN_IN is handled. Success is judged from the sign-in result decoded from data,
        // not from resultCode.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount signedInAccount = result.getSignInAccount();
                // Same popup setup as the successful silent path, so both sign-in routes end in
                // the same state.
                Games.getGamesClient(UnityPlayer.currentActivity, signedInAccount)
                        .setViewForPopups(UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content));
            } else {
                showTipsDialog(R.string.gamehelper_sign_in_failed);
            }
        }
    }
}
