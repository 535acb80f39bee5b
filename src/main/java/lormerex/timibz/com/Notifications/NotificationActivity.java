/*
 * Shows the signed-in user's Firestore notifications, newest first, and marks all unread ones as
 * read in one batch once they are loaded. Row actions from the adapter arrive as EventBus events
 * carrying a position into notificationModelList, the one list this activity and its adapter
 * share. Those handlers open a profile, open the linked story or episode, delete a notification,
 * or record a reader/reading link between the current user and the notification's user. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy, so the handlers only
 * run while it exists.
 */
package lormerex.timibz.com.Notifications;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Adapters.NotificationsAdapter;
import lormerex.timibz.com.CommunityStories.CommunityStoryChatDetailActivity;
import lormerex.timibz.com.CommunityStories.EpisodeListActivity;
import lormerex.timibz.com.Models.NotificationModel;
import lormerex.timibz.com.Models.Reader;
import lormerex.timibz.com.Models.community.CommunityStory;
import lormerex.timibz.com.Models.eventbus.EventBusDeleteNotificationClick;
import lormerex.timibz.com.Models.eventbus.EventBusNotificationClick;
import lormerex.timibz.com.Models.eventbus.EventBusNotificationProfileClick;
import lormerex.timibz.com.Models.eventbus.EventBusNotificationRead;
import lormerex.timibz.com.Models.eventbus.EventBusNotificationReadClick;
import lormerex.timibz.com.Profile.ProfileActivity;
import lormerex.timibz.com.R;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationActivity extends AppCompatActivity {

    private ImageView imageViewBack;
    private RecyclerView recyclerViewNotification;
    private ProgressBar progressBar;

    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firebaseFirestore;
    private SharedPreferences sharedPreferences;
    /**
     * One progress dialog shared by getStoryDetail and readUser; each shows it before its
     * Firestore call and dismisses it in every success and failure callback.
     */
    private SweetAlertDialog sweetAlertDialog;

    private NotificationsAdapter notificationsAdapter;

    /**
     * The same list object is handed to the adapter, so every change made here must be followed by
     * a notify call for the RecyclerView to show it; event positions index into this list.
     */
    private List<NotificationModel> notificationModelList = new ArrayList<>();


    /**
     * Wires the views and adapter, then loads notifications only when a user is signed in; every
     * Firestore path this screen uses is built from that user's uid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // Subscriptions start here, so the @Subscribe handlers below may fire from now until
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(NotificationActivity.this);
        firebaseFirestore = FirebaseFirestore.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();

        imageViewBack = findViewById(R.id.back);
        recyclerViewNotification = findViewById(R.id.recyclerViewNotification);
        progressBar = findViewById(R.id.progressBarNotification);

        sweetAlertDialog = new SweetAlertDialog(NotificationActivity.this);
        // Not cancelable, so the user cannot close the spinner while a Firestore call is still
        // running; the matching callback closes it.
        sweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setTitleText("");

        notificationsAdapter = new NotificationsAdapter(NotificationActivity.this, notificationModelList);
        recyclerViewNotification.setLayoutManager(new LinearLayoutManager(NotificationActivity.this));
        recyclerViewNotification.setAdapter(notificationsAdapter);

        // With no signed-in user the list stays empty and no query runs.
        if (firebaseAuth.getCurrentUser() != null) {
            getNotifications();
        }

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Unregistering here balances the register call in onCreate; EventBus keeps a reference to
     * each registered subscriber, so skipping it would keep delivering events to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens ProfileActivity for the user id stored on the tapped notification, passed under
     * "user_id".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusProfileClick(EventBusNotificationProfileClick eventBusNotificationProfileClick) {
        Intent intent = new Intent(NotificationActivity.this, ProfileActivity.class);
        intent.putExtra("user_id", notificationModelList.get(eventBusNotificationProfileClick.getPosition()).getUserId());
        startActivity(intent);
    }

    /**
     * Hands the tapped notification's user id, profile name, username and image to readUser,
     * together with the position so that row can be updated once the writes succeed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusProfileReadClick(EventBusNotificationReadClick eventBusNotificationReadClick) {
        NotificationModel notificationModel = notificationModelList.get(eventBusNotificationReadClick.getPosition());
        readUser(notificationModel.getUserId(), notificationModel.getUserProfileName(), notificationModel.getUsername(), notificationModel.getUserImage(), eventBusNotificationReadClick.getPosition());
    }


    /**
     * Deletes Users/{uid}/Notifications/{notificationId}; the success listener is scoped to this
     * activity, so if the activity stops before the delete finishes the callback is dropped and
     * the local list keeps the row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusNotificationDeleteClick(EventBusDeleteNotificationClick eventBusDeleteNotificationClick) {

        // The row is removed locally only after the Firestore delete succeeds. A failed delete
        // leaves it on screen. The row is found again then, as an earlier delete may have moved it.
        NotificationModel notificationModel = notificationModelList.get(eventBusDeleteNotificationClick.getPosition());
        firebaseFirestore.collection("Users")
                .document(firebaseAuth.getCurrentUser().getUid())
                .collection("Notifications")
                .document(notificationModel.getNotificationId())
                .delete()
                .addOnSuccessListener(NotificationActivity.this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // -1 when a second tap on the same row already removed it.
                        int position = notificationModelList.indexOf(notificationModel);
                        if (position >= 0) {
                            notificationModelList.remove(position);
                            notificationsAdapter.notifyItemRemoved(position);
                        }
                    }
                });


    }


    /**
     * Either branch goes to getStoryDetail, which looks at the notification type again to decide
     * which screen to open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusNotificationClick(EventBusNotificationClick eventBusNotificationClick) {

        if (notificationModelList.get(eventBusNotificationClick.getPosition()).getNotificationType().equalsIgnoreCase("new_story")) {
            getStoryDetail(eventBusNotificationClick.getPosition());
        } else {
            getStoryDetail(eventBusNotificationClick.getPosition());
        }

    }


    /**
     * Adds an update setting "read" to true for each unread notification to a single WriteBatch,
     * so all of them are written in one commit. For example, with 5 loaded notifications of which
     * 2 are unread, the batch holds 2 updates. The local NotificationModel objects are not changed
     * here. Must run after the list is filled, since it only looks at notificationModelList.
     */
    private void setReadNotification() {
        WriteBatch writeBatch = firebaseFirestore.batch();

        boolean isUpdate = false;
        for (int i = 0; i < notificationModelList.size(); i++) {
            if (!notificationModelList.get(i).isRead()) {
                writeBatch.update(
                        firebaseFirestore.collection("Users")
                                .document(firebaseAuth.getCurrentUser().getUid())
                                .collection("Notifications")
                                .document(notificationModelList.get(i).getNotificationId()),
                        "read", true
                );
                isUpdate = true;

            }
        }

        // Only commits when at least one update was added; with every notification already read,
        // nothing is sent and no event is posted.
        if (isUpdate) {
            writeBatch.commit()
                    .addOnSuccessListener(NotificationActivity.this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // Posted only after the commit succeeds; there is no failure listener,
                            // so a failed commit posts nothing and shows nothing.
                            EventBus.getDefault().post(new EventBusNotificationRead());
                        }
                    });
        }

    }


    /**
     * Loads Stories/{storyId} for the notification at position and maps it to CommunityStory. A
     * "new_story" notification (case-insensitive) opens EpisodeListActivity with the story and its
     * owner's id; any other type opens CommunityStoryChatDetailActivity on the notification's
     * episode. The dialog shown first is closed in both callbacks, and a failure is reported in a
     * Toast with the exception message.
     */
    private void getStoryDetail(int position) {
        sweetAlertDialog.show();
        firebaseFirestore.collection("Stories")
                .document(notificationModelList.get(position).getStoryId())
                .get()
                .addOnSuccessListener(NotificationActivity.this, new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        sweetAlertDialog.dismiss();
                        // If the story document no longer exists, the dialog closes and no screen
                        // opens.
                        if (documentSnapshot != null && documentSnapshot.exists()) {
                            CommunityStory communityStory = documentSnapshot.toObject(CommunityStory.class);
                            if (notificationModelList.get(position).getNotificationType().equalsIgnoreCase("new_story")) {
                                Intent intent = new Intent(NotificationActivity.this, EpisodeListActivity.class);
                                intent.putExtra("story", communityStory);
                                intent.putExtra("user_id", communityStory.getUserId());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(NotificationActivity.this, CommunityStoryChatDetailActivity.class);
                                // The chat screen gets a one-item episode list and index 0, so
                                // that single episode is the one selected; for episode id "e1" the
                                // list is ["e1"] and index 0 picks "e1".
                                ArrayList<String> episodeIdList = new ArrayList<>();
                                episodeIdList.add(notificationModelList.get(position).getEpisodeId());
                                intent.putExtra("story", communityStory);
                                intent.putExtra("episode_id_list", episodeIdList);
                                intent.putExtra("selected_episode_index", 0);
                                startActivity(intent);
                            }

                        }

                    }
                })
                .addOnFailureListener(NotificationActivity.this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        sweetAlertDialog.dismiss();
                        Toast.makeText(NotificationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Links the current user to the notification's user through two chained writes. First the
     * current user's Reader record goes into the other user's Readers, keyed by the current uid.
     * On success, the other user's Reader record goes into the current user's Readings, keyed by
     * userId. Only after both succeed does it flag the row, bump the two counters, send the other
     * user a "reading" notification and mark the original notification. Either write failing
     * closes the dialog and shows the message in a Toast.
     */
    private void readUser(String userId, String userProfileName, String username, String userPhoto, int position) {
        sweetAlertDialog.show();

        // The current user's profile name, username and image come from default SharedPreferences,
        // each falling back to "" when not stored.
        Reader reader = new Reader(firebaseAuth.getCurrentUser().getUid(), sharedPreferences.getString("profile_name", ""), sharedPreferences.getString("user_name", ""), sharedPreferences.getString("profile_image", ""));

        // Because this document and the Readings one are keyed by user ids, repeating the call
        // overwrites the same two documents instead of adding new ones.
        firebaseFirestore.collection("Users")
                .document(userId)
                .collection("Readers")
                .document(firebaseAuth.getCurrentUser().getUid())
                .set(reader)
                .addOnSuccessListener(NotificationActivity.this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {


                        // The other user's Reader record is built from the details copied off the
                        // notification, not read fresh from Firestore.
                        Reader reading = new Reader(userId, userProfileName, username, userPhoto);

                        firebaseFirestore.collection("Users")
                                .document(firebaseAuth.getCurrentUser().getUid())
                                .collection("Readings")
                                .document(userId)
                                .set(reading)
                                .addOnSuccessListener(NotificationActivity.this, new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {

                                        // The local row is flagged and redrawn first, so the list
                                        // shows the change without waiting for the writes below.
                                        notificationModelList.get(position).setReadingStatus(true);
                                        notificationsAdapter.notifyItemChanged(position);

                                        // FieldValue.increment adds 1 on the server, so a readings
                                        // value of 10 becomes 11 even if other clients update it
                                        // at the same time. Neither increment has listeners, so
                                        // their failures go unreported. Each successful pass adds
                                        // 1 again.
                                        firebaseFirestore.collection("Users")
                                                .document(firebaseAuth.getCurrentUser().getUid()).update("readings", FieldValue.increment(1));
                                        firebaseFirestore.collection("Users")
                                                .document(userId)
                                                .update("readers", FieldValue.increment(1));

                                        // document().getId() creates a new random id on the client
                                        // without writing anything, so the same id can be stored
                                        // inside the model and used as its document key.
                                        String notificationId = firebaseFirestore.collection("Users")
                                                .document(userId)
                                                .collection("Notifications").document().getId();

                                        // Builds a "reading" notification for the other user from
                                        // the current user's cached profile values, with "" for
                                        // any that are missing.
                                        NotificationModel notification = new NotificationModel(
                                                notificationId, firebaseAuth.getCurrentUser().getUid(),
                                                "reading",
                                                sharedPreferences.getString("profile_name", ""),
                                                sharedPreferences.getString("profile_image", ""), "", "", "", "", false, true, sharedPreferences.getString("user_name", ""));

                                        // Fire-and-forget write with no listeners; the dialog does
                                        // not wait for it.
                                        firebaseFirestore.collection("Users")
                                                .document(userId)
                                                .collection("Notifications")
                                                .document(notificationId)
                                                .set(notification);


                                        // Persists readingStatus on the notification that was
                                        // tapped, so the flag set locally above is still there the
                                        // next time the list loads.
                                        firebaseFirestore.collection("Users")
                                                .document(firebaseAuth.getCurrentUser().getUid())
                                                .collection("Notifications")
                                                .document(notificationModelList.get(position).getNotificationId())
                                                .update("readingStatus", true);



                                        // Dismissed as soon as the follow-up writes have been
                                        // started, not after they complete.
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .addOnFailureListener(NotificationActivity.this, new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        sweetAlertDialog.dismiss();
                                        Toast.makeText(NotificationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });


                    }
                })
                .addOnFailureListener(NotificationActivity.this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        sweetAlertDialog.dismiss();
                        Toast.makeText(NotificationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });


    }


    /**
     * Reads Users/{uid}/Notifications ordered by createdTime, newest first, and appends the
     * results to the shared list. Firestore leaves out documents that lack createdTime when
     * ordering by it, so those never appear here. An empty result just hides the progress bar and
     * skips marking anything as read. A failure also just hides the progress bar, with no message.
     */
    private void getNotifications() {


        progressBar.setVisibility(View.VISIBLE);

        firebaseFirestore.collection("Users")
                .document(firebaseAuth.getCurrentUser().getUid())
                .collection("Notifications")
                .orderBy("createdTime", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener(NotificationActivity.this, new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                        progressBar.setVisibility(View.GONE);
                        if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {

                            // Each document is mapped with Firestore's object mapper into a
                            // NotificationModel, kept in query order.
                            for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                                if (documentSnapshot != null) {
                                    NotificationModel notificationModel = documentSnapshot.toObject(NotificationModel.class);
                                    notificationModelList.add(notificationModel);
                                }
                            }
                            // The adapter is told once, after the whole batch is added;
                            // setReadNotification runs only after this point because it reads the
                            // filled list.
                            notificationsAdapter.notifyDataSetChanged();
                            setReadNotification();

                        }
                    }
                })
                .addOnFailureListener(NotificationActivity.this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        progressBar.setVisibility(View.GONE);

                    }
                });

    }
}
