// Stand-in for the Facebook SDK's LoginResult (com.facebook.android:facebook-login): Facebook can't be reached
// here; holds the token built from the host's answer to the login intent.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
