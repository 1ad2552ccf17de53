package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google sign-in, which needs Google Play services.
 */
public final class GoogleSignIn {
    /**
     * The account of the last successful sign-in, or null.
     */
    public static GoogleSignInAccount lastSignedInAccount;

    /**
     * The options are ignored here; Google's client builds its sign-in request from them.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }
}
