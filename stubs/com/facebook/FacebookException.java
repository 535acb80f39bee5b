// Stand-in for the Facebook SDK's FacebookException (com.facebook.android:facebook-login): Facebook can't be
// reached here; raised when the host's answer to the login intent carries no account.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
