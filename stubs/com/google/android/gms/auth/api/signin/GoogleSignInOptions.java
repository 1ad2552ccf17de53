/*
 * build() hands back the options it was given, whereas Google's builder makes a new object.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's options.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        private final GoogleSignInOptions options;

        public Builder(GoogleSignInOptions options) {
            this.options = options;
        }

        public GoogleSignInOptions build() {
            return options;
        }
    }
}
