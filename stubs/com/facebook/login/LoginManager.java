// Stand-in for the Facebook SDK's LoginManager (com.facebook.android:facebook-login): Facebook can't be reached
// here, so the login intent is answered by the host (a test) with the account.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final int REQUEST_CODE = 7001;

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The host answers with RESULT_OK and String extras "email", "displayName", "photoUrl", "facebookId". */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    /**
     * RESULT_OK with a "facebookId" gives onSuccess, with the identity in the token; RESULT_CANCELED gives
     * onCancel; any other answer gives onError.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String id = data == null ? null : data.getStringExtra("facebookId");
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode != Activity.RESULT_OK || id == null) {
                    callback.onError(new FacebookException("Facebook login returned no account."));
                } else {
                    Uri.Builder token = new Uri.Builder().scheme("standin").authority("facebook.com")
                            .appendQueryParameter("uid", id);
                    for (String[] extra : new String[][]{{"email", "email"}, {"displayName", "name"}, {"photoUrl", "photo"}}) {
                        if (data.getStringExtra(extra[0]) != null) {
                            token.appendQueryParameter(extra[1], data.getStringExtra(extra[0]));
                        }
                    }
                    callback.onSuccess(new LoginResult(new AccessToken(token.build().toString())));
                }
                return true;
            }
        });
    }
}
