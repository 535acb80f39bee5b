/*
 * Shows the activity_update_website layout and does nothing else: it reads no input and writes no
 * data.
 */
package lormerex.timibz.com.Profile;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import lormerex.timibz.com.R;

public class UpdateWebsiteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_website);
    }
}
