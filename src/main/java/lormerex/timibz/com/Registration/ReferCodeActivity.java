/*
 * Lets a newly registered user enter another user's refer code, or skip that step, before going to
 * the community stories screen. A click on the submit button runs checkReferCode, which searches
 * the Users collection for a document whose userName equals "@" plus the typed text. If a match
 * exists and it is not the signed-in user, one Firestore batch credits both accounts. Both the
 * skip path and a committed referral write is_new_user as false and open
 * CommunityStoriesChatActivity on a cleared task. The progress dialog is shown before the lookup
 * and dismissed by each callback that ends it.
 */
package lormerex.timibz.com.Registration;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import lormerex.timibz.com.CommunityStories.CommunityStoriesChatActivity;
import lormerex.timibz.com.R;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The activity handles clicks for both of its buttons itself and tells them apart by view id in
 * onClick.
 */
public class ReferCodeActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText editTextReferCode;
    private Button buttonReferCode;
    private TextView textViewSkip;
    /**
     * A single progress dialog is reused for every lookup; it is not cancelable, so the user
     * cannot close it while a request is running.
     */
    private SweetAlertDialog sweetAlertDialog;
    private FirebaseFirestore firebaseFirestore;
    private FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_code);
        editTextReferCode =  findViewById(R.id.editTextReferCode);
        buttonReferCode =  findViewById(R.id.buttonReferCode);
        textViewSkip =  findViewById(R.id.textViewSkipReferCode);
        // The dialog is configured once here as a progress spinner and only shown or dismissed
        // later.
        sweetAlertDialog = new SweetAlertDialog(this);
        sweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setTitleText("Please wait...");
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseFirestore = FirebaseFirestore.getInstance();
        buttonReferCode.setOnClickListener(this);
        textViewSkip.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonReferCode:
                checkReferCode();
                break;
            case R.id.textViewSkipReferCode:
                // Writes the same is_new_user value that a committed referral writes, so skipping
                // and referring leave the preference in the same state.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_new_user", false).apply();
                Intent intent = new Intent(this, CommunityStoriesChatActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back from the chat
                // screen cannot return here or to sign-up.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }

    private void checkReferCode() {
        String referCode = editTextReferCode.getText().toString();
        // Empty input only shows a toast and makes no network call.
        if (!TextUtils.isEmpty(referCode)) {
            // Refer codes are user names without the leading "@"
            final String finalReferCode = "@" + referCode;
            sweetAlertDialog.show();
            firebaseFirestore.collection("Users")
                    .whereEqualTo("userName", finalReferCode)
                    .get()
                    .addOnSuccessListener(this, new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(final QuerySnapshot queryDocumentSnapshots) {
                            // Three checks must pass: the query returned something, at least one
                            // document matched, and the first match's userId differs from the
                            // signed-in uid, so users cannot refer themselves. If several
                            // documents share the name, only the first is used. The signed-in user
                            // is read without a null check.
                            if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0
                                    && !firebaseAuth.getCurrentUser().getUid().equals(queryDocumentSnapshots.getDocuments().get(0).getString("userId"))) {
                                // Both accounts are credited in one batch, so a failure grants neither bonus
                                WriteBatch batch = firebaseFirestore.batch();
                                // The referred user stores the full "@name" code in referBy and
                                // gains 6 diamonds; a user created by SignUpActivity with 2
                                // diamonds ends at 8.
                                batch.update(firebaseFirestore.collection("Users").document(firebaseAuth.getCurrentUser().getUid()),
                                        "referBy", finalReferCode, "diamond", FieldValue.increment(6L));
                                // The referrer gains one invite and 2 diamonds.
                                // FieldValue.increment is applied on the server, so two referrals
                                // committed at once both count.
                                batch.update(firebaseFirestore.collection("Users").document(queryDocumentSnapshots.getDocuments().get(0).getString("userId")),
                                        "totalInvites", FieldValue.increment(1L), "diamond", FieldValue.increment(2L));
                                // Navigation happens only after the batch commits; on failure the
                                // user stays on this screen and can try again.
                                batch.commit()
                                        .addOnSuccessListener(ReferCodeActivity.this, new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                sweetAlertDialog.dismiss();
                                                PreferenceManager.getDefaultSharedPreferences(ReferCodeActivity.this).edit().putBoolean("is_new_user", false).apply();
                                                Intent intent = new Intent(ReferCodeActivity.this, CommunityStoriesChatActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                            }
                                        }).addOnFailureListener(ReferCodeActivity.this, new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                sweetAlertDialog.dismiss();
                                                Toast.makeText(ReferCodeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }
                            else {
                                // A code with no match and the user's own code give the same
                                // message.
                                sweetAlertDialog.dismiss();
                                Toast.makeText(ReferCodeActivity.this, "Invalid refer code entered.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // A failed lookup, such as a network error, shows the exception
                            // message and leaves the input in place.
                            sweetAlertDialog.dismiss();
                            Toast.makeText(ReferCodeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        else {
            Toast.makeText(this, "Please enter refer code.", Toast.LENGTH_SHORT).show();
        }
    }
}
