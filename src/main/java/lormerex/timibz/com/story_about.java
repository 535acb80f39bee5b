/*
 * Shows a screen of fixed about text taken from string resources, and closes itself when goBack is
 * called.
 */
package lormerex.timibz.com;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class story_about extends AppCompatActivity {
    TextView aboutText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_about);

        aboutText = findViewById(R.id.about_details);
        // Set the app info here
        aboutText.setText(R.string.about_text);

    }


    /**
     * A public method taking a View is the signature that a layout onClick attribute requires.
     */
    public void goBack(View v){
        finish();
    }

}
