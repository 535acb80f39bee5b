// Stand-in for Firebase Auth's UserInfo (com.google.firebase:firebase-auth): one sign-in provider of an account
// in the in-memory FirebaseAuth stand-in (the sign-in service can't be reached here).
package com.google.firebase.auth;

public interface UserInfo {

    String getProviderId();

    String getUid();
}
