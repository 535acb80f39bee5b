/*
 * Screen that asks Firebase Authentication to send a password-reset email to the address typed in.
 * onCreate binds the views, builds one progress dialog and sends both clicks through onClick.
 * sendEmail shows the dialog, starts the request and closes the dialog again in whichever listener
 * runs. Success is reported in a snackbar and a failure's message in a toast.
 */
package lormerex.timibz.com.Registration;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import lormerex.timibz.com.R;
import lormerex.timibz.com.Utils.ValidUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText editTextEmail;
    private Button buttonSendEmail;
    private TextView textViewBack;
    private ConstraintLayout constraintLayoutForgotPassword;
    private SweetAlertDialog sweetAlertDialog;
    private FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        editTextEmail = findViewById(R.id.editTextEmailForgotPassword);
        buttonSendEmail = findViewById(R.id.buttonLogin);
        textViewBack = findViewById(R.id.textViewGoBack);
        constraintLayoutForgotPassword = findViewById(R.id.constraintLayoutForgotPassword);
        // The dialog is built once here and reused for every request. setCancelable(false) stops
        // the user from dismissing it while a request is running, so only the listeners in
        // sendEmail close it.
        sweetAlertDialog = new SweetAlertDialog(this);
        sweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setTitleText("Please wait...");
        firebaseAuth = FirebaseAuth.getInstance();
        buttonSendEmail.setOnClickListener(this);
        textViewBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both listeners set in onCreate arrive here. The send button keeps the id buttonLogin
        // from the layout, so that case sends the email.
        switch (v.getId()) {
            case R.id.buttonLogin:
                sendEmail();
                break;
            case R.id.textViewGoBack:
                onBackPressed();
                break;
        }
    }

    private void sendEmail() {
        String email = editTextEmail.getText().toString();
        // Only emptiness is checked here. A non-empty but malformed address still goes to
        // Firebase, and any rejection comes back through the failure listener.
        if (!TextUtils.isEmpty(email)) {
            sweetAlertDialog.show();
            firebaseAuth.sendPasswordResetEmail(email)
                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            sweetAlertDialog.dismiss();
                            ValidUtils.showSnackBar(constraintLayoutForgotPassword, "Password reset email sent.");
                        }
                    }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    sweetAlertDialog.dismiss();
                    Toast.makeText(ForgotPasswordActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            ValidUtils.showSnackBar(constraintLayoutForgotPassword, "Please enter email address.");
        }
    }
}
