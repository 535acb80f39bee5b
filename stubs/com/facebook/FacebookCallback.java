// Stand-in for the Facebook SDK's FacebookCallback (com.facebook.android:facebook-login): Facebook can't be
// reached here; the host's answer to the login intent ends in one of these.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
