// Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms:play-services-auth): the account the
// host answered the sign-in intent with (the sign-in service can't be reached here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String idToken;
    private final String email;

    GoogleSignInAccount(String idToken, String email) {
        this.idToken = idToken;
        this.email = email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }
}
