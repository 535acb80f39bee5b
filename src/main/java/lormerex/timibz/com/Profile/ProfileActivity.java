/*
 * Loads one user's profile document and that user's stories from Firestore and lets the viewer act
 * on them. onCreate reads the "user_id" extra, decides isOwnProfile by comparing it with the
 * signed-in uid, and then starts two independent loads: getUserDetail fills the header and, for
 * another user, chains into getReadingStatus, while getStories fills the list the adapter shows.
 * Row actions from the adapter arrive as EventBus events, which is why the activity registers in
 * onCreate and unregisters in onDestroy. After each successful write the shared user object and
 * communityStoryList are changed locally, so the screen shows the result without reloading.
 */
package lormerex.timibz.com.Profile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Adapters.CommunityStoriesUserListAdapter;
import lormerex.timibz.com.CommunityStories.AddStoryActivity;
import lormerex.timibz.com.CommunityStories.EpisodeListActivity;
import lormerex.timibz.com.CommunityStories.ReadersActivity;
import lormerex.timibz.com.Models.NotificationModel;
import lormerex.timibz.com.Models.Reader;
import lormerex.timibz.com.Models.User;
import lormerex.timibz.com.Models.community.CommunityStory;
import lormerex.timibz.com.Models.community.StoryVote;
import lormerex.timibz.com.Models.eventbus.EventBusDeleteUserStoryClick;
import lormerex.timibz.com.Models.eventbus.EventBusEditUserStoryClick;
import lormerex.timibz.com.Models.eventbus.EventBusNameUpdated;
import lormerex.timibz.com.Models.eventbus.EventBusStoryUpdated;
import lormerex.timibz.com.Models.eventbus.EventBusUserDownvoteClick;
import lormerex.timibz.com.Models.eventbus.EventBusUserLogout;
import lormerex.timibz.com.Models.eventbus.EventBusUserStoryClick;
import lormerex.timibz.com.Models.eventbus.EventBusUserUpvoteClick;
import lormerex.timibz.com.R;
import lormerex.timibz.com.Utils.ValidUtils;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the Users/{user_id} document and that user's stories. On one's own profile every story
 * status is listed and the name, username, website, business email and stories can be edited; on
 * another user's profile only approved stories are listed and the viewer can start reading the user.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The account keys saveUserDataToPref writes at login; logout removes them.
     */
    private static final String[] ACCOUNT_KEYS = {"profile_name", "user_name", "profile_image_thumbnail", "profile_image",
            "sign_up_type", "email", "diamonds", "readers", "readings", "stories", "is_notification_enabled", "user_type",
            "website", "business_email", "total_invites", "refer_by"};

    private LinearLayout linearLayoutProfile;
    private ImageView imageViewPicture;
    private TextView textViewName, textViewUsername, textViewWebsite, textViewBusinessEmail;
    private TextView textViewReaders, textViewReadings, textViewStories;
    private Button buttonRead;
    private ProgressBar progressBar;
    private SweetAlertDialog sweetAlertDialog;
    private AlertDialog alertDialog;

    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firebaseFirestore;
    private SharedPreferences sharedPreferences;

    /**
     * Id of the profile's owner, taken from the "user_id" extra; every Firestore path on this
     * screen is built from it.
     */
    private String userId;
    /**
     * Set once in onCreate; false when nobody is signed in, because the null check on
     * getCurrentUser comes first.
     */
    private boolean isOwnProfile;
    /**
     * True when the viewer's Readers subcollection holds this user, that is when this user already
     * reads the viewer. getReadingStatus sets it and readUser copies it into the notification; it
     * stays false until that lookup finishes.
     */
    private boolean isReadByUser;
    /**
     * Null until getUserDetail succeeds. readUser and deleteStory change its counters locally and
     * call showUser again instead of fetching the document anew.
     */
    private User user;
    /**
     * Shared with the adapter by reference, and the positions carried by the adapter's events
     * index straight into it, so every add, remove or replace here must be followed by the
     * matching notify call.
     */
    private List<CommunityStory> communityStoryList = new ArrayList<>();
    private CommunityStoriesUserListAdapter communityStoriesUserListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Paired with the unregister in onDestroy; without it EventBus would keep delivering
        // events to a finished activity.
        EventBus.getDefault().register(this);

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseFirestore = FirebaseFirestore.getInstance();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        userId = getIntent().getStringExtra("user_id");
        // Comparing getUid() against userId means a missing extra simply gives false instead of a
        // match.
        isOwnProfile = firebaseAuth.getCurrentUser() != null && firebaseAuth.getCurrentUser().getUid().equals(userId);

        linearLayoutProfile = findViewById(R.id.linearLayoutProfile);
        imageViewPicture = findViewById(R.id.imageViewPictureProfile);
        textViewName = findViewById(R.id.textViewNameProfile);
        textViewUsername = findViewById(R.id.textViewUsernameProfile);
        textViewWebsite = findViewById(R.id.textViewWebsiteProfile);
        textViewBusinessEmail = findViewById(R.id.textViewBusinessEmailProfile);
        textViewReaders = findViewById(R.id.textViewReadersProfile);
        textViewReadings = findViewById(R.id.textViewReadingsProfile);
        textViewStories = findViewById(R.id.textViewStoriesProfile);
        buttonRead = findViewById(R.id.buttonReadProfile);
        progressBar = findViewById(R.id.progressBarProfile);

        // One progress dialog reused by readUser and deleteStory; it cannot be cancelled, so the
        // viewer cannot start another action while a write is pending.
        sweetAlertDialog = new SweetAlertDialog(this);
        sweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setTitleText("Please wait...");

        // Own-only controls are hidden on another user's profile; the listener is set on all of
        // them, but a GONE view receives no clicks, so onClick only sees these ids on one's own
        // profile.
        int[] ownViews = {R.id.imageViewLogoutProfile, R.id.imageViewEditNameProfile, R.id.imageViewEditUsernameProfile,
                R.id.imageViewEditWebsiteProfile, R.id.imageViewEditBusinessEmailProfile};
        for (int id : ownViews) {
            findViewById(id).setVisibility(isOwnProfile ? View.VISIBLE : View.GONE);
            findViewById(id).setOnClickListener(this);
        }
        // Clearing the hints makes an empty website or business email on someone else's profile
        // show as blank rather than as a prompt to fill it in.
        if (!isOwnProfile) {
            textViewWebsite.setHint("");
            textViewBusinessEmail.setHint("");
        }
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.linearLayoutReadersProfile).setOnClickListener(this);
        findViewById(R.id.linearLayoutReadingsProfile).setOnClickListener(this);
        buttonRead.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerViewStoriesProfile);
        // The adapter receives the list itself and the isOwnProfile flag, so rows can differ
        // between one's own profile and another user's.
        communityStoriesUserListAdapter = new CommunityStoriesUserListAdapter(this, this, communityStoryList, isOwnProfile);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(communityStoriesUserListAdapter);

        // The two loads run in parallel and neither depends on the other; only the reading-status
        // lookup waits for the user document.
        getUserDetail();
        getStories();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.imageViewLogoutProfile:
                showConfirmDialog("Are you sure you want to log out?", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logout();
                    }
                });
                break;
            case R.id.imageViewEditNameProfile:
                startActivity(new Intent(this, EditProfileActivity.class));
                break;
            case R.id.imageViewEditUsernameProfile:
                // One edit screen serves three fields, and the "type" extra ("Username", "Website"
                // or "Email") selects which; the name goes to EditProfileActivity instead.
                startEditActivity("Username");
                break;
            case R.id.imageViewEditWebsiteProfile:
                startEditActivity("Website");
                break;
            case R.id.imageViewEditBusinessEmailProfile:
                startEditActivity("Email");
                break;
            case R.id.linearLayoutReadersProfile:
                startReadersActivity("Readers");
                break;
            case R.id.linearLayoutReadingsProfile:
                startReadersActivity("Readings");
                break;
            case R.id.buttonReadProfile:
                readUser();
                break;
        }
    }

    private void startEditActivity(String type) {
        Intent intent = new Intent(this, EditUsernameActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * The readers screen gets the list kind in "type" and this profile's id under the key
     * "userId", which is not the "user_id" key this activity reads.
     */
    private void startReadersActivity(String type) {
        Intent intent = new Intent(this, ReadersActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

    private void getUserDetail() {
        // The listener is bound to the activity, so Firebase drops it when the activity stops. A
        // missing document leaves user null and the header unfilled.
        firebaseFirestore.collection("Users")
                .document(userId)
                .get()
                .addOnSuccessListener(this, new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot != null && documentSnapshot.exists()) {
                            user = documentSnapshot.toObject(User.class);
                            showUser();
                            // The reading status is looked up only when a signed-in viewer opens
                            // someone else's profile, so showReadButton, the only place here that
                            // makes the Read button visible, runs only in that case.
                            if (!isOwnProfile && firebaseAuth.getCurrentUser() != null) {
                                getReadingStatus();
                            }
                        }
                    }
                });
    }

    /**
     * Requires user to be non-null. The counters go through String.valueOf because setText(int)
     * would treat the number as a string resource id.
     */
    private void showUser() {
        Glide.with(this).load(user.getProfileImage()).placeholder(R.drawable.ic_avatar).circleCrop().into(imageViewPicture);
        textViewName.setText(user.getName());
        textViewUsername.setText(user.getUserName());
        textViewWebsite.setText(user.getWebsite());
        textViewBusinessEmail.setText(user.getBusinessEmail());
        textViewReaders.setText(String.valueOf(user.getReaders()));
        textViewReadings.setText(String.valueOf(user.getReadings()));
        textViewStories.setText(String.valueOf(user.getStories()));
    }

    /**
     * Looks up whether the viewer already reads this user (the Read button then shows "Reading")
     * and whether this user reads the viewer (the new "reading" notification then needs no read
     * back).
     */
    private void getReadingStatus() {
        // The two lookups are chained rather than run together, so isReadByUser is already settled
        // by the time showReadButton makes the button tappable and readUser can read it.
        final String myId = firebaseAuth.getCurrentUser().getUid();
        firebaseFirestore.collection("Users")
                .document(myId)
                .collection("Readers")
                .document(userId)
                .get()
                .addOnSuccessListener(this, new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot readerSnapshot) {
                        isReadByUser = readerSnapshot != null && readerSnapshot.exists();
                        firebaseFirestore.collection("Users")
                                .document(myId)
                                .collection("Readings")
                                .document(userId)
                                .get()
                                .addOnSuccessListener(ProfileActivity.this, new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot readingSnapshot) {
                                        showReadButton(readingSnapshot != null && readingSnapshot.exists());
                                    }
                                });
                    }
                });
    }

    /**
     * Disables the button once the viewer reads this user, so a second tap cannot repeat the
     * writes and count the reading twice; for example true gives a disabled "Reading" button and
     * false an enabled "Read" one.
     */
    private void showReadButton(boolean isReading) {
        buttonRead.setVisibility(View.VISIBLE);
        buttonRead.setEnabled(!isReading);
        buttonRead.setText(isReading ? "Reading" : "Read");
    }

    /**
     * Starts reading this user with the same writes as NotificationActivity.readUser: the viewer
     * under this user's Readers, this user under the viewer's Readings, both counters and a
     * "reading" notification to this user.
     */
    private void readUser() {
        sweetAlertDialog.show();
        // getCurrentUser is non-null here because the Read button only becomes visible after
        // getReadingStatus, which runs only for a signed-in viewer.
        final String myId = firebaseAuth.getCurrentUser().getUid();
        // The viewer's own entry is built from the values cached in preferences at login, each
        // defaulting to an empty string, not from the viewer's Firestore document.
        Reader reader = new Reader(myId, sharedPreferences.getString("profile_name", ""), sharedPreferences.getString("user_name", ""), sharedPreferences.getString("profile_image", ""));

        firebaseFirestore.collection("Users")
                .document(userId)
                .collection("Readers")
                .document(myId)
                .set(reader)
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // This user's entry comes from the loaded user object, which exists
                        // because the button only appears after getUserDetail succeeded.
                        Reader reading = new Reader(userId, user.getName(), user.getUserName(), user.getProfileImage());

                        firebaseFirestore.collection("Users")
                                .document(myId)
                                .collection("Readings")
                                .document(userId)
                                .set(reading)
                                .addOnSuccessListener(ProfileActivity.this, new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        // FieldValue.increment is applied on the server, so counts
                                        // from other viewers reading at the same time add up
                                        // instead of overwriting each other; neither update is
                                        // awaited.
                                        firebaseFirestore.collection("Users")
                                                .document(myId).update("readings", FieldValue.increment(1));
                                        firebaseFirestore.collection("Users")
                                                .document(userId)
                                                .update("readers", FieldValue.increment(1));

                                        // document().getId() only generates a fresh id locally
                                        // without writing, which lets the notification store its
                                        // own id before it is saved under that same id.
                                        String notificationId = firebaseFirestore.collection("Users")
                                                .document(userId)
                                                .collection("Notifications").document().getId();

                                        // readingStatus is true when this user already reads the
                                        // viewer, so the notification offers no read back.
                                        NotificationModel notification = new NotificationModel(
                                                notificationId, myId,
                                                "reading",
                                                sharedPreferences.getString("profile_name", ""),
                                                sharedPreferences.getString("profile_image", ""), "", "", "", "", false, isReadByUser, sharedPreferences.getString("user_name", ""));

                                        firebaseFirestore.collection("Users")
                                                .document(userId)
                                                .collection("Notifications")
                                                .document(notificationId)
                                                .set(notification);

                                        sweetAlertDialog.dismiss();
                                        // The local count is raised to match the server increment
                                        // instead of refetching the document; a header showing 5
                                        // readers now shows 6.
                                        user.setReaders(user.getReaders() + 1);
                                        showUser();
                                        showReadButton(true);
                                    }
                                });
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    // Attached to the first write of the chain, so it reports a failure to add the
                    // viewer under this user's Readers.
                    @Override
                    public void onFailure(Exception e) {
                        sweetAlertDialog.dismiss();
                        ValidUtils.showSnackBar(linearLayoutProfile, e.getMessage());
                    }
                });
    }

    private void getStories() {
        progressBar.setVisibility(View.VISIBLE);
        // One's own profile lists every status; another user's lists only the approved stories.
        Query query = firebaseFirestore.collection("Stories").whereEqualTo("userId", userId);
        if (!isOwnProfile) {
            query = query.whereEqualTo("status", "approved");
        }
        // Results are appended to the list; getStories is only called from onCreate, when the list
        // is still empty.
        query.get()
                .addOnSuccessListener(this, new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        progressBar.setVisibility(View.GONE);
                        if (queryDocumentSnapshots != null) {
                            for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                                communityStoryList.add(documentSnapshot.toObject(CommunityStory.class));
                            }
                            // One full refresh after the loop instead of a notify per added story.
                            communityStoriesUserListAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Shows the dialog_log_out layout with the given question; Yes closes it and runs onYes.
     */
    private void showConfirmDialog(String title, final View.OnClickListener onYes) {
        // The dialog is kept in the alertDialog field because the button listeners dismiss it
        // through that field; it is assigned after the listeners are set but before show(), so no
        // click can reach a null field. Each call replaces the previous dialog in the field.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_log_out, null);
        TextView textViewTitle = view.findViewById(R.id.textViewTitleDialogLogout);
        Button buttonYes = view.findViewById(R.id.buttonYesDialogLogout);
        Button buttonNo = view.findViewById(R.id.buttonNoDialogLogout);
        textViewTitle.setText(title);
        builder.setView(view);

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                onYes.onClick(v);
            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
        try {
            // The transparent window background lets only the inflated layout's own background
            // show; getWindow() can be null, which the catch absorbs.
            alertDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        } catch (Exception e) {
            //ignore exception
        }
    }

    /**
     * Signs out, removes only the account keys and keeps every other preference, then posts
     * EventBusUserLogout for other screens before closing this one.
     */
    private void logout() {
        firebaseAuth.signOut();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (String key : ACCOUNT_KEYS) {
            editor.remove(key);
        }
        editor.apply();
        EventBus.getDefault().post(new EventBusUserLogout());
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusDeleteUserStoryClick(EventBusDeleteUserStoryClick eventBusDeleteUserStoryClick) {
        // The story object is captured at click time, so the delete acts on the row that was
        // tapped even if the list shifts while the dialog is open.
        final CommunityStory communityStory = communityStoryList.get(eventBusDeleteUserStoryClick.getPosition());
        showConfirmDialog("Are you sure you want to delete this story?", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteStory(communityStory);
            }
        });
    }

    private void deleteStory(final CommunityStory communityStory) {
        sweetAlertDialog.show();
        firebaseFirestore.collection("Stories")
                .document(communityStory.getStoryId())
                .delete()
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        sweetAlertDialog.dismiss();
                        // The position is looked up again after the asynchronous delete, since the
                        // index from the click event may no longer match the list.
                        int position = communityStoryList.indexOf(communityStory);
                        communityStoryList.remove(position);
                        communityStoriesUserListAdapter.notifyItemRemoved(position);
                        // The profile's story counter is decremented on the server; the local copy
                        // changes only if the user document has loaded.
                        firebaseFirestore.collection("Users")
                                .document(userId)
                                .update("stories", FieldValue.increment(-1));
                        if (user != null) {
                            user.setStories(user.getStories() - 1);
                            showUser();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        sweetAlertDialog.dismiss();
                        ValidUtils.showSnackBar(linearLayoutProfile, e.getMessage());
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusEditUserStoryClick(EventBusEditUserStoryClick eventBusEditUserStoryClick) {
        Intent intent = new Intent(this, AddStoryActivity.class);
        intent.putExtra("story_type", "edit");
        // The row's story travels under "story" with "story_type" set to "edit", so
        // AddStoryActivity receives the story to edit.
        intent.putExtra("story", communityStoryList.get(eventBusEditUserStoryClick.getPosition()));
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusUserStoryClick(EventBusUserStoryClick eventBusUserStoryClick) {

        // The episode list is opened only with a network connection; offline, a snackbar appears
        // whose Ok action does nothing beyond dismissing it.
        if (ValidUtils.isNetworkAvailable(this)) {

            Intent intent = new Intent(this, EpisodeListActivity.class);
            intent.putExtra("story", communityStoryList.get(eventBusUserStoryClick.getPosition()));
            intent.putExtra("user_id", communityStoryList.get(eventBusUserStoryClick.getPosition()).getUserId());
            startActivity(intent);
        } else
            Snackbar.make(linearLayoutProfile, "No internet connection.", Snackbar.LENGTH_LONG)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).setActionTextColor(ContextCompat.getColor(this, R.color.colorPink))
                    .show();
    }

    /**
     * Matches by storyId and replaces every matching row with the updated story, refreshing each
     * one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusStoryUpdated(EventBusStoryUpdated eventBusStoryUpdated) {
        CommunityStory updatedStory = eventBusStoryUpdated.getCommunityStory();
        for (int i = 0; i < communityStoryList.size(); i++) {
            if (communityStoryList.get(i).getStoryId().equals(updatedStory.getStoryId())) {
                communityStoryList.set(i, updatedStory);
                communityStoriesUserListAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * The edit screens store the new values in these preferences before posting the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusNameUpdated(EventBusNameUpdated eventBusNameUpdated) {
        // Only one's own profile is refreshed, because these preferences hold the signed-in
        // viewer's data, not the data of the user shown.
        if (isOwnProfile) {
            textViewName.setText(sharedPreferences.getString("profile_name", ""));
            textViewUsername.setText(sharedPreferences.getString("user_name", ""));
            textViewWebsite.setText(sharedPreferences.getString("website", ""));
            textViewBusinessEmail.setText(sharedPreferences.getString("business_email", ""));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusUserUpvoteClick(EventBusUserUpvoteClick eventBusUpvoteClick) {
        vote(eventBusUpvoteClick.getPosition(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusUserDownvoteClick(EventBusUserDownvoteClick eventBusDownvoteClick) {
        vote(eventBusDownvoteClick.getPosition(), false);
    }

    /**
     * Votes as the community screen does: the row changes first, then the vote document is set,
     * the opposite vote (if any) deleted and the story's absolute counts written.
     */
    private void vote(final int position, final boolean up) {

        // A signed-out viewer gets a snackbar and neither the row nor Firestore changes.
        if (firebaseAuth.getCurrentUser() == null) {
            Snackbar.make(linearLayoutProfile, "Login to like story.", Snackbar.LENGTH_LONG)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }).setActionTextColor(ContextCompat.getColor(this, R.color.colorPink))
                    .show();
            return;
        }

        final String uid = firebaseAuth.getCurrentUser().getUid();
        final CommunityStory story = communityStoryList.get(position);
        // Whether the viewer had voted the other way decides if the opposite vote is undone both
        // in the row and in Firestore.
        final boolean hadOpposite = up ? story.isDownvoted() : story.isUpvoted();

        /* First update UI */
        if (up) {
            story.setUpvoted(true);
            story.setUpvotes(story.getUpvotes() + 1);
            if (hadOpposite) {
                story.setDownvoted(false);
                story.setDownvotes(Math.max(story.getDownvotes() - 1, 0));
            }
        } else {
            story.setDownvoted(true);
            story.setDownvotes(story.getDownvotes() + 1);
            if (hadOpposite) {
                story.setUpvoted(false);
                story.setUpvotes(Math.max(story.getUpvotes() - 1, 0));
            }
        }
        communityStoriesUserListAdapter.notifyItemChanged(position);

        final DocumentReference storyReference = firebaseFirestore.collection("Stories").document(story.getStoryId());
        // The counts are copied into finals after the local change, so the values written are the
        // ones this call showed, even if a later tap changes the story again.
        final int upvotes = story.getUpvotes();
        final int downvotes = story.getDownvotes();
        storyReference.collection(up ? "Upvote" : "Downvote").document(uid)
                .set(new StoryVote(uid))
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        // The story's counts are written only after the opposite vote document is
                        // deleted, so they are never stored while both vote documents exist.
                        if (hadOpposite) {
                            storyReference.collection(up ? "Downvote" : "Upvote").document(uid)
                                    .delete()
                                    .addOnSuccessListener(ProfileActivity.this, new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            storyReference.update("upvotes", upvotes);
                                            storyReference.update("downvotes", downvotes);
                                        }
                                    });
                        } else {
                            // With no opposite vote only the counter for this direction is
                            // written, as an absolute value rather than an increment.
                            storyReference.update(up ? "upvotes" : "downvotes", up ? upvotes : downvotes);
                        }
                    }
                });
    }
}
