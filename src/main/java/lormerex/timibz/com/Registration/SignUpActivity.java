/*
 * Registers a user with email and password, or signs in through Google or Facebook. It makes sure
 * a Firestore document Users/<uid> exists and caches its profile fields in the default
 * SharedPreferences. Each path first calls generateUserName, which keeps querying random names
 * until one is free and then passes it to a callback. Email sign-up writes a new document, sends a
 * verification email, posts EventBusNewUserCreated and goes back. Social sign-in goes through
 * checkUserAlreadyExist: an existing document is cached and the user is sent to
 * CommunityStoriesChatActivity, while a missing one is created and the user is sent to
 * ReferCodeActivity.
 */
package lormerex.timibz.com.Registration;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code used to recognise the Google sign-in result in onActivityResult.
     */
    private static final int RC_SIGN_IN = 1005;
    private EditText editTextName;
    private EditText editTextEmail;
    private EditText editTextPassword;
    private EditText editTextReferCode;
    private NestedScrollView nestedScrollViewSignUp;
    private Button buttonSignUp;
    private GoogleSignInClient googleSignInClient;
    private FloatingActionButton fabGoogle;
    private FloatingActionButton fabFacebook;
    /**
     * Receives every activity result forwarded from onActivityResult and routes the Facebook login
     * result to the callback registered in registerCallback.
     */
    private CallbackManager facebookManager;
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firebaseFirestore;
    private SweetAlertDialog sweetAlertDialog;
    /**
     * One editor kept for the activity's lifetime; saveUserDataToPref writes most of its keys
     * through it.
     */
    private SharedPreferences.Editor editor;
    private ImageView imageViewBack;
    private SharedPreferences sharedPreferences;
    private TextView textViewTermsCondition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();
        editTextName = findViewById(R.id.editTextNameSignUp);
        editTextEmail = findViewById(R.id.editTextEmailSignUp);
        editTextPassword = findViewById(R.id.editTextPasswordSignUp);
        editTextReferCode = findViewById(R.id.editTextReferCodeSignUp);
        fabGoogle = findViewById(R.id.fabGoogleSignUp);
        fabFacebook = findViewById(R.id.fabFacebookSignUp);
        imageViewBack = findViewById(R.id.back);
        buttonSignUp = findViewById(R.id.buttonSignUp);
        nestedScrollViewSignUp = findViewById(R.id.nestedScrollViewSignUp);
        textViewTermsCondition = findViewById(R.id.textViewTermsSignUp);
        sweetAlertDialog = new SweetAlertDialog(this);
        sweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setTitleText("Please wait...");
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseFirestore = FirebaseFirestore.getInstance();
        // Requesting an ID token for the web client id is what lets firebaseAuthWithGoogle build a
        // Firebase credential from the account. requestEmail makes the email part of the sign-in.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        facebookManager = CallbackManager.Factory.create();
        buttonSignUp.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        fabFacebook.setOnClickListener(this);
        fabGoogle.setOnClickListener(this);
        textViewTermsCondition.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonSignUp:
                createUser();
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.fabFacebookSignUp:
                registerCallback();
                break;
            case R.id.fabGoogleSignUp:
                googleSignIn();
                break;
            case R.id.textViewTermsSignUp:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://app.example/privacy-policy/"));
                startActivity(intent);
                break;
        }
    }

    /**
     * Checks are made in order: name, email present, email format, then password. The first
     * failure shows a snackbar and stops without any network call.
     */
    private void createUser() {
        final String name = editTextName.getText().toString();
        final String email = editTextEmail.getText().toString();
        final String password = editTextPassword.getText().toString();
        editTextReferCode.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ValidUtils.showSnackBar(nestedScrollViewSignUp, "Please enter your name.");
        }
        else if (TextUtils.isEmpty(email)) {
            ValidUtils.showSnackBar(nestedScrollViewSignUp, "Please enter email address.");
        }
        else if (!ValidUtils.validateEmail(editTextEmail)) {
            ValidUtils.showSnackBar(nestedScrollViewSignUp, "Please enter a valid email address.");
        }
        else if (TextUtils.isEmpty(password)) {
            ValidUtils.showSnackBar(nestedScrollViewSignUp, "Please enter password.");
        }
        else {
            sweetAlertDialog.show();
            // On success Firebase Auth also signs the new account in, and the later
            // getCurrentUser().sendEmailVerification() call depends on that.
            firebaseAuth.createUserWithEmailAndPassword(email, password)
                    .addOnSuccessListener(this, new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(final AuthResult authResult) {
                            generateUserName(name, new OnUsernameGet() {
                                @Override
                                public void getUsername(String userName) {
                                    // Email accounts start with empty profile image URLs and the
                                    // "email" sign-up type, which later decides on the
                                    // verification branch in createUser.
                                    createUser(authResult.getUser().getUid(), email, name, userName, "", "", "email");
                                }
                            });
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            sweetAlertDialog.dismiss();
                            ValidUtils.showSnackBar(nestedScrollViewSignUp, e.getMessage());
                        }
                    });
        }
    }

    /**
     * Opens the Google account chooser; its result comes back through onActivityResult under
     * RC_SIGN_IN.
     */
    private void googleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getResult(ApiException.class) throws if the user cancelled or sign-in failed, and the
        // exception message is shown instead of continuing.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                ValidUtils.showSnackBar(nestedScrollViewSignUp, e.getMessage());
            }
        }
        // Every result is also passed to the Facebook CallbackManager, which acts only on its own
        // request codes, so the Facebook login result reaches registerCallback's callback.
        facebookManager.onActivityResult(requestCode, resultCode, data);
    }

    private void registerCallback() {
        LoginManager loginManager = LoginManager.getInstance();
        List<String> permissions = new ArrayList<>();
        permissions.add("email");
        permissions.add("public_profile");
        // Login starts before the callback is registered; this works because the result only
        // arrives later through onActivityResult. The email and public_profile permissions are
        // requested.
        loginManager.logInWithReadPermissions(this, permissions);
        loginManager.registerCallback(facebookManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                if (error != null) {
                    ValidUtils.showSnackBar(nestedScrollViewSignUp, error.getMessage());
                }
            }
        });
    }

    private FirebaseUser currentUser;
    private void handleFacebookAccessToken(AccessToken token) {
        sweetAlertDialog.show();
        // Exchanges the Facebook access token for a Firebase credential, so the Firebase uid
        // becomes the key of the Users document.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        firebaseAuth.signInWithCredential(credential).
                addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            currentUser = firebaseAuth.getCurrentUser();
                            // The values are held in one-element arrays because the anonymous
                            // callback can only capture final variables but still has to assign
                            // them.
                            final String[] facebookUserId = {""};
                            if (currentUser != null) {
                                final String[] profileImage = {""};
                                final String[] profileImageThumbnail = {""};
                                final String userId = currentUser.getUid();
                                String email = currentUser.getEmail();
                                final String name = currentUser.getDisplayName();
                                // A missing email is stored as an empty string.
                                final String finalEmail = email == null ? "" : email;
                                generateUserName(name, new OnUsernameGet() {
                                    @Override
                                    public void getUsername(String userName) {
                                        // The thumbnail is the Firebase photo URL as it is. The
                                        // full image is built from the uid of the Facebook
                                        // provider entry, asking for a picture 500 pixels high.
                                        // With no photo URL, both stay empty.
                                        if (currentUser.getPhotoUrl() != null) {
                                            profileImageThumbnail[0] = currentUser.getPhotoUrl().toString();
                                            for (UserInfo profile : currentUser.getProviderData()) {
                                                if (FacebookAuthProvider.PROVIDER_ID.equals(profile.getProviderId())) {
                                                    facebookUserId[0] = profile.getUid();
                                                    profileImage[0] = "https://graph.facebook.com/" + facebookUserId[0] + "/picture?height=500";
                                                }
                                            }
                                        }
                                        // The generated name is used only if no document exists
                                        // yet; a returning user keeps the name already stored.
                                        checkUserAlreadyExist(userId, finalEmail, name, userName, profileImage[0], profileImageThumbnail[0], "facebook");
                                    }
                                });
                            }
                        }
                        else {
                            if (task.getException() != null) {
                                ValidUtils.showSnackBar(nestedScrollViewSignUp, task.getException().getMessage());
                            }
                            sweetAlertDialog.dismiss();
                        }
                    }
                });
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        sweetAlertDialog.show();
        // Google sign-in passes only the ID token; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            currentUser = firebaseAuth.getCurrentUser();
                            if (currentUser != null) {
                                final String userId = currentUser.getUid();
                                final String email = currentUser.getEmail();
                                final String name = currentUser.getDisplayName();
                                final String[] profileUrl = new String[1];
                                final String[] profileThumbnailUrl = new String[1];
                                generateUserName(name, new OnUsernameGet() {
                                    @Override
                                    public void getUsername(String userName) {
                                        // The URLs are reset to empty on every run, so an account
                                        // without a photo stores empty strings rather than nulls.
                                        profileUrl[0] = "";
                                        profileThumbnailUrl[0] = "";
                                        if (currentUser.getPhotoUrl() != null) {
                                            profileUrl[0] = currentUser.getPhotoUrl().toString();
                                            // Ask for a larger version of the Google profile picture
                                            profileUrl[0] = profileUrl[0].replace("s96-c/photo.jpg", "s400-c/photo.jpg");
                                            profileThumbnailUrl[0] = currentUser.getPhotoUrl().toString();
                                        }
                                        // Unlike the Facebook path, the email is passed on without
                                        // replacing null with an empty string.
                                        checkUserAlreadyExist(userId, email, name, userName, profileUrl[0], profileThumbnailUrl[0],"google");
                                    }
                                });
                            }
                        }
                        else {
                            if (task.getException() != null) {
                                ValidUtils.showSnackBar(nestedScrollViewSignUp, task.getException().getMessage());
                            }
                            sweetAlertDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Reads Users/<uid> to tell a returning user from a new one. If the document exists it is read
     * a second time, mapped to User and cached with isNewUser false, which leads to the chat
     * screen. If it is missing, the new-user document is created. If the first read fails, the
     * error is shown and the dialog is closed.
     */
    private void checkUserAlreadyExist(final String userId, final String email, final String profileName, final String userName, final String profileImage, final String profileImageThumbnail, final String signUpType) {
        firebaseFirestore.document("Users/" + userId)
                .get()
                .addOnCompleteListener(this, new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                firebaseFirestore.document("Users/" + userId)
                                        .get()
                                        .addOnSuccessListener(SignUpActivity.this, new OnSuccessListener<DocumentSnapshot>() {
                                            @Override
                                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                if (documentSnapshot != null && documentSnapshot.exists()) {
                                                    // toObject maps the document fields onto User and
                                                    // can return null, which is checked on the next
                                                    // line.
                                                    User user = documentSnapshot.toObject(User.class);
                                                    if (user != null) {
                                                        // Passing isNewUser as false makes
                                                        // saveUserDataToPref open
                                                        // CommunityStoriesChatActivity on a cleared task
                                                        // instead of the referral screen.
                                                        saveUserDataToPref(user.getName(), user.getUserName(), user.getProfileImageThumbnail(), user.getProfileImage(), user.getSignUpType(), user.getEmail(), user.getDiamond(), user.getType(), user.getReaders(), user.getReadings(), user.getStories(), user.isNotificationEnabled(), user.getWebsite(), user.getBusinessEmail(), user.getTotalInvites(), user.getReferBy(), false);
                                                        sweetAlertDialog.dismiss();
                                                    }
                                                }
                                            }
                                        })
                                        .addOnFailureListener(SignUpActivity.this, new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                sweetAlertDialog.dismiss();
                                                ValidUtils.showSnackBar(nestedScrollViewSignUp, e.getMessage());
                                            }
                                        });
                            }
                            else {
                                createUser(userId, email, profileName, userName, profileImage, profileImageThumbnail, signUpType);
                            }
                        }
                        else {
                            sweetAlertDialog.dismiss();
                            ValidUtils.showSnackBar(nestedScrollViewSignUp, task.getException().getMessage());
                        }
                    }
                });
    }

    private void createUser(final String userId, final String email, final String profileName, final String userName, final String profileImage, final String profileImageThumbnail, final String signUpType) {
        // The new account starts with the literal defaults given here, including 2 diamonds and
        // type "user"; ReferCodeActivity's increments build on these.
        User user = new User(userId, profileName, email,
                profileImage, userName, profileImageThumbnail,
                signUpType,false,2,"user",0,0, 0, false, "", "", 0, "");
        // set() without merge writes the whole document, replacing anything already stored at
        // Users/<uid>.
        firebaseFirestore.document("Users/" + userId)
                .set(user)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Email sign-ups must verify first. This path stores is_new_user as
                            // true, notifies EventBus subscribers and goes back to the previous
                            // screen, instead of caching the profile or opening the referral
                            // screen.
                            if (signUpType.equalsIgnoreCase("email")) {
                                FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification()
                                        .addOnSuccessListener(SignUpActivity.this, new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                sweetAlertDialog.dismiss();
                                                sharedPreferences.edit().putBoolean("is_new_user", true).apply();
                                                EventBus.getDefault().post(new EventBusNewUserCreated());
                                                Toast.makeText(SignUpActivity.this, "Check your email to verify your account.", Toast.LENGTH_LONG).show();
                                                onBackPressed();
                                            }
                                        })
                                        .addOnFailureListener(SignUpActivity.this, new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                sweetAlertDialog.dismiss();
                                                ValidUtils.showSnackBar(nestedScrollViewSignUp, e.getMessage());
                                            }
                                        });
                            }
                            else {
                                sweetAlertDialog.dismiss();
                                // Social sign-ups cache the same defaults just written rather than
                                // reading the document back, and isNewUser true sends them to
                                // ReferCodeActivity.
                                saveUserDataToPref(profileName, userName, profileImageThumbnail, profileImage, signUpType, email, 2, "user",0 , 0, 0, false, "", "", 0, "", true);
                            }
                        }
                        else {
                            if (task.getException() != null) {
                                ValidUtils.showSnackBar(nestedScrollViewSignUp, task.getException().getMessage());
                                sweetAlertDialog.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * Picks a random name from the display name and searches for a user already holding it. If one
     * is found, the method calls itself again, which draws a new name and repeats the search. Only
     * a name with no match is passed to the callback. A failed query closes the dialog and never
     * calls the callback, so the sign-up stops there.
     */
    private void generateUserName(final String name, final OnUsernameGet onUsernameGet) {
        final String[] finalName = new String[1];
        finalName[0] = StringUtils.randomUserName(name);
        firebaseFirestore.collection("Users")
                .whereEqualTo("userName", finalName[0])
                .get()
                .addOnSuccessListener(this, new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // Retry with a new random name while the generated one is taken
                        if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                            finalName[0] = StringUtils.randomUserName(name);
                            generateUserName(name, onUsernameGet);
                        }
                        else {
                            onUsernameGet.getUsername(finalName[0]);
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        sweetAlertDialog.dismiss();
                        ValidUtils.showSnackBar(nestedScrollViewSignUp, e.getMessage());
                    }
                });
    }

    /**
     * Caches the profile under fixed keys in the default SharedPreferences, then navigates. A new
     * user gets ReferCodeActivity pushed on top of this screen. A returning user gets the chat
     * screen on a cleared task.
     */
    public void saveUserDataToPref(String profileName, String userName, String profileImageThumbnail, String profileImage, String signUpType, String email, int diamonds, String type, int readers, int readings, int stories, boolean notificationEnabled, String website, String businessEmail, int totalInvites, String referBy, boolean isNewUser) {
        editor.putString("profile_name", profileName).apply();
        editor.putString("user_name", userName).apply();
        editor.putString("profile_image_thumbnail", profileImageThumbnail).apply();
        editor.putString("profile_image", profileImage).apply();
        editor.putString("sign_up_type", signUpType).apply();
        editor.putString("email", email).apply();
        editor.putInt("diamonds", diamonds).apply();
        editor.putInt("readers", readers).apply();
        editor.putInt("readings", readings).apply();
        editor.putInt("stories", stories).apply();
        editor.putBoolean("is_notification_enabled", notificationEnabled).apply();
        // Only the boolean is kept: "admin" is stored as true and any other type, such as "user",
        // as false.
        editor.putBoolean("user_type", type.equals("admin")).apply();
        // These four keys each go through a fresh editor; each apply() saves in the background, so
        // navigation does not wait for the disk write.
        sharedPreferences.edit().putString("website", website).apply();
        sharedPreferences.edit().putString("business_email", businessEmail).apply();
        sharedPreferences.edit().putInt("total_invites", totalInvites).apply();
        sharedPreferences.edit().putString("refer_by", referBy).apply();

        if (isNewUser) {
            startActivity(new Intent(this, ReferCodeActivity.class));
        }
        else {
            Intent intent = new Intent(this, CommunityStoriesChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
