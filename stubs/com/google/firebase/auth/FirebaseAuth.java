// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): the sign-in service can't be reached here,
// so accounts live in memory for the life of the process. Results come back as real Tasks, completed on the
// main looper as the service does.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    // key: providerId + ":" + provider uid
    private final Map<String, FirebaseUser> usersByProvider = new HashMap<>();
    private FirebaseUser currentUser;
    /** Stand-in only, set by a run: verification mails can't be sent, as when the service can't be reached. */
    boolean mailRefused;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        return complete(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    throw new FirebaseAuthException("The email address is malformed.");
                }
                if (password == null || password.length() < 6) {
                    throw new FirebaseAuthException("The password is too short: it needs at least 6 characters.");
                }
                if (usersByEmail.containsKey(key(email))) {
                    throw new FirebaseAuthException("An account with this email address already exists.");
                }
                FirebaseUser user = new FirebaseUser(newUid(), key(email), null, null);
                user.password = password;
                user.addProvider("password", key(email));
                usersByEmail.put(key(email), user);
                return signIn(user);
            }
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return complete(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                FirebaseUser user = email == null ? null : usersByEmail.get(key(email));
                if (user == null) {
                    throw new FirebaseAuthException("No account exists for this email address.");
                }
                if (user.password == null || !user.password.equals(password)) {
                    throw new FirebaseAuthException("The password is wrong for this account.");
                }
                return signIn(user);
            }
        });
    }

    /**
     * The credential's token is the one the Google / Facebook stand-ins hand out:
     * "standin://<providerId>?uid=..&email=..&name=..&photo=..". The provider's user is found by its uid, else by
     * its email (the provider is then linked to that account), else made here. A Google sign-in marks the email
     * verified; a Facebook one leaves it as it was.
     */
    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        return complete(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                Uri token = credential == null || credential.token == null ? null : Uri.parse(credential.token);
                String providerUid = token == null ? null : token.getQueryParameter("uid");
                if (providerUid == null || !"standin".equals(token.getScheme()) || !credential.getProvider().equals(token.getAuthority())) {
                    throw new FirebaseAuthException("The sign-in credential can't be read.");
                }
                String email = token.getQueryParameter("email");
                String photo = token.getQueryParameter("photo");
                String providerKey = credential.getProvider() + ":" + providerUid;
                FirebaseUser user = usersByProvider.get(providerKey);
                if (user == null && email != null) {
                    user = usersByEmail.get(key(email));
                }
                if (user == null) {
                    user = new FirebaseUser(newUid(), email == null ? null : key(email), token.getQueryParameter("name"),
                            photo == null ? null : Uri.parse(photo));
                    if (email != null) {
                        usersByEmail.put(key(email), user);
                    }
                }
                if (!usersByProvider.containsKey(providerKey)) {
                    user.addProvider(credential.getProvider(), providerUid);
                    usersByProvider.put(providerKey, user);
                }
                if (GoogleAuthProvider.PROVIDER_ID.equals(credential.getProvider())) {
                    user.emailVerified = true;
                }
                return signIn(user);
            }
        });
    }

    public Task<Void> sendPasswordResetEmail(final String email) {
        return complete(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (email == null || !usersByEmail.containsKey(key(email))) {
                    throw new FirebaseAuthException("No account exists for this email address.");
                }
                return null;
            }
        });
    }

    /**
     * Stand-in only: acts as the person who opens the verification link mailed to this address. Marks the
     * account's email verified and returns true only if a verification mail was sent to it.
     */
    public boolean openVerificationLink(String email) {
        FirebaseUser user = email == null ? null : usersByEmail.get(key(email));
        if (user == null || !user.verificationSent) {
            return false;
        }
        user.emailVerified = true;
        return true;
    }

    private AuthResult signIn(FirebaseUser user) {
        currentUser = user;
        return new AuthResult(user);
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }

    /** Runs the work on the main looper and completes the returned Task with its result or exception. */
    static <T> Task<T> complete(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(work.call());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }
}
