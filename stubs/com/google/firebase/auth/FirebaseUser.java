// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase:firebase-auth): an account of the in-memory
// FirebaseAuth stand-in (the sign-in service can't be reached here).
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    private final List<UserInfo> providerData = new ArrayList<>();
    String password;
    boolean emailVerified;
    boolean verificationSent;

    FirebaseUser(String uid, String email, String displayName, Uri photoUrl) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Holds only the linked sign-in providers. Firebase Auth's own list also has an entry with
     * provider id "firebase" for the account itself.
     */
    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** Records that the mail went out; FirebaseAuth.openVerificationLink then acts as the user opening it. */
    public Task<Void> sendEmailVerification() {
        return FirebaseAuth.complete(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (FirebaseAuth.getInstance().mailRefused) {
                    throw new FirebaseAuthException("Could not send the verification mail.");
                }
                verificationSent = true;
                return null;
            }
        });
    }

    void addProvider(final String providerId, final String providerUid) {
        providerData.add(new UserInfo() {
            @Override
            public String getProviderId() {
                return providerId;
            }

            @Override
            public String getUid() {
                return providerUid;
            }
        });
    }
}
