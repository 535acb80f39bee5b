// Stand-in for Google Sign-In's GoogleSignInApi (com.google.android.gms:play-services-auth), reached through
// Auth.GoogleSignInApi (the sign-in service can't be reached here).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {

    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
