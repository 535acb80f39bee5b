/*
 * Lets the signed-in user change their display name. onCreate fills the field from the name cached
 * in default SharedPreferences under "profile_name" and wires the close and update controls to
 * onClick, which either leaves the screen or calls updateName. updateName checks the text locally
 * and writes it to the "name" field of the user's document in the Firestore "Users" collection.
 * The cached copy is refreshed, and an EventBusNameUpdated event posted, only after the server
 * accepts the write.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import lormerex.timibz.com.Models.eventbus.EventBusNameUpdated;
import lormerex.timibz.com.R;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.greenrobot.eventbus.EventBus;

public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Default preferences serve as a local cache of profile fields; they are read here to prefill
     * the form and written back after a successful update.
     */
    private SharedPreferences sharedPreferences;
    private EditText editTextName;
    private Button buttonUpdate;
    private ImageView imageViewClose;
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firebaseFirestore;
    private ProgressDialog progressDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The empty default leaves the field blank when no name has been cached yet.
        String name = sharedPreferences.getString("profile_name","");

        editTextName = findViewById(R.id.editTextNameEditProfile);
        buttonUpdate = findViewById(R.id.buttonUpdateName);
        imageViewClose = findViewById(R.id.back);

        // Set as not cancelable so the back key cannot dismiss it while the write runs; the
        // success and failure callbacks each dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Updating profile...");
        progressDialog.setCancelable(false);



        editTextName.setText(name);


        firebaseAuth = FirebaseAuth.getInstance();
        firebaseFirestore = FirebaseFirestore.getInstance();

        buttonUpdate.setOnClickListener(this);
        imageViewClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.buttonUpdateName:
                updateName();
                break;
        }

    }

    /**
     * Empty text is refused first, then anything shorter than three characters: "Al" (length 2)
     * gets the length message, "Ana" (length 3) goes to Firestore. The name is final because the
     * callbacks use it after this method returns.
     */
    private void updateName() {
        final String name = editTextName.getText().toString();
        if (!TextUtils.isEmpty(name)){

            if (name.length() >= 3){
                progressDialog.show();
                // update() changes only the "name" field and fails if the document does not exist.
                // The listeners are tied to this activity, so they are dropped once it stops.
                firebaseFirestore.collection("Users")
                        .document(firebaseAuth.getCurrentUser().getUid())
                        .update("name",name)
                        .addOnSuccessListener(this,
                                new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        progressDialog.dismiss();
                                        sharedPreferences.edit()
                                                .putString("profile_name",name).apply();
                                        EventBus.getDefault().post(new EventBusNameUpdated());
                                        Toast.makeText(EditProfileActivity.this,
                                                "Name updated successfully.",Toast.LENGTH_SHORT).show();
                                    }
                                }).addOnFailureListener(this,
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // On failure the cache is left untouched and the Firestore error
                                // message is shown as is.
                                progressDialog.dismiss();
                                Toast.makeText(EditProfileActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });


            }else{
                Toast.makeText(this,"Name must be more than 2 characters long.",Toast.LENGTH_SHORT).show();
            }



        }else{
            Toast.makeText(this,"Please enter name.",Toast.LENGTH_SHORT).show();
        }
    }
}
