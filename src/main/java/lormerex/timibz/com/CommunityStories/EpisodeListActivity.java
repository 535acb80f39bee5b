/*
 * Shows the episodes of one community story in a list and sends the list's taps, which arrive as
 * EventBus events, on to reading, reporting, adding and editing episodes. onCreate gets the story
 * in one of two ways: as a parcelable extra, or, for a new_episode launch, by fetching it from the
 * Stories collection. getEpisodesList then fills the shared episodeList from the Episodes
 * collection in creation order. When the signed-in user owns the story, an empty Episode is kept
 * as the last list entry, and the episode-click handler drops that row before passing ids on.
 * Gating for new and edited episodes uses the story status, a diamonds count and an admin flag
 * from default shared preferences.
 */
package lormerex.timibz.com.CommunityStories;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Adapters.EpisodesAdapter;
import lormerex.timibz.com.Adapters.FilterAdapter;
import lormerex.timibz.com.Models.User;
import lormerex.timibz.com.Models.community.Author;
import lormerex.timibz.com.Models.community.CommunityStory;
import lormerex.timibz.com.Models.community.Episode;
import lormerex.timibz.com.Models.community.Report;
import lormerex.timibz.com.Models.community.StoryFilter;
import lormerex.timibz.com.Models.eventbus.EventBusAddEpisodeClick;
import lormerex.timibz.com.Models.eventbus.EventBusEditEpisodeClick;
import lormerex.timibz.com.Models.eventbus.EventBusEpisodeClick;
import lormerex.timibz.com.Models.eventbus.EventBusRefreshStories;
import lormerex.timibz.com.Models.eventbus.EventBusReportClick;
import lormerex.timibz.com.R;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EpisodeListActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView imageViewBack;
    private TextView textViewEpisodeListTitle;
    private RecyclerView recyclerViewEpisodes;
    private EpisodesAdapter episodesAdapter;
    /**
     * Shared by the adapter and every handler: positions from EventBus events index into it, and
     * for a story owner its last element is the blank placeholder Episode.
     */
    private ArrayList<Episode> episodeList = new ArrayList<>();
    /**
     * Set in onCreate from the story extra, or set later by getStoryDetail on a new_episode
     * launch; the query and every handler read its id, owner and status.
     */
    private CommunityStory communityStory;
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firebaseFirestore;
    private ProgressBar progressBar;
    /**
     * Owner of the listing as passed in the user_id extra; it is compared with the signed-in uid
     * to pick the adapter mode, and getUserData uses it as the Users document id.
     */
    private String userId;
    private ConstraintLayout constraintLayoutEpisodeList;
    private SharedPreferences sharedPreferences;
    /**
     * Read once in onCreate from the user_type preference; when true it lifts the two-diamond
     * requirement for adding an episode.
     */
    private boolean isAdmin;
    /**
     * One non-cancelable progress dialog reused for the report lookup and the report write; their
     * callbacks dismiss it.
     */
    private SweetAlertDialog sweetAlertDialog;
    /**
     * Held in a field so the item click inside it can dismiss it before the report is written.
     */
    private AlertDialog reportDialog;
    /**
     * Filled by getUserData's callback and forwarded to AddEpisodeActivity as the user extra.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode_list);

        EventBus.getDefault().register(this);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        isAdmin = sharedPreferences.getBoolean("user_type", false);

        imageViewBack = findViewById(R.id.back);
        progressBar = findViewById(R.id.progressBarEpisodes);
        recyclerViewEpisodes = findViewById(R.id.recyclerViewEpisodes);
        constraintLayoutEpisodeList = findViewById(R.id.constraintLayoutEpisodeList);
        textViewEpisodeListTitle = findViewById(R.id.textViewEpisodeList);

        sweetAlertDialog = new SweetAlertDialog(this);
        sweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setTitleText("Please wait...");

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseFirestore = FirebaseFirestore.getInstance();

        // A data_type of new_episode, matched ignoring case, carries only a story id, so the story
        // must be fetched; any other launch carries the whole story as the story parcelable.
        if (getIntent() != null) {

            String dataType = getIntent().getStringExtra("data_type");
            if (dataType != null && dataType.equalsIgnoreCase("new_episode")) {
                String storyId = getIntent().getStringExtra("story_id");
                getIntent().getStringExtra("episode_id");
                // getStoryDetail's callback runs after onCreate returns, by which time the adapter
                // below exists, so its call to getEpisodesList can notify it.
                getStoryDetail(storyId);
            } else {
                communityStory = getIntent().getParcelableExtra("story");
                textViewEpisodeListTitle.setText(communityStory.getStoryTitle());
            }

            userId = getIntent().getStringExtra("user_id");
            String type;
            // A signed-in viewer whose uid matches user_id, ignoring case, gets the profile
            // adapter mode; signed-out users and everyone else get other.
            if (firebaseAuth.getCurrentUser() != null) {
                if (userId.equalsIgnoreCase(firebaseAuth.getCurrentUser().getUid())) {
                    type = "profile";
                } else {
                    type = "other";
                }
            } else {
                type = "other";
            }
            // The adapter is given episodeList itself, so the later clear and add calls followed
            // by notifyDataSetChanged are what refresh the rows.
            episodesAdapter = new EpisodesAdapter(this, type, episodeList);
            recyclerViewEpisodes.setLayoutManager(new LinearLayoutManager(this));
            recyclerViewEpisodes.setAdapter(episodesAdapter);

            // Only a launch with no data_type fetches here; the new_episode path fetches once the
            // story document arrives.
            if (dataType == null)
                getEpisodesList();

            getUserData();
        }

        imageViewBack.setOnClickListener(this);
    }

    /**
     * Loads the Users document for userId into user; on a missing document user is left unchanged.
     * The activity-scoped listener is removed when the activity stops, so a late result is
     * dropped.
     */
    private void getUserData() {
        firebaseFirestore.collection("Users")
                .document(userId)
                .get()
                .addOnSuccessListener(this, new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot != null && documentSnapshot.exists()) {
                            user = documentSnapshot.toObject(User.class);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the progress bar and reads Stories/storyId; for an existing document it sets
     * communityStory and the title, then chains into getEpisodesList, which hides the bar when its
     * own query returns.
     */
    private void getStoryDetail(String storyId) {
        progressBar.setVisibility(View.VISIBLE);
        firebaseFirestore.collection("Stories")
                .document(storyId)
                .get()
                .addOnSuccessListener(this, new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot != null && documentSnapshot.exists()) {
                            communityStory = documentSnapshot.toObject(CommunityStory.class);
                            textViewEpisodeListTitle.setText(communityStory.getStoryTitle());
                            getEpisodesList();
                        }
                    }
                });
    }

    /**
     * Clears the list and notifies the adapter first so stale rows vanish while the query runs;
     * the query needs communityStory to be set because it filters on its story id.
     */
    private void getEpisodesList() {
        progressBar.setVisibility(View.VISIBLE);
        episodeList.clear();
        episodesAdapter.notifyDataSetChanged();
        // Episodes with a matching storyId, oldest episodeCreationDate first, so list position 0
        // is the first episode and position + 1 is its episode number.
        firebaseFirestore.collection("Episodes")
                .whereEqualTo("storyId", communityStory.getStoryId())
                .orderBy("episodeCreationDate", Query.Direction.ASCENDING)
                .get()
                .addOnSuccessListener(this, new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        progressBar.setVisibility(View.GONE);
                        if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                            for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                                episodeList.add(documentSnapshot.toObject(Episode.class));
                            }
                        }
                        // For the story's owner a blank Episode is appended after the fetched
                        // ones; with 3 fetched episodes the list holds 4 entries and index 3 is
                        // the placeholder.
                        if (firebaseAuth.getCurrentUser() != null && communityStory.getUserId().equalsIgnoreCase(firebaseAuth.getCurrentUser().getUid())) {
                            episodeList.add(new Episode());
                            episodesAdapter.notifyDataSetChanged();
                        } else {
                            episodesAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * Reporting runs in two steps: a Reports query for a report by this user on the tapped
     * episode, then, only if none is found, a reason picker whose choice writes a new Report.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusReportClick(final EventBusReportClick eventBusReportClick) {
        if (firebaseAuth.getCurrentUser() != null) {
            sweetAlertDialog.show();
            // Both filters must match, so this user's earlier report on this episode blocks a
            // second one here, while reports by other users don't count.
            firebaseFirestore.collection("Reports")
                    .whereEqualTo("userId", firebaseAuth.getCurrentUser().getUid())
                    .whereEqualTo("episodeId", episodeList.get(eventBusReportClick.getPosition()).getEpisodeId())
                    .get()
                    .addOnSuccessListener(this, new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            sweetAlertDialog.dismiss();
                            if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                                Snackbar.make(constraintLayoutEpisodeList, "You have already reported this episode.", Snackbar.LENGTH_LONG)
                                        .setAction("Ok", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                            }
                                        })
                                        .setActionTextColor(ContextCompat.getColor(EpisodeListActivity.this, R.color.colorPink))
                                        .show();
                            } else {
                                // The three reasons shown in the picker; the chosen row's filter
                                // text becomes the report reason.
                                final ArrayList<StoryFilter> filterArrayList = new ArrayList<>();
                                filterArrayList.add(new StoryFilter("Language", false));
                                filterArrayList.add(new StoryFilter("Content", false));
                                filterArrayList.add(new StoryFilter("I just don't like it", false));

                                AlertDialog.Builder mBuilder = new AlertDialog.Builder(EpisodeListActivity.this);

                                FilterAdapter filterAdapter = new FilterAdapter(EpisodeListActivity.this, R.layout.row_filter, filterArrayList);
                                View view = LayoutInflater.from(EpisodeListActivity.this).inflate(R.layout.dialog_filter, null);
                                ListView listViewDialogFilter = view.findViewById(R.id.listViewDialogFilter);
                                TextView textViewTitle = view.findViewById(R.id.textViewTitle);
                                textViewTitle.setVisibility(View.VISIBLE);
                                listViewDialogFilter.setAdapter(filterAdapter);

                                // position here is the tapped reason, not the episode; the episode
                                // still comes from the event captured by the outer method.
                                listViewDialogFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                        reportDialog.dismiss();
                                        sweetAlertDialog.show();

                                        // document() with no path yields a new random id without
                                        // writing anything, so the id can be stored inside the
                                        // Report and also used as its document name.
                                        String reportId = firebaseFirestore.collection("Reports").document().getId();

                                        // The last field is the 1-based episode number as text: a
                                        // tap on position 2 is stored as "3".
                                        Report report = new Report(reportId,
                                                firebaseAuth.getCurrentUser().getUid(),
                                                episodeList.get(eventBusReportClick.getPosition()).getEpisodeId(),
                                                communityStory.getStoryId(),
                                                communityStory.getUserId(),
                                                filterArrayList.get(position).getFilter(),
                                                communityStory.getStoryTitle(),
                                                String.valueOf(eventBusReportClick.getPosition() + 1));

                                        // set writes the document under the pre-made id; on
                                        // failure only the progress dialog is dismissed, and no
                                        // message is shown.
                                        firebaseFirestore.collection("Reports")
                                                .document(reportId)
                                                .set(report)
                                                .addOnSuccessListener(EpisodeListActivity.this, new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        sweetAlertDialog.dismiss();
                                                        Snackbar.make(constraintLayoutEpisodeList, "Report sent.", Snackbar.LENGTH_LONG)
                                                                .setAction("Ok", new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {

                                                                    }
                                                                })
                                                                .setActionTextColor(ContextCompat.getColor(EpisodeListActivity.this, R.color.colorPink))
                                                                .show();
                                                    }
                                                })
                                                .addOnFailureListener(EpisodeListActivity.this, new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(Exception e) {
                                                        sweetAlertDialog.dismiss();
                                                    }
                                                });
                                    }
                                });

                                mBuilder.setView(view);
                                reportDialog = mBuilder.create();
                                reportDialog.show();
                                // The background is changed only after show, when the window
                                // exists; any exception from it is ignored so the dialog still
                                // stays open.
                                try {
                                    reportDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
        } else {
            Snackbar.make(constraintLayoutEpisodeList, "You need to be logged in to report story.", Snackbar.LENGTH_LONG)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    })
                    .setActionTextColor(ContextCompat.getColor(EpisodeListActivity.this, R.color.colorPink))
                    .show();
        }
    }

    /**
     * Opens the reader on the tapped episode, passing every real episode id in list order, so the
     * reader can move between episodes from the selected index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusEpisodeClick(EventBusEpisodeClick eventBusEpisodeClick) {
        Intent intent = new Intent(this, CommunityStoryChatDetailActivity.class);

        ArrayList<String> episodeIdList = new ArrayList<>();

        // Same owner check as getEpisodesList: for the owner the last entry is the placeholder, so
        // the loop stops one early, and 4 entries give 3 ids.
        if (firebaseAuth.getCurrentUser() != null && communityStory.getUserId().equalsIgnoreCase(firebaseAuth.getCurrentUser().getUid())) {
            for (int i = 0 ; i < episodeList.size() - 1 ; i++) {
                episodeIdList.add(episodeList.get(i).getEpisodeId());
            }
        } else {
            for (int i = 0 ; i < episodeList.size() ; i++) {
                episodeIdList.add(episodeList.get(i).getEpisodeId());
            }
        }
        intent.putExtra("story", communityStory);
        intent.putExtra("episode_id_list", episodeIdList);
        intent.putExtra("selected_episode_index", eventBusEpisodeClick.getPosition());
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusAddEpisodeClick(EventBusAddEpisodeClick eventBusAddEpisodeClick) {
        // Checks run in order and the first match wins. Pending, rejected and unpublished stories
        // block adding for everyone, admin included. Only after those does the diamond count
        // matter: fewer than 2 with isAdmin false blocks it, and a missing diamonds preference
        // counts as 0.
        if (communityStory.getStatus().equalsIgnoreCase("pending")) {
            Snackbar.make(constraintLayoutEpisodeList, "Please wait for the approval of the story.", Snackbar.LENGTH_LONG)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .setActionTextColor(ContextCompat.getColor(this, R.color.colorPink))
                    .show();
        } else if (communityStory.getStatus().equalsIgnoreCase("rejected")) {
            Snackbar.make(constraintLayoutEpisodeList, "Your story has been rejected you can't add more episodes for this story.", Snackbar.LENGTH_LONG)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .setActionTextColor(ContextCompat.getColor(this, R.color.colorPink))
                    .show();
        } else if (communityStory.getStatus().equalsIgnoreCase("unpublished")) {
            Snackbar.make(constraintLayoutEpisodeList, "Your story has been unpublished you can't add more episodes for this story.", Snackbar.LENGTH_LONG)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .setActionTextColor(ContextCompat.getColor(this, R.color.colorPink))
                    .show();
        } else if (sharedPreferences.getInt("diamonds", 0) < 2 && !isAdmin) {
            Snackbar.make(constraintLayoutEpisodeList, "You need 2 diamonds to add a new episode.", Snackbar.LENGTH_LONG)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .setActionTextColor(ContextCompat.getColor(this, R.color.colorPink))
                    .show();
        } else {
            Intent intent = new Intent(this, AddEpisodeActivity.class);
            intent.putExtra("story", communityStory);
            intent.putExtra("type", "add");
            intent.putExtra("from", "update_story");
            // This is null if getUserData has not finished yet.
            intent.putExtra("user", user);
            // Authors from every episode are merged by name, so a name seen in several episodes
            // yields one entry, the last one met in list order; HashMap values come out in no set
            // order.
            HashMap<String, Author> authorHashMap = new HashMap<>();
            for (Episode episode : episodeList) {
                for (Author author : episode.getAuthorList()) {
                    authorHashMap.put(author.getAuthorName(), author);
                }
            }
            intent.putParcelableArrayListExtra("authors", new ArrayList<>(authorHashMap.values()));
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusRefreshStories(EventBusRefreshStories eventBusRefreshStories) {
        // Refetches the whole list, which also re-adds the owner placeholder at the end.
        getEpisodesList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusEditEpisode(EventBusEditEpisodeClick eventBusEditEpisodeClick) {
        // Only a pending status blocks editing; rejected and unpublished stories still open the
        // editor.
        if (communityStory.getStatus().equalsIgnoreCase("pending")) {
            Snackbar.make(constraintLayoutEpisodeList, "Stories can't be edited while In Review.", Snackbar.LENGTH_LONG)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .setActionTextColor(ContextCompat.getColor(EpisodeListActivity.this, R.color.colorPink))
                    .show();
        } else {
            Intent intent = new Intent(EpisodeListActivity.this, AddEpisodeActivity.class);
            intent.putExtra("story", communityStory);
            intent.putExtra("type", "edit");
            intent.putExtra("from", "update_story");
            intent.putExtra("user", user);
            // The position indexes episodeList directly, and the edited episode's own author list
            // is sent, not the merged list built for adding.
            intent.putExtra("episodeId", episodeList.get(eventBusEditEpisodeClick.getPosition()).getEpisodeId());
            intent.putParcelableArrayListExtra("authors", episodeList.get(eventBusEditEpisodeClick.getPosition()).getAuthorList());
            startActivity(intent);
        }
    }
}
