// Stand-in for the Facebook SDK's CallbackManager (com.facebook.android:facebook-login): Facebook can't be reached
// here, so the login activity's result (answered by the host) is routed from onActivityResult to the callback.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
