package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Stand-in for Google sign-in's status codes; SIGN_IN_REQUIRED comes from the real basement.
 */
public final class GoogleSignInStatusCodes extends CommonStatusCodes {
}
