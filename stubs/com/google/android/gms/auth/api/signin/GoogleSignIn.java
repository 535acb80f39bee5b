// Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms:play-services-auth): the sign-in service
// can't be reached here, so the account comes from the host's answer to the sign-in intent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Locale;

public final class GoogleSignIn {

    private static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    /**
     * Reads the account the host put on the result (extras "email", "displayName", "photoUrl"). No data or no
     * email is a cancelled sign-in: the Task fails with ApiException, status 12501. The id token carries the
     * identity for the Firebase Auth stand-in: "standin://google.com?uid=..&email=..&name=..&photo=..".
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        String name = data.getStringExtra("displayName");
        String photo = data.getStringExtra("photoUrl");
        String id = String.valueOf(email.toLowerCase(Locale.ROOT).hashCode() & 0x7fffffffL);
        Uri.Builder token = new Uri.Builder().scheme("standin").authority("google.com")
                .appendQueryParameter("uid", id).appendQueryParameter("email", email);
        if (name != null) {
            token.appendQueryParameter("name", name);
        }
        if (photo != null) {
            token.appendQueryParameter("photo", photo);
        }
        lastAccount = new GoogleSignInAccount(token.build().toString(), email);
        return Tasks.forResult(lastAccount);
    }
}
