package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

/**
 * Stand-in for Google sign-in's entry point, which needs Google Play services.
 */
public final class Auth {
    public static final class GoogleSignInApi {
        /**
         * The account picker's result succeeds with the picked account, which then stays signed
         * in; a result without one fails.
         */
        public static GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String email = data == null ? null : data.getStringExtra(GoogleSignInClient.EXTRA_ACCOUNT);
            if (email != null) {
                GoogleSignIn.lastSignedInAccount = new GoogleSignInAccount(email);
            }
            return new GoogleSignInResult(email == null ? null : GoogleSignIn.lastSignedInAccount);
        }
    }
}
