package lormerex.timibz.com.CommunityStories;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import lormerex.timibz.com.R;

/**
 * About page of the community stories, the counterpart of story_about for the offline stories.
 */
public class CommunityStoryInfoActivity extends AppCompatActivity {
    TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_story_info);

        infoText = findViewById(R.id.textViewCommunityInfo);
        infoText.setText(R.string.community_about_text);
    }

    /**
     * Closes this screen and returns to the community stories.
     */
    public void goBack(View v) {
        finish();
    }
}
