// Stand-in for the Facebook SDK's AccessToken (com.facebook.android:facebook-login): Facebook can't be reached
// here, so the token is "standin://facebook.com?uid=..&email=..&name=..&photo=..", which the Firebase Auth
// stand-in reads to sign the same person in.
package com.facebook;

public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
