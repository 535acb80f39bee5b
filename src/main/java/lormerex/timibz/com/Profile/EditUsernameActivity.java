/*
 * Edits one of three profile fields, chosen by the "type" intent extra: "Username", "Website", or,
 * for any other value, the business email. onCreate reads the gating values (diamonds, admin flag,
 * total invites) and the field's current value from default SharedPreferences. It also labels the
 * hint, title, button and progress dialog with the type text. onClick then sends Update to the
 * matching method. Each update writes to the signed-in user's document in the Firestore "Users"
 * collection and copies the value into preferences only after success. A username change must also
 * be unique and costs a diamond for non-admins, so its calls are chained: query, write name, write
 * diamond count.
 */
package lormerex.timibz.com.Profile;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import lormerex.timibz.com.Models.eventbus.EventBusNameUpdated;
import lormerex.timibz.com.Models.eventbus.EventBusRefreshStories;
import lormerex.timibz.com.R;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.greenrobot.eventbus.EventBus;

public class EditUsernameActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView imageViewBack;
    private TextView textViewTitle;
    private EditText editTextUsername;
    private SharedPreferences sharedPreferences;
    /**
     * Holds the intent extra as given; it is compared case-sensitively in onCreate and onClick,
     * and lower-cased only for the dialog title.
     */
    private String type;
    private ProgressDialog progressDialog;
    private Button buttonUpdate;
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firebaseFirestore;
    /**
     * Working copy of the diamond balance; the username callbacks change it and write it back to
     * preferences and Firestore.
     */
    private int diamonds;
    /**
     * Read from the boolean preference "user_type"; when true, the diamond and invite requirements
     * do not apply.
     */
    private boolean isAdminUser;
    /**
     * Website and business email can be set only when this is at least one, or for admins.
     */
    private int totalInvites;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_username);

        // Read before any other setup, because the labels and the prefilled value all depend on
        // it.
        type = getIntent().getStringExtra("type");

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        diamonds = sharedPreferences.getInt("diamonds",0);
        isAdminUser = sharedPreferences.getBoolean("user_type",false);
        totalInvites  = sharedPreferences.getInt("total_invites",0);

        // Admins start from zero here. The success path reloads their stored balance instead of
        // decrementing it, so their saved count is not reduced.
        if (isAdminUser)
            diamonds = 0;

        String currentValue;
        // The preference key that prefills the field follows the same three-way choice as onClick:
        // Username uses "user_name", Website uses "website", and anything else uses
        // "business_email".
        if (type.equals("Username")){
            currentValue = sharedPreferences.getString("user_name","");
        } else if (type.equals("Website")){
            currentValue = sharedPreferences.getString("website","");
        }else{
            currentValue = sharedPreferences.getString("business_email","");
        }

        editTextUsername = findViewById(R.id.editTextUsernameEditProfile);
        buttonUpdate = findViewById(R.id.buttonUpdateUsername);
        imageViewBack = findViewById(R.id.back);
        textViewTitle = findViewById(R.id.textViewEditUsername);

        // For example, type "Website" gives the hint "Website", the title "Edit Website", the
        // button "Update Website" and the dialog title "Updating website...".
        editTextUsername.setHint(type);
        textViewTitle.setText("Edit " + type);
        buttonUpdate.setText("Update " + type);


        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Updating " + type.toLowerCase() + "...");
        progressDialog.setCancelable(false);

        editTextUsername.setText(currentValue);

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseFirestore = FirebaseFirestore.getInstance();


        buttonUpdate.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.buttonUpdateUsername:
                // Uses the same branch order as onCreate, so the method called matches the value
                // shown in the field.
                if (type.equals("Username")){
                    updateUserName();
                }else if (type.equals("Website")){
                    updateWebsite();
                }else{
                    updateEmail();
                }
                break;
        }
    }

    /**
     * Empty text is checked first, then the diamond gate. A non-admin needs a positive balance:
     * with 1 diamond the update goes ahead, and with 0 the diamond message is shown without any
     * network call.
     */
    private void updateUserName() {

        final String userName = editTextUsername.getText().toString();
        if (!TextUtils.isEmpty(userName)){

            if (isAdminUser || (!isAdminUser && diamonds > 0)) {
                progressDialog.show();

                // The exact-match query finds any user already holding this userName, the current
                // user included, so resubmitting one's own name is reported as taken.
                firebaseFirestore.collection("Users")
                        .whereEqualTo("userName", userName)
                        .get()
                        .addOnSuccessListener(
                                EditUsernameActivity.this,
                                new OnSuccessListener<QuerySnapshot>() {
                                    @Override
                                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                        // Any non-empty result stops here: the dialog is dismissed
                                        // and nothing is written.
                                        if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                                            progressDialog.dismiss();
                                            Toast.makeText(EditUsernameActivity.this,
                                                    "This username already exists.", Toast.LENGTH_SHORT).show();
                                        } else {

                                            // Reached only when the name is free. The name is
                                            // written before the diamond is spent, so a failure
                                            // here leaves both the balance and the cache
                                            // unchanged.
                                            firebaseFirestore.collection("Users")
                                                    .document(firebaseAuth.getCurrentUser().getUid())
                                                    .update("userName", userName)
                                                    .addOnSuccessListener(EditUsernameActivity.this,
                                                            new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    // The new balance is saved locally before the server
                                                                    // confirms it. For example, a non-admin with 3
                                                                    // diamonds goes to 2, while an admin's value is
                                                                    // reloaded unchanged from preferences.
                                                                    diamonds = isAdminUser ? sharedPreferences.getInt("diamonds", 0) : diamonds - 1;
                                                                    sharedPreferences.edit().putInt("diamonds", diamonds).apply();

                                                                    // Writes the balance to the "diamond" field
                                                                    // (singular, unlike the preference key "diamonds").
                                                                    // The cache and EventBus subscribers get the new
                                                                    // username only after this write succeeds.
                                                                    firebaseFirestore.collection("Users")
                                                                            .document(firebaseAuth.getCurrentUser().getUid())
                                                                            .update("diamond", diamonds)
                                                                            .addOnSuccessListener(EditUsernameActivity.this,
                                                                                    new OnSuccessListener<Void>() {
                                                                                        @Override
                                                                                        public void onSuccess(Void aVoid) {
                                                                                            progressDialog.dismiss();
                                                                                            sharedPreferences.edit()
                                                                                                    .putString("user_name", userName).apply();
                                                                                            EventBus.getDefault().post(new EventBusNameUpdated());
                                                                                            // Unlike the website and email paths, a username
                                                                                            // change also posts EventBusRefreshStories.
                                                                                            EventBus.getDefault().post(new EventBusRefreshStories());
                                                                                            Toast.makeText(EditUsernameActivity.this,
                                                                                                    "Username updated successfully.", Toast.LENGTH_SHORT).show();

                                                                                        }
                                                                                    }).addOnFailureListener(EditUsernameActivity.this,
                                                                            new OnFailureListener() {
                                                                                @Override
                                                                                public void onFailure(@NonNull Exception e) {
                                                                                    progressDialog.dismiss();
                                                                                    // If the balance write fails, a non-admin's local
                                                                                    // decrement is undone (2 back to 3, say) and saved.
                                                                                    // The userName field written in the previous step
                                                                                    // stays as it is.
                                                                                    if (!isAdminUser)
                                                                                        diamonds = diamonds + 1;
                                                                                    sharedPreferences.edit().putInt("diamonds", diamonds).apply();
                                                                                    Toast.makeText(EditUsernameActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            });

                                                                }
                                                            }).addOnFailureListener(EditUsernameActivity.this,
                                                    new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            // When the name write fails, the diamonds and the
                                                            // cached name are left untouched.
                                                            progressDialog.dismiss();
                                                            Toast.makeText(EditUsernameActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });


                                        }
                                    }
                                }).addOnFailureListener(EditUsernameActivity.this,
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // A failed uniqueness query also ends the flow without
                                        // writing anything.
                                        progressDialog.dismiss();
                                        Toast.makeText(EditUsernameActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });

            }else{
                Toast.makeText(this,"You need at least one diamond to update your username.",Toast.LENGTH_SHORT).show();
            }



        }else{
            Toast.makeText(this,"Please enter username.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs a non-empty value and, unless the user is an admin, at least one invite; a non-admin
     * with totalInvites 0 gets the invite message. The text is sent as typed, with no format
     * check.
     */
    private void updateWebsite() {

        final String website = editTextUsername.getText().toString();
        if (!TextUtils.isEmpty(website)){

            if (totalInvites >= 1 || isAdminUser){
                progressDialog.show();
                // A single write to the "website" field; the "website" preference is updated only
                // on success.
                firebaseFirestore.collection("Users")
                        .document(firebaseAuth.getCurrentUser().getUid())
                        .update("website", website)
                        .addOnSuccessListener(this,
                                new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        progressDialog.dismiss();
                                        sharedPreferences.edit()
                                                .putString("website", website).apply();
                                        // Posts the same EventBusNameUpdated event as a name
                                        // change, so its subscribers are notified of website edits
                                        // too.
                                        EventBus.getDefault().post(new EventBusNameUpdated());
                                        Toast.makeText(EditUsernameActivity.this,
                                                "Website updated successfully.", Toast.LENGTH_SHORT).show();
                                    }
                                }).addOnFailureListener(this,
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                progressDialog.dismiss();
                                Toast.makeText(EditUsernameActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }else{
                Toast.makeText(this,"You need to send one invite to add website.",Toast.LENGTH_SHORT).show();
            }

        }else{
            Toast.makeText(this,"Please enter website link.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same gate and flow as updateWebsite, but it targets the Firestore field "businessEmail" and
     * the preference "business_email"; the email format is not checked.
     */
    private void updateEmail() {

        final String businessEmail = editTextUsername.getText().toString();
        if (!TextUtils.isEmpty(businessEmail)){

            if (totalInvites >= 1 || isAdminUser ) {
                progressDialog.show();
                firebaseFirestore.collection("Users")
                        .document(firebaseAuth.getCurrentUser().getUid())
                        .update("businessEmail", businessEmail)
                        .addOnSuccessListener(this,
                                new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        progressDialog.dismiss();
                                        sharedPreferences.edit()
                                                .putString("business_email", businessEmail).apply();
                                        EventBus.getDefault().post(new EventBusNameUpdated());
                                        Toast.makeText(EditUsernameActivity.this,
                                                "Email updated successfully.", Toast.LENGTH_SHORT).show();
                                    }
                                }).addOnFailureListener(this,
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                progressDialog.dismiss();
                                Toast.makeText(EditUsernameActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }else{
                Toast.makeText(this,"You need to send one invite to add email.",Toast.LENGTH_SHORT).show();
            }

        }else{
            Toast.makeText(this,"Please enter email.",Toast.LENGTH_SHORT).show();
        }
    }
}
