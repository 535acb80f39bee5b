/*
 * Sign-in screen offering email/password, Google and Facebook login through Firebase
 * Authentication, with profiles kept in the Firestore Users collection keyed by uid. Email login
 * needs a verified address and an existing profile document. The Google and Facebook paths each
 * turn a provider token into a Firebase credential. generateUserName then picks a username not yet
 * taken, and checkUserAlreadyExist either loads the stored profile or has createUser write a new
 * one with defaults. Every successful path ends in saveUserDataToPref, which copies the profile
 * into default SharedPreferences and opens the next screen, while one progress dialog spans each
 * async chain.
 */
package lormerex.timibz.com.Registration;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import lormerex.timibz.com.CommunityStories.CommunityStoriesChatActivity;
import lormerex.timibz.com.Endpoints.OnUsernameGet;
import lormerex.timibz.com.Models.User;
import lormerex.timibz.com.Models.eventbus.EventBusNewUserCreated;
import lormerex.timibz.com.R;
import lormerex.timibz.com.Utils.StringUtils;
import lormerex.timibz.com.Utils.ValidUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code that marks the Google sign-in result in onActivityResult. Any other code skips
     * that branch and only reaches the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 1004;
    private EditText editTextEmail, editTextPassword;
    private Button buttonLogin;
    private FloatingActionButton fabFacebook, fabGoogle;
    private TextView textViewForgotPassword;
    private TextView textViewSignUp;
    private TextView textViewSignUpNow;
    private TextView textViewSkip;
    private NestedScrollView constraintLayoutLogin;
    private SweetAlertDialog sweetAlertDialog;
    private FirebaseAuth firebaseAuth;
    private FirebaseUser currentUser;
    private FirebaseFirestore firebaseFirestore;
    private GoogleSignInClient googleSignInClient;
    private CallbackManager facebookManager;
    private SharedPreferences sharedPreferences;
    /**
     * Starts from the stored is_new_user flag and turns true when a new-user event arrives on the
     * bus. saveUserDataToPref reads it to send email sign-ins to the refer-code screen.
     */
    private boolean isNewUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registration lets eventBusNewUserCreated receive posts while this activity lives.
        // onDestroy unregisters, so the bus drops its reference when the screen is destroyed.
        EventBus.getDefault().register(this);
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseFirestore = FirebaseFirestore.getInstance();
        // requestIdToken with the web client id makes the account carry an ID token, which
        // firebaseAuthWithGoogle needs to build the Firebase credential.
        googleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build());
        facebookManager = CallbackManager.Factory.create();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        isNewUser = sharedPreferences.getBoolean("is_new_user", false);
        // is_login_shown is recorded as soon as this screen is created, whether or not the user
        // goes on to sign in.
        sharedPreferences.edit().putBoolean("is_login_shown", true).apply();
        editTextEmail = findViewById(R.id.editTextEmailLogin);
        editTextPassword = findViewById(R.id.editTextPasswordLogin);
        buttonLogin = findViewById(R.id.buttonLogin);
        fabGoogle = findViewById(R.id.fabGoogleLogin);
        fabFacebook = findViewById(R.id.fabFacebookLogin);
        textViewForgotPassword = findViewById(R.id.textViewForgotPassword);
        textViewSignUp = findViewById(R.id.textViewDontHaveAccountLogin);
        textViewSignUpNow = findViewById(R.id.textViewSignUpNow);
        constraintLayoutLogin = findViewById(R.id.constraintLayoutLogin);
        textViewSkip = findViewById(R.id.textViewSkip);
        sweetAlertDialog = new SweetAlertDialog(this);
        sweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setTitleText("Please wait...");
        buttonLogin.setOnClickListener(this);
        fabFacebook.setOnClickListener(this);
        fabGoogle.setOnClickListener(this);
        textViewSignUp.setOnClickListener(this);
        textViewForgotPassword.setOnClickListener(this);
        textViewSignUpNow.setOnClickListener(this);
        textViewSkip.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonLogin:
                loginUser();
                break;
            case R.id.fabFacebookLogin:
                registerCallback();
                break;
            case R.id.fabGoogleLogin:
                googleSignIn();
                break;
            case R.id.textViewDontHaveAccountLogin:
            case R.id.textViewSignUpNow:
                startActivity(new Intent(this, SignUpActivity.class));
                break;
            case R.id.textViewForgotPassword:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
            case R.id.textViewSkip:
                // Skip only leaves this screen; no sign-in data is written.
                onBackPressed();
                break;
        }
    }

    private void googleSignIn() {
        startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getResult(ApiException.class) rethrows a failed or cancelled Google sign-in as
        // ApiException. Its message is shown instead of starting Firebase sign-in.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                ValidUtils.showSnackBar(constraintLayoutLogin, e.getMessage());
            }
        }
        // Every result is forwarded, Google's included, so the Facebook SDK can deliver its own
        // login result to the callback set in registerCallback.
        facebookManager.onActivityResult(requestCode, resultCode, data);
    }

    private void registerCallback() {
        LoginManager manager = LoginManager.getInstance();
        List<String> permissionNeeds = new ArrayList<>();
        permissionNeeds.add("email");
        permissionNeeds.add("public_profile");
        // The login result reaches the callback only after onActivityResult forwards it, so
        // registering the callback after starting the login still catches it.
        manager.logInWithReadPermissions(this, permissionNeeds);
        manager.registerCallback(facebookManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            // Nothing is shown on cancel, and the progress dialog has not been opened yet at this
            // point, so nothing needs closing.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                if (error != null) {
                    ValidUtils.showSnackBar(constraintLayoutLogin, error.getMessage());
                }
            }
        });
    }

    private void handleFacebookAccessToken(AccessToken token) {
        sweetAlertDialog.show();
        final AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // A one-element array lets the anonymous callback below assign the
                            // Facebook user id from inside it.
                            final String[] facebookUserId = {""};
                            // Kept in the field because the username callback reads it later for
                            // the photo URL and provider data.
                            currentUser = firebaseAuth.getCurrentUser();
                            if (currentUser != null) {
                                final String userId = currentUser.getUid();
                                String email = currentUser.getEmail();
                                final String name = currentUser.getDisplayName();
                                // A Facebook account may have no email, so null becomes an empty
                                // string before it goes into the profile.
                                if (email == null)
                                    email = "";
                                final String finalEmail = email;
                                // Profile lookup and creation go ahead only when the Firebase user
                                // has a display name.
                                if (name != null) {
                                    generateUserName(name, new OnUsernameGet() {
                                        @Override
                                        public void getUsername(String username) {
                                            String profileImage = "";
                                            String profileImageThumbnail = "";
                                            // With a photo URL, the Firebase URL becomes the
                                            // thumbnail. The full-size image comes from the Graph
                                            // picture endpoint, built with the Facebook-specific
                                            // uid from the provider data and a height of 500.
                                            // Without a photo URL both stay empty.
                                            if (currentUser.getPhotoUrl() != null) {
                                                profileImageThumbnail = currentUser.getPhotoUrl().toString();
                                                for (UserInfo profile : currentUser.getProviderData()) {
                                                    // Id of the provider (ex: google.com)
                                                    String providerId = profile.getProviderId();
                                                    // UID specific to the provider
                                                    if ("facebook.com".equals(providerId)) {
                                                        facebookUserId[0] = profile.getUid();
                                                        profileImage = "https://graph.facebook.com/" + facebookUserId[0] + "/picture?height=500";
                                                    }
                                                }
                                            }
                                            checkUserAlreadyExist(userId, finalEmail, name, username, profileImage, profileImageThumbnail, "facebook");
                                        }
                                    });
                                }
                            }
                        } else {
                            // On failure the dialog closes here; on success it stays open until
                            // the profile chain ends.
                            if (task.getException() != null) {
                                ValidUtils.showSnackBar(constraintLayoutLogin, task.getException().getMessage());
                            }
                            sweetAlertDialog.dismiss();
                        }
                    }
                });
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        sweetAlertDialog.show();
        // The Google credential is built from the ID token alone; the access-token argument is
        // null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            currentUser = firebaseAuth.getCurrentUser();
                            if (currentUser != null) {
                                final String userId = currentUser.getUid();
                                final String email = currentUser.getEmail();
                                final String name = currentUser.getDisplayName();
                                generateUserName(name, new OnUsernameGet() {
                                    @Override
                                    public void getUsername(String username) {
                                        String profileImage = "";
                                        String profileImageThumbnail = "";
                                        if (currentUser.getPhotoUrl() != null) {
                                            profileImage = currentUser.getPhotoUrl().toString();
                                            // Turns a URL ending in s96-c/photo.jpg into one
                                            // ending in s400-c/photo.jpg for the full image, while
                                            // the thumbnail keeps the original. A URL without that
                                            // suffix is left as is, so both values match.
                                            profileImage = profileImage.replace("s96-c/photo.jpg", "s400-c/photo.jpg");
                                            profileImageThumbnail = currentUser.getPhotoUrl().toString();
                                        }
                                        checkUserAlreadyExist(userId, email, name, username, profileImage, profileImageThumbnail, "google");
                                    }
                                });
                            }
                        } else {
                            if (task.getException() != null) {
                                ValidUtils.showSnackBar(constraintLayoutLogin, task.getException().getMessage());
                            }
                            sweetAlertDialog.dismiss();
                        }
                    }
                });
    }


    private void loginUser() {
        String email = editTextEmail.getText().toString();
        String password = editTextPassword.getText().toString();
        // The checks run in order and stop at the first that fails: empty email, malformed email,
        // empty password. Only when all pass is the dialog shown and Firebase called.
        if (TextUtils.isEmpty(email)) {
            ValidUtils.showSnackBar(constraintLayoutLogin, "Please enter your email address.");
        } else if (!ValidUtils.validateEmail(editTextEmail)) {
            ValidUtils.showSnackBar(constraintLayoutLogin, "Entered email address is not valid.");
        } else if (TextUtils.isEmpty(password)) {
            ValidUtils.showSnackBar(constraintLayoutLogin, "Please enter your password.");
        } else {
            sweetAlertDialog.show();
            firebaseAuth.signInWithEmailAndPassword(email, password)
                    .addOnSuccessListener(this, new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            currentUser = authResult.getUser();
                            // Firebase accepting the password is not enough; an unverified address
                            // gets a message and no profile is loaded.
                            if (currentUser.isEmailVerified()) {
                                firebaseFirestore.collection("Users")
                                        .document(currentUser.getUid()).get()
                                        .addOnSuccessListener(LoginActivity.this, new OnSuccessListener<DocumentSnapshot>() {
                                            @Override
                                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                if (documentSnapshot != null) {
                                                    if (documentSnapshot.exists()) {
                                                        // The profile comes from Users/<uid>. The sign-up
                                                        // type is fixed to email and the typed email is
                                                        // stored, and isFirstLogin is false, so the next
                                                        // screen depends on isNewUser.
                                                        User user = documentSnapshot.toObject(User.class);
                                                        if (user != null) {
                                                            saveUserDataToPref(user.getName(), user.getUserName(), user.getProfileImageThumbnail(), user.getProfileImage(), "email", email,
                                                                    user.getDiamond(), user.getType(), user.getReaders(), user.getReadings(), user.getStories(),
                                                                    user.isNotificationEnabled(), user.getWebsite(), user.getBusinessEmail(), user.getTotalInvites(), user.getReferBy(), false);
                                                        }
                                                        sweetAlertDialog.dismiss();
                                                    } else {
                                                        sweetAlertDialog.dismiss();
                                                        // Authentication worked but no profile document
                                                        // exists, so the user stays on this screen with a
                                                        // message.
                                                        ValidUtils.showSnackBar(constraintLayoutLogin, "No profile was found for this account.");
                                                    }
                                                }
                                            }
                                        })
                                        .addOnFailureListener(LoginActivity.this, new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                sweetAlertDialog.dismiss();
                                                ValidUtils.showSnackBar(constraintLayoutLogin, e.getMessage());
                                            }
                                        });
                            } else {
                                sweetAlertDialog.dismiss();
                                ValidUtils.showSnackBar(constraintLayoutLogin, "Your email is not verified yet. Please verify your email address first.");
                            }
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            sweetAlertDialog.dismiss();
                            ValidUtils.showSnackBar(constraintLayoutLogin, e.getMessage());
                        }
                    });
        }
    }

    private void startCommunityStoriesActivity() {
        Intent intent = new Intent(this, CommunityStoriesChatActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back on the
        // stories screen does not come back to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Makes a candidate with StringUtils.randomUserName and queries Users for the same userName.
     * On a match it calls itself again, which makes a fresh candidate, and this repeats until a
     * query finds no documents. Only then does the callback get the name. For example, if the
     * first candidate is taken and the second is free, two queries run and the second candidate is
     * delivered. A failed query closes the dialog and the callback is never called.
     */
    private void generateUserName(final String name, final OnUsernameGet onUsernameGet) {
        final String[] randomName = {StringUtils.randomUserName(name)};
        firebaseFirestore.collection("Users")
                .whereEqualTo("userName", randomName[0])
                .get()
                .addOnSuccessListener(this, new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                            randomName[0] = StringUtils.randomUserName(name);
                            generateUserName(name, onUsernameGet);
                        } else {
                            onUsernameGet.getUsername(randomName[0]);
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        sweetAlertDialog.dismiss();
                        ValidUtils.showSnackBar(constraintLayoutLogin, e.getMessage());
                    }
                });
    }

    /**
     * Reads Users/<uid>. An existing document is copied to preferences with its own stored sign-up
     * type and email rather than the provider's. A missing one goes to createUser with the
     * provider data and the generated username, so that username is used only for new profiles.
     */
    private void checkUserAlreadyExist(final String userId, final String email, final String name, final String userName, final String profileImage,
                                       final String profileImageThumbnail, final String signUpType) {
        firebaseFirestore.document("Users/" + userId)
                .get()
                .addOnCompleteListener(this, new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                if (task.getResult() != null) {
                                    if (task.getResult().exists()) {
                                        User user = task.getResult().toObject(User.class);
                                        if (user != null) {
                                            saveUserDataToPref(user.getName(), user.getUserName(), user.getProfileImageThumbnail(),
                                                    user.getProfileImage(), user.getSignUpType(), user.getEmail(),
                                                    user.getDiamond(), user.getType(), user.getReaders(), user.getReadings(), user.getStories(),
                                                    user.isNotificationEnabled(), user.getWebsite(), user.getBusinessEmail(), user.getTotalInvites(), user.getReferBy(), false);
                                            sweetAlertDialog.dismiss();
                                        }
                                    }
                                }
                            } else {
                                createUser(userId, email, name, userName, profileImage, profileImageThumbnail, signUpType);
                            }
                        } else {
                            // A failed read closes the dialog and shows the error, leaving the
                            // user on this screen.
                            sweetAlertDialog.dismiss();
                            ValidUtils.showSnackBar(constraintLayoutLogin, task.getException().getMessage());
                        }
                    }
                });
    }

    private void createUser(final String userId, final String email, final String profileName, final String userName,
                            final String profileImage, final String profileImageThumbnail, final String signUpType) {
        // New profiles start with the defaults passed here. The saveUserDataToPref call below is
        // given 2 diamonds, type "user", zero counters and notifications off directly rather than
        // reading them back, so keeping both in step keeps the local copy equal to the stored
        // profile.
        User user = new User(userId, profileName, email, profileImage, userName, profileImageThumbnail, signUpType, false, 2, "user",
                0, 0, 0, false, "", "", 0, "");
        firebaseFirestore.document("Users/" + userId).set(user)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // isFirstLogin true sends a newly created Google or Facebook profile
                            // to ReferCodeActivity.
                            saveUserDataToPref(profileName, userName, profileImageThumbnail, profileImage, signUpType, email,
                                    2, "user", 0, 0, 0, false, "", "", 0, "", true);
                            sweetAlertDialog.dismiss();
                        } else {
                            if (task.getException() != null) {
                                ValidUtils.showSnackBar(constraintLayoutLogin, task.getException().getMessage());
                                sweetAlertDialog.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * Delivered on the main thread when an EventBusNewUserCreated is posted while this activity is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusNewUserCreated(EventBusNewUserCreated eventBusNewUserCreated) {
        isNewUser = true;
    }

    /**
     * Writes each field under its own key with a separate edit and apply, then picks the next
     * screen.
     */
    public void saveUserDataToPref(String name, String userName, String profileImageThumbnail, String profileImage,
                                   String signUpType, String email, int diamonds, String type,
                                   int readers, int readings, int stories, boolean isNotificationEnabled,
                                   String website, String businessEmail, int totalInvitesSent, String referByCode, boolean isFirstLogin) {
        sharedPreferences.edit().putString("profile_name", name).apply();
        sharedPreferences.edit().putString("user_name", userName).apply();
        sharedPreferences.edit().putString("profile_image_thumbnail", profileImageThumbnail).apply();
        sharedPreferences.edit().putString("profile_image", profileImage).apply();
        sharedPreferences.edit().putString("sign_up_type", signUpType).apply();
        sharedPreferences.edit().putString("email", email).apply();
        sharedPreferences.edit().putInt("diamonds", diamonds).apply();
        sharedPreferences.edit().putInt("readers", readers).apply();
        sharedPreferences.edit().putInt("readings", readings).apply();
        sharedPreferences.edit().putInt("stories", stories).apply();
        sharedPreferences.edit().putBoolean("is_notification_enabled", isNotificationEnabled).apply();
        // Only the type "admin" stores true under user_type; any other type, "user" included,
        // stores false.
        sharedPreferences.edit().putBoolean("user_type", (type.equals("admin")) ? true : false).apply();
        sharedPreferences.edit().putString("website", website).apply();
        sharedPreferences.edit().putString("business_email", businessEmail).apply();
        sharedPreferences.edit().putInt("total_invites", totalInvitesSent).apply();
        sharedPreferences.edit().putString("refer_by", referByCode).apply();
        // A just-created profile always goes to ReferCodeActivity. An existing profile goes there
        // only for email sign-in while isNewUser is set, and to the community stories screen
        // otherwise. For example, a returning Google user with isNewUser true still goes to
        // stories, because the sign-up type is google.
        if (isFirstLogin) {
            startActivity(new Intent(this, ReferCodeActivity.class));
        } else {
            if (signUpType.equals("email") && isNewUser) {
                startActivity(new Intent(this, ReferCodeActivity.class));
            } else {
                startCommunityStoriesActivity();
            }
        }
    }
}
