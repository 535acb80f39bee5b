// Stand-in for Google Sign-In's GoogleSignInOptions (com.google.android.gms:play-services-auth): the sign-in
// service can't be reached here, so the host answers the sign-in intent (see GoogleSignInClient).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null, false);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true, null, false);

    final boolean games;
    final String serverClientId;
    final boolean requestEmail;

    private GoogleSignInOptions(boolean games, String serverClientId, boolean requestEmail) {
        this.games = games;
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
    }

    public static final class Builder {

        private final boolean games;
        private String serverClientId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            games = options.games;
            serverClientId = options.serverClientId;
            requestEmail = options.requestEmail;
        }

        /**
         * Stores the id with no check, unlike Play services, which rejects an empty id and a
         * second id that differs from one already set.
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(games, serverClientId, requestEmail);
        }
    }
}
