package lormerex.timibz.com.CommunityStories;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Adapters.MessageAdapter;
import lormerex.timibz.com.Models.community.CommunityMessage;
import lormerex.timibz.com.Models.community.CommunityStory;
import lormerex.timibz.com.R;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one episode of a community story as a chat. The episode id list and the selected index
 * come from the starter, so Previous and Next move through the story's episodes.
 */
public class CommunityStoryChatDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView imageViewBack;
    private TextView textViewStoryTitle, textViewEpisode;
    private RecyclerView recyclerViewChat;
    private ProgressBar progressBar;
    private Button buttonPrevious, buttonNext;
    private MessageAdapter messageAdapter;
    private List<CommunityMessage> communityMessageList = new ArrayList<>();
    private CommunityStory communityStory;
    private ArrayList<String> episodeIdList = new ArrayList<>();
    private int selectedEpisodeIndex;
    private FirebaseFirestore firebaseFirestore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_story_chat_detail);

        if (getIntent() != null) {
            communityStory = getIntent().getParcelableExtra("story");
            if (getIntent().getStringArrayListExtra("episode_id_list") != null) {
                episodeIdList = getIntent().getStringArrayListExtra("episode_id_list");
            }
            selectedEpisodeIndex = getIntent().getIntExtra("selected_episode_index", 0);
        }

        imageViewBack = findViewById(R.id.back);
        textViewStoryTitle = findViewById(R.id.textViewStoryTitleChatDetail);
        textViewEpisode = findViewById(R.id.textViewEpisodeChatDetail);
        recyclerViewChat = findViewById(R.id.recyclerViewChatDetail);
        progressBar = findViewById(R.id.progressBarChatDetail);
        buttonPrevious = findViewById(R.id.buttonPreviousEpisode);
        buttonNext = findViewById(R.id.buttonNextEpisode);

        firebaseFirestore = FirebaseFirestore.getInstance();

        if (communityStory != null) {
            textViewStoryTitle.setText(communityStory.getStoryTitle());
        }

        messageAdapter = new MessageAdapter(this, communityMessageList);
        recyclerViewChat.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewChat.setAdapter(messageAdapter);

        imageViewBack.setOnClickListener(this);
        buttonPrevious.setOnClickListener(this);
        buttonNext.setOnClickListener(this);

        showEpisode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.buttonPreviousEpisode:
                if (selectedEpisodeIndex > 0) {
                    selectedEpisodeIndex--;
                    showEpisode();
                }
                break;
            case R.id.buttonNextEpisode:
                if (selectedEpisodeIndex < episodeIdList.size() - 1) {
                    selectedEpisodeIndex++;
                    showEpisode();
                }
                break;
        }
    }

    private void showEpisode() {
        textViewEpisode.setText("Episode " + (selectedEpisodeIndex + 1));
        buttonPrevious.setEnabled(selectedEpisodeIndex > 0);
        buttonNext.setEnabled(selectedEpisodeIndex < episodeIdList.size() - 1);

        communityMessageList.clear();
        messageAdapter.notifyDataSetChanged();

        if (selectedEpisodeIndex < episodeIdList.size()) {
            getMessages(episodeIdList.get(selectedEpisodeIndex));
        }
    }

    private void getMessages(final String episodeId) {
        progressBar.setVisibility(View.VISIBLE);
        firebaseFirestore.collection("Episodes")
                .document(episodeId)
                .collection("Messages")
                .orderBy("messageId", Query.Direction.ASCENDING)
                .get()
                .addOnSuccessListener(this, new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // A page turned while this was loading: the newer request fills the list.
                        if (!episodeId.equals(episodeIdList.get(selectedEpisodeIndex))) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                            for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                                if (documentSnapshot != null && documentSnapshot.exists()) {
                                    communityMessageList.add(documentSnapshot.toObject(CommunityMessage.class));
                                }
                            }
                        }
                        messageAdapter.notifyDataSetChanged();
                        recyclerViewChat.scrollToPosition(0);
                    }
                });
    }
}
