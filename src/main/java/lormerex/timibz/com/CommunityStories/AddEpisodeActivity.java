/*
 * Lets a user write an episode of a community story as a chat-style list of lines, each spoken by
 * a chosen author, and then saves it to Firestore. Intent extras set the mode: "from" picks a
 * brand-new story or an existing one, and "type" picks adding a new episode or editing one whose
 * lines are loaded by episode id. Authors and lines live in two in-memory lists shown by two
 * RecyclerViews; author selection, edits and deletions arrive as EventBus events, and
 * long-pressing a line opens an edit-or-delete menu. When adding, Done writes the story if it is
 * new, then the episode, its lines, a diamond deduction and reader notifications, each inside the
 * success callback of the step before. When editing, Done replaces the stored lines and updates
 * the story's review status, and the paths that finish post a refresh event and close the screen.
 */
package lormerex.timibz.com.CommunityStories;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Adapters.AuthorsAdapter;
import lormerex.timibz.com.Adapters.MessageAdapter;
import lormerex.timibz.com.Models.NotificationModel;
import lormerex.timibz.com.Models.Reader;
import lormerex.timibz.com.Models.User;
import lormerex.timibz.com.Models.community.Author;
import lormerex.timibz.com.Models.community.CommunityMessage;
import lormerex.timibz.com.Models.community.CommunityStory;
import lormerex.timibz.com.Models.community.Episode;
import lormerex.timibz.com.Models.eventbus.EventBusAuthorClick;
import lormerex.timibz.com.Models.eventbus.EventBusAuthorDeleted;
import lormerex.timibz.com.Models.eventbus.EventBusAuthorEdited;
import lormerex.timibz.com.Models.eventbus.EventBusMessageLongClick;
import lormerex.timibz.com.Models.eventbus.EventBusRefreshStories;
import lormerex.timibz.com.Models.eventbus.EventBusStoryUpdated;
import lormerex.timibz.com.R;

import com.github.dhaval2404.colorpicker.MaterialColorPickerDialog;
import com.github.dhaval2404.colorpicker.listener.ColorListener;
import com.github.dhaval2404.colorpicker.model.ColorShape;
import com.github.dhaval2404.colorpicker.model.ColorSwatch;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick handles every clickable view on the screen and dispatches on the view id, so each
 * new button needs its own case there as well as a setOnClickListener call in onCreate.
 */
public class AddEpisodeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * View references bound once in onCreate by findViewById; the click handlers and Firestore
     * callbacks read them after that.
     */
    private ImageView imageViewBack, imageViewSend, imageViewAuthors;
    private RecyclerView recyclerViewAuthors, recyclerViewEpisode;
    private Button buttonAddAuthors;
    private EditText editTextMessage;
    /**
     * Dialogs are kept in fields because their own button listeners dismiss them, and those
     * listeners are built before create() returns the dialog; by the time a button is tapped the
     * field already holds the shown dialog.
     */
    private AlertDialog exitDialog, addAuthorDialog, editMesDialog;
    private FloatingActionButton textViewDone;
    /**
     * Speaking characters for the episode, in display order. Event positions from author clicks
     * and edits index into this list, and the whole list is stored on the episode document in
     * saveEpisode. In edit mode the field is replaced with the list object from the intent.
     */
    private ArrayList<Author> authors = new ArrayList<>();
    private AuthorsAdapter authorsAdapter;
    private MessageAdapter messageAdapter;
    private User user;
    /**
     * Palette passed to the color picker in showAddAuthorDialog; it is filled once by getColors
     * during onCreate.
     */
    private List<String> colors = new ArrayList<>();
    /**
     * Lines of the episode in display order; the messageId of the last element decides the id of
     * the next line, and in edit mode this list is written back in full in deleteMessages.
     */
    private List<CommunityMessage> communityMessageList = new ArrayList<>();
    /**
     * Author attached to every new line sent from the input box; it stays null if no author in the
     * list is marked selected.
     */
    private Author selectedAuthor;
    /**
     * Story the episode belongs to, taken from the "story" extra; its id, owner id, title and
     * status steer the save paths.
     */
    private CommunityStory communityStory;
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firebaseFirestore;
    private ConstraintLayout constraintLayout;
    /**
     * Shared progress dialog for every save path; it is not cancelable, so each success and
     * failure branch that ends a save has to dismiss it.
     */
    private SweetAlertDialog sweetAlertDialog;
    private SharedPreferences sharedPreferences;
    /**
     * Values from the "from", "episodeId" and "type" extras. "from" is compared with "new_story"
     * and "update_story", "type" with "add" and "edit", all case-insensitively; episodeId is only
     * read by the edit paths getMessages and deleteMessages.
     */
    private String addEpisodeFor, episodeId, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_episode);

        // Keeps the soft keyboard hidden when the screen opens, even though the message box is an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Registration must happen before any author or message event can be posted; onDestroy
        // unregisters the same instance so the bus holds no reference after the screen is gone.
        EventBus.getDefault().register(this);

        if (getIntent() != null) {
            // "story" and "user" are parcelables read here; "user" is later checked for null
            // before its role is used, "story" is not.
            communityStory = getIntent().getParcelableExtra("story");
            user = getIntent().getParcelableExtra("user");
            type = getIntent().getStringExtra("type");
            episodeId = getIntent().getStringExtra("episodeId");
            addEpisodeFor = getIntent().getStringExtra("from");

            // Adding to an existing story starts from the story's authors in reversed order; for
            // example [A, B, C] from the intent becomes [C, B, A] in the list.
            if (addEpisodeFor.equalsIgnoreCase("update_story") && type.equalsIgnoreCase("add")) {
                ArrayList<Author> authorArrayList = getIntent().getParcelableArrayListExtra("authors");
                Collections.reverse(authorArrayList);
                authors.addAll(authorArrayList);
            }
        }

        imageViewBack = findViewById(R.id.back);
        recyclerViewAuthors = findViewById(R.id.recyclerViewAuthorsAddEpisode);
        recyclerViewEpisode = findViewById(R.id.recyclerViewAddEpisode);
        buttonAddAuthors = findViewById(R.id.buttonAddAuthor);
        editTextMessage = findViewById(R.id.editTextAddEpisode);
        imageViewSend = findViewById(R.id.imageViewSend);
        textViewDone = findViewById(R.id.textViewDone);
        constraintLayout = findViewById(R.id.constraintLayoutAddEpisode);
        imageViewAuthors = findViewById(R.id.imageViewAuthorAddEpisode);

        sweetAlertDialog = new SweetAlertDialog(this);
        sweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setTitleText("Please wait...");

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseFirestore = FirebaseFirestore.getInstance();

        getColors();

        // A default Narrator, already marked selected, is added only in add mode, and only for a
        // new story or for an existing story that arrived with no authors. Tracing: new_story+add
        // gives [Narrator] with selectedAuthor set; update_story+add with three authors skips this
        // block; update_story+add with none gives [Narrator].
        if (!addEpisodeFor.equalsIgnoreCase("update_story") || authors.size() == 0) {
            if (type.equalsIgnoreCase("add")) {
                Author author = new Author("Narrator", 0, "#B71C1C", true);
                authors.add(author);
                selectedAuthor = author;
            }
        }

        if (getIntent() != null) {
            // In edit mode the author list from the intent replaces the field outright, without
            // the reversal used for adding, and the first author flagged selected becomes the
            // current speaker.
            if (type.equalsIgnoreCase("edit")) {
                authors = getIntent().getParcelableArrayListExtra("authors");
                for (int i = 0; i < authors.size(); i++) {
                    if (authors.get(i).isSelected()) {
                        selectedAuthor = authors.get(i);
                        break;
                    }
                }
            } else if (addEpisodeFor.equalsIgnoreCase("update_story") && type.equalsIgnoreCase("add")) {
                for (int i = 0; i < authors.size(); i++) {
                    if (authors.get(i).isSelected()) {
                        selectedAuthor = authors.get(i);
                        break;
                    }
                }
            }
        }

        // The adapter is created only after the author list is settled, because edit mode swaps in
        // a different list object above and the adapter is given whichever object the field holds
        // at this point.
        authorsAdapter = new AuthorsAdapter(this, authors);
        recyclerViewAuthors.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewAuthors.setAdapter(authorsAdapter);

        // The message adapter is given communityMessageList itself, so the code below changes that
        // list in place and then calls a notify method instead of building a new list.
        messageAdapter = new MessageAdapter(this, communityMessageList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerViewEpisode.setLayoutManager(linearLayoutManager);
        recyclerViewEpisode.setAdapter(messageAdapter);

        // Only edit mode fetches stored lines; add mode starts with an empty list.
        if (type.equalsIgnoreCase("edit")) {
            getMessages();
        }


        // All five views route into this activity's onClick, which tells them apart by id.
        imageViewSend.setOnClickListener(this);
        buttonAddAuthors.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        textViewDone.setOnClickListener(this);
        imageViewAuthors.setOnClickListener(this);
    }

    /**
     * Confirmation shown on every back action. "Yes" closes the screen without writing anything,
     * so lines and authors typed so far are dropped; "No" only dismisses the dialog. The layout is
     * the shared logout dialog with its title text replaced.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_log_out, null);

        Button buttonYes = view.findViewById(R.id.buttonYesDialogLogout);
        Button buttonNo = view.findViewById(R.id.buttonNoDialogLogout);

        TextView title = view.findViewById(R.id.textViewTitleDialogLogout);
        title.setText("Are you sure you want to exit story ? You will loose all your progress.");

        builder.setView(view);

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        // The field is assigned here, before show(), so the "No" listener above finds the dialog
        // when it runs.
        exitDialog = builder.create();
        exitDialog.show();
        // The transparent background lets the inflated layout's own shape show; any exception from
        // this styling step is ignored so the dialog still appears.
        try {
            exitDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        } catch (Exception e) {

        }
    }

    /**
     * Loads the episode's stored lines from the Messages subcollection, ordered by the messageId
     * field rather than by document id, because lines are saved under random document ids. Results
     * are appended to the existing list, which is empty at this point since the call happens once
     * from onCreate. Passing the activity to addOnSuccessListener scopes the listener to the
     * activity's lifecycle.
     */
    private void getMessages() {
        firebaseFirestore.collection("Episodes")
                .document(episodeId)
                .collection("Messages")
                .orderBy("messageId", Query.Direction.ASCENDING)
                .get()
                .addOnSuccessListener(this, new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // An empty or missing result leaves the line list empty and the screen
                        // blank.
                        if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                            for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                                if (documentSnapshot != null && documentSnapshot.exists()) {
                                    // Each document is mapped onto CommunityMessage, which carries
                                    // the author object saved with that line.
                                    CommunityMessage communityMessage = documentSnapshot.toObject(CommunityMessage.class);
                                    communityMessageList.add(communityMessage);
                                }
                                messageAdapter.notifyDataSetChanged();
                                recyclerViewEpisode.smoothScrollToPosition(recyclerViewEpisode.getAdapter().getItemCount());
                            }
                        }
                    }
                });
    }

    /**
     * Pairs with the register call in onCreate; leaving it out would keep this activity reachable
     * from the default bus after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * System back never closes the screen directly; it always goes through the exit confirmation,
     * and the toolbar back arrow reaches the same dialog through onClick.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Dispatches by the clicked view's id: back, add author, open the author list, send a line, or
     * Done.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.buttonAddAuthor:
                showAddAuthorDialog();
                break;
            case R.id.imageViewAuthorAddEpisode:
                // The current author list goes to the author list screen as an extra; changes to
                // authors reach this list through the event-bus handlers below, not through an
                // activity result.
                Intent authorIntent = new Intent(this, AuthorListActivity.class);
                authorIntent.putExtra("authors", authors);
                startActivity(authorIntent);
                break;
            case R.id.imageViewSend:
                // Sending a line needs at least one author; an empty text box is ignored with no
                // message.
                String message = editTextMessage.getText().toString();
                if (authors.size() == 0) {
                    Toast.makeText(this, "Please create person first.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!TextUtils.isEmpty(message)) {
                    // A new line's id is one more than the last line's id, or 1 for the first. For
                    // example, with lines whose ids are 1, 2 and 5, the next id is 6. Ids are not
                    // renumbered after deletions, so they stay increasing in list order.
                    int messageId = 1;

                    if (communityMessageList.size() > 0) {
                        messageId = communityMessageList.get(communityMessageList.size() - 1).getMessageId() + 1;
                    }

                    // The line stores a reference to the current speaker object, so a later author
                    // edit has to re-point lines by name, as eventBusAuthorEdited does.
                    CommunityMessage communityMessage = new CommunityMessage(messageId, message, "text", selectedAuthor);
                    communityMessageList.add(communityMessage);
                    messageAdapter.notifyDataSetChanged();
                    // The box is cleared only after the line is in the list, and the view then
                    // scrolls toward the newest line.
                    editTextMessage.setText("");

                    recyclerViewEpisode.smoothScrollToPosition(recyclerViewEpisode.getAdapter().getItemCount());
                }
                break;
            case R.id.textViewDone:
                // Saving needs at least 50 lines: 49 lines only shows the snackbar, 50 or more
                // continues to the save path chosen by type and from.
                if (communityMessageList.size() >= 50) {

                    if (type.equalsIgnoreCase("add")) {

                        // For a brand-new story the story document is written first so the episode
                        // points at a stored story. The user's "stories" counter is incremented
                        // without waiting for its result, and saveEpisode runs after the story
                        // write succeeds. The progress dialog is shown here, which is why
                        // saveEpisode skips showing it for new_story.
                        if (addEpisodeFor.equalsIgnoreCase("new_story")) {
                            sweetAlertDialog.show();
                            firebaseFirestore.collection("Stories")
                                    .document(communityStory.getStoryId())
                                    .set(communityStory)
                                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {

                                            firebaseFirestore.collection("Users")
                                                    .document(firebaseAuth.getCurrentUser().getUid())
                                                    .update("stories", FieldValue.increment(1));

                                            saveEpisode();
                                        }
                                    }).addOnFailureListener(this, new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    sweetAlertDialog.dismiss();
                                    Toast.makeText(AddEpisodeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                            // This break stops the switch here so saveEpisode is not called a
                            // second time at the line below; for a new story it runs only from the
                            // success callback above.
                            break;
                        }
                        // Adding an episode to an existing story skips the story write and saves
                        // the episode directly.
                        saveEpisode();
                    } else {
                        // Editing replaces the episode's stored lines instead of creating a new
                        // episode.
                        deleteMessages();
                    }
                } else {
                    // The snackbar's "Ok" action has an empty handler; tapping an action dismisses
                    // the snackbar.
                    Snackbar.make(constraintLayout, "Story cannot be less than 50 lines.", Snackbar.LENGTH_LONG)
                            .setAction("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).setActionTextColor(ContextCompat.getColor(this, R.color.colorPink)).show();
                }
                break;
        }
    }

    /**
     * Replaces every stored line of the episode with the in-memory list in two batched commits:
     * first a read of all Messages documents, then one batch deleting them, then a second batch
     * writing the current lines under new random document ids. The messageId field travels with
     * each CommunityMessage, so getMessages still restores the same order. After both commits the
     * story status is updated according to the user's role.
     */
    private void deleteMessages() {
        sweetAlertDialog.show();
        // The delete batch is created before the read and filled inside the success callback, once
        // the documents to delete are known.
        WriteBatch batch = firebaseFirestore.batch();
        firebaseFirestore.collection("Episodes")
                .document(episodeId)
                .collection("Messages")
                .get()
                .addOnSuccessListener(this, new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                            batch.delete(documentSnapshot.getReference());
                        }
                        batch.commit().addOnSuccessListener(AddEpisodeActivity.this, new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // A fresh batch is needed because a Firestore WriteBatch can be
                                // committed only once; this one shadows the delete batch from the
                                // outer scope.
                                WriteBatch batch = firebaseFirestore.batch();
                                for (int j = 0; j < communityMessageList.size(); j++) {
                                    DocumentReference episodeDocument = firebaseFirestore
                                            .collection("Episodes")
                                            .document(episodeId)
                                            .collection("Messages")
                                            .document();
                                    batch.set(episodeDocument, communityMessageList.get(j));
                                }
                                // This listener is not tied to the activity, so it still runs if
                                // the screen has stopped; it dismisses the progress dialog first
                                // in both outcomes.
                                batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        sweetAlertDialog.dismiss();
                                        if (task.isSuccessful()) {
                                            // Admins and trusted users skip review. Their story
                                            // becomes approved only when it was rejected or
                                            // unpublished, and any other status is left untouched.
                                            if (user != null && (user.getType().equalsIgnoreCase("admin") || user.isTrusted())) {
                                                if (communityStory.getStatus().equalsIgnoreCase("rejected") || communityStory.getStatus().equalsIgnoreCase("unpublished")) {
                                                    // The update also sets reviewFor to "new_episode";
                                                    // the local copy's status is changed only after the
                                                    // server write succeeds.
                                                    firebaseFirestore.collection("Stories")
                                                            .document(communityStory.getStoryId())
                                                            .update("status", "approved", "reviewFor", "new_episode")
                                                            .addOnSuccessListener(AddEpisodeActivity.this, new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    // The local story object is updated before
                                                                    // EventBusStoryUpdated is posted, so subscribers
                                                                    // receive the new "approved" status.
                                                                    communityStory.setStatus("approved");
                                                                    EventBus.getDefault().post(new EventBusRefreshStories());
                                                                    EventBus.getDefault().post(new EventBusStoryUpdated(communityStory));
                                                                    Toast.makeText(AddEpisodeActivity.this, "Your story has been sent for review.", Toast.LENGTH_LONG).show();
                                                                    finish();
                                                                }
                                                            });
                                                } else {
                                                    EventBus.getDefault().post(new EventBusRefreshStories());
                                                    Toast.makeText(AddEpisodeActivity.this, "Your story has been sent for review.", Toast.LENGTH_LONG).show();
                                                    finish();
                                                }
                                            } else {
                                                // Every other user, or a null user, sends the story
                                                // back to "pending" with reviewFor "new_episode";
                                                // the screen closes only after this update succeeds.
                                                firebaseFirestore.collection("Stories")
                                                        .document(communityStory.getStoryId())
                                                        .update("status", "pending", "reviewFor", "new_episode")
                                                        .addOnSuccessListener(AddEpisodeActivity.this, new OnSuccessListener<Void>() {
                                                            @Override
                                                            public void onSuccess(Void aVoid) {
                                                                EventBus.getDefault().post(new EventBusRefreshStories());
                                                                Snackbar.make(constraintLayout, "Your story has been sent for review.", Snackbar.LENGTH_LONG)
                                                                        .setAction("Ok", new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View view) {

                                                                            }
                                                                        }).setActionTextColor(ContextCompat.getColor(AddEpisodeActivity.this, R.color.colorPink)).show();
                                                                Toast.makeText(AddEpisodeActivity.this, "Story updated successfully.", Toast.LENGTH_SHORT).show();
                                                                finish();
                                                            }
                                                        });
                                            }
                                        } else {
                                            Toast.makeText(AddEpisodeActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }).addOnFailureListener(AddEpisodeActivity.this, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                sweetAlertDialog.dismiss();
                                Toast.makeText(AddEpisodeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                sweetAlertDialog.dismiss();
                Toast.makeText(AddEpisodeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Creates a new episode for the story: writes the episode document with the current author
     * list, then all lines in one batch, then deducts 2 diamonds, then notifies readers. Each step
     * starts in the success callback of the one before, so a failure stops the chain, dismisses
     * the progress dialog and shows the error. Called from onClick directly for update_story, or
     * after the story write for new_story.
     */
    private void saveEpisode() {

        // For new_story the dialog is already showing from the story write in onClick, so it is
        // only shown here for other modes.
        if (!addEpisodeFor.equalsIgnoreCase("new_story")) {
            sweetAlertDialog.show();
        }

        // document().getId() creates an id locally without writing, so the same id names the
        // episode document and the parent of its Messages subcollection below.
        String id = firebaseFirestore.collection("Episodes").document().getId();
        // The episode stores the story id, the signed-in user's uid and the whole author list as
        // it stands when Done is pressed.
        Episode episode = new Episode(id, communityStory.getStoryId(), firebaseAuth.getCurrentUser().getUid(), authors, false);

        firebaseFirestore.collection("Episodes")
                .document(id)
                .set(episode)
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        // Every line goes into one batch under a random document id inside this
                        // episode; order is restored later from each line's messageId field.
                        WriteBatch batch = firebaseFirestore.batch();
                        for (int j = 0; j < communityMessageList.size(); j++) {
                            DocumentReference episodeDocument = firebaseFirestore
                                    .collection("Episodes")
                                    .document(id)
                                    .collection("Messages")
                                    .document();
                            batch.set(episodeDocument, communityMessageList.get(j));
                        }

                        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // The deduction is computed from the locally stored "diamonds"
                                    // preference, not from the server. For example, a stored 10
                                    // becomes 8, which is saved back to the preference and then
                                    // written to the user's "diamond" field.
                                    int diamond = sharedPreferences.getInt("diamonds", 0);
                                    diamond -= 2;
                                    sharedPreferences.edit().putInt("diamonds", diamond).apply();

                                    firebaseFirestore.collection("Users")
                                            .document(firebaseAuth.getCurrentUser().getUid())
                                            .update("diamond", diamond)
                                            .addOnSuccessListener(AddEpisodeActivity.this, new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {

                                                    // Adding to an existing story notifies every reader
                                                    // of the story owner with a "new_episode"
                                                    // notification that carries this episode's id. The
                                                    // return after this block keeps the approved-story
                                                    // path below from also running.
                                                    if (addEpisodeFor.equalsIgnoreCase("update_story")) {
                                                        firebaseFirestore.collection("Users")
                                                                .document(communityStory.getUserId())
                                                                .collection("Readers")
                                                                .get()
                                                                .addOnSuccessListener(AddEpisodeActivity.this, new OnSuccessListener<QuerySnapshot>() {
                                                                    @Override
                                                                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                                                        // With no readers there is nothing to notify, so the
                                                                        // save finishes at once.
                                                                        if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                                                                            WriteBatch batch = firebaseFirestore.batch();
                                                                            for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                                                                                Reader reader = documentSnapshot.toObject(Reader.class);

                                                                                // The notification id is generated first so the same
                                                                                // id is both the document id and a field inside the
                                                                                // notification.
                                                                                String notificationId = firebaseFirestore.collection("Users")
                                                                                        .document(reader.getUserId())
                                                                                        .collection("Notifications")
                                                                                        .document().getId();

                                                                                // Sender name, image and user name come from local
                                                                                // preferences, each defaulting to an empty string
                                                                                // when unset.
                                                                                NotificationModel notification = new NotificationModel(notificationId, firebaseAuth.getCurrentUser().getUid(),
                                                                                        "new_episode", sharedPreferences.getString("profile_name", ""),
                                                                                        sharedPreferences.getString("profile_image", ""), "",
                                                                                        communityStory.getStoryId(), episode.getEpisodeId(), communityStory.getStoryTitle(),
                                                                                        false, false, sharedPreferences.getString("user_name", ""));

                                                                                batch.set(firebaseFirestore.collection("Users")
                                                                                        .document(reader.getUserId())
                                                                                        .collection("Notifications")
                                                                                        .document(notificationId), notification);
                                                                            }
                                                                            // The screen closes with the same success message
                                                                            // whether or not the notification batch commits,
                                                                            // since the episode and its lines are already stored
                                                                            // at this point.
                                                                            batch.commit()
                                                                                    .addOnSuccessListener(AddEpisodeActivity.this, new OnSuccessListener<Void>() {
                                                                                        @Override
                                                                                        public void onSuccess(Void aVoid) {
                                                                                            sweetAlertDialog.dismiss();
                                                                                            EventBus.getDefault().post(new EventBusRefreshStories());
                                                                                            Toast.makeText(AddEpisodeActivity.this, "New episode created successfully.", Toast.LENGTH_LONG).show();
                                                                                            finish();
                                                                                        }
                                                                                    })
                                                                                    .addOnFailureListener(AddEpisodeActivity.this, new OnFailureListener() {
                                                                                        @Override
                                                                                        public void onFailure(@NonNull Exception e) {
                                                                                            sweetAlertDialog.dismiss();
                                                                                            EventBus.getDefault().post(new EventBusRefreshStories());
                                                                                            Toast.makeText(AddEpisodeActivity.this, "New episode created successfully.", Toast.LENGTH_LONG).show();
                                                                                            finish();
                                                                                        }
                                                                                    });
                                                                        } else {
                                                                            sweetAlertDialog.dismiss();
                                                                            EventBus.getDefault().post(new EventBusRefreshStories());
                                                                            Toast.makeText(AddEpisodeActivity.this, "New episode created successfully.", Toast.LENGTH_LONG).show();
                                                                            finish();
                                                                        }
                                                                    }
                                                                })
                                                                .addOnFailureListener(AddEpisodeActivity.this, new OnFailureListener() {
                                                                    @Override
                                                                    public void onFailure(@NonNull Exception e) {
                                                                        sweetAlertDialog.dismiss();
                                                                        EventBus.getDefault().post(new EventBusRefreshStories());
                                                                        Toast.makeText(AddEpisodeActivity.this, "New episode created successfully.", Toast.LENGTH_LONG).show();
                                                                        finish();
                                                                    }
                                                                });
                                                        return;
                                                    }

                                                    // For a brand-new story, readers are notified only
                                                    // when the story's status is already "approved".
                                                    // That notification has type "new_story" and an
                                                    // empty episode id.
                                                    if (communityStory.getStatus().equalsIgnoreCase("approved")) {
                                                        firebaseFirestore.collection("Users")
                                                                .document(communityStory.getUserId())
                                                                .collection("Readers")
                                                                .get()
                                                                .addOnSuccessListener(AddEpisodeActivity.this, new OnSuccessListener<QuerySnapshot>() {
                                                                    @Override
                                                                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                                                        if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                                                                            WriteBatch batch = firebaseFirestore.batch();
                                                                            for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                                                                                Reader reader = documentSnapshot.toObject(Reader.class);

                                                                                String notificationId = firebaseFirestore.collection("Users")
                                                                                        .document(reader.getUserId())
                                                                                        .collection("Notifications")
                                                                                        .document().getId();

                                                                                NotificationModel notification = new NotificationModel(notificationId, firebaseAuth.getCurrentUser().getUid(),
                                                                                        "new_story", sharedPreferences.getString("profile_name", ""),
                                                                                        sharedPreferences.getString("profile_image", ""), "",
                                                                                        communityStory.getStoryId(), "", communityStory.getStoryTitle(),
                                                                                        false, false, sharedPreferences.getString("user_name", ""));

                                                                                batch.set(firebaseFirestore.collection("Users")
                                                                                        .document(reader.getUserId())
                                                                                        .collection("Notifications")
                                                                                        .document(notificationId), notification);
                                                                            }
                                                                            // As in the update path, the screen closes after
                                                                            // this commit whether it succeeds or fails.
                                                                            batch.commit()
                                                                                    .addOnSuccessListener(AddEpisodeActivity.this, new OnSuccessListener<Void>() {
                                                                                        @Override
                                                                                        public void onSuccess(Void aVoid) {
                                                                                            sweetAlertDialog.dismiss();
                                                                                            EventBus.getDefault().post(new EventBusRefreshStories());
                                                                                            Toast.makeText(AddEpisodeActivity.this, "Your story has been sent for review.", Toast.LENGTH_LONG).show();
                                                                                            finish();
                                                                                        }
                                                                                    })
                                                                                    .addOnFailureListener(AddEpisodeActivity.this, new OnFailureListener() {
                                                                                        @Override
                                                                                        public void onFailure(@NonNull Exception e) {
                                                                                            sweetAlertDialog.dismiss();
                                                                                            EventBus.getDefault().post(new EventBusRefreshStories());
                                                                                            Toast.makeText(AddEpisodeActivity.this, "Your story has been sent for review.", Toast.LENGTH_LONG).show();
                                                                                            finish();
                                                                                        }
                                                                                    });
                                                                        } else {
                                                                            sweetAlertDialog.dismiss();
                                                                            EventBus.getDefault().post(new EventBusRefreshStories());
                                                                            Toast.makeText(AddEpisodeActivity.this, "Your story has been sent for review.", Toast.LENGTH_LONG).show();
                                                                            finish();
                                                                        }
                                                                    }
                                                                })
                                                                .addOnFailureListener(AddEpisodeActivity.this, new OnFailureListener() {
                                                                    @Override
                                                                    public void onFailure(@NonNull Exception e) {
                                                                        sweetAlertDialog.dismiss();
                                                                        EventBus.getDefault().post(new EventBusRefreshStories());
                                                                        Toast.makeText(AddEpisodeActivity.this, "Your story has been sent for review.", Toast.LENGTH_LONG).show();
                                                                        finish();
                                                                    }
                                                                });
                                                    } else {
                                                        // A new story with any status other than "approved"
                                                        // closes without notifying anyone.
                                                        sweetAlertDialog.dismiss();
                                                        EventBus.getDefault().post(new EventBusRefreshStories());
                                                        Toast.makeText(AddEpisodeActivity.this, "Your story has been sent for review.", Toast.LENGTH_LONG).show();
                                                        finish();
                                                    }
                                                }
                                            }).addOnFailureListener(AddEpisodeActivity.this, new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    sweetAlertDialog.dismiss();
                                                    Toast.makeText(AddEpisodeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                } else {
                                    // If the line batch fails, the episode document already
                                    // exists; the dialog closes and the screen stays open with the
                                    // error.
                                    sweetAlertDialog.dismiss();
                                    Toast.makeText(AddEpisodeActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            // Failure writing the episode document itself: nothing after it was attempted, and the
            // screen stays open.
            @Override
            public void onFailure(@NonNull Exception e) {
                sweetAlertDialog.dismiss();
                Toast.makeText(AddEpisodeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes the first author whose name matches, ignoring case, so author names act as identity
     * here. Lines already written by that author keep their author object and are not removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusAuthorDeleted(EventBusAuthorDeleted eventBusAuthorDeleted) {
        for (int i = 0; i < authors.size(); i++) {
            if (authors.get(i).getAuthorName().equalsIgnoreCase(eventBusAuthorDeleted.getAuthor().getAuthorName())) {
                authors.remove(i);
                authorsAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Replaces the author at the event's position and re-points lines whose author name equals the
     * old name exactly, with case mattering here unlike in the delete handler. The position must
     * be a valid index into authors or set() throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusAuthorEdited(EventBusAuthorEdited eventBusAuthorEdited) {
        authors.set(eventBusAuthorEdited.getPosition(), eventBusAuthorEdited.getAuthor());
        authorsAdapter.notifyItemChanged(eventBusAuthorEdited.getPosition());

        // The current speaker follows the edit only when the edited author carries the selected
        // flag; otherwise selectedAuthor keeps the old object.
        if (eventBusAuthorEdited.getAuthor().isSelected()) {
            selectedAuthor = eventBusAuthorEdited.getAuthor();
        }

        for (int i = 0; i < communityMessageList.size(); i++) {
            if (communityMessageList.get(i).getAuthor().getAuthorName().equals(eventBusAuthorEdited.getOldAuthor().getAuthorName())) {
                communityMessageList.get(i).setAuthor(eventBusAuthorEdited.getAuthor());
            }
        }

        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps exactly one author selected: every flag is cleared first, then the clicked position is
     * set and becomes the speaker for new lines.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusAuthorClick(EventBusAuthorClick eventBusAuthorClick) {
        for (int i = 0; i < authors.size(); i++) {
            authors.get(i).setSelected(false);
        }
        authors.get(eventBusAuthorClick.getPosition()).setSelected(true);
        selectedAuthor = authors.get(eventBusAuthorClick.getPosition());
        authorsAdapter.notifyDataSetChanged();
    }

    /**
     * Opens an edit/delete menu anchored on the long-pressed line's view. Any menu item other than
     * the edit item deletes the line at the event's position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusMessageLongClick(EventBusMessageLongClick eventBusMessageLongClick) {
        PopupMenu menu = new PopupMenu(this, eventBusMessageLongClick.getView());
        menu.getMenuInflater().inflate(R.menu.menu_message, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menuEditMessage) {
                    showUpdateMessage(eventBusMessageLongClick.getPosition());
                } else {
                    // Remaining ids are not renumbered after a removal. For example, ids 1, 2, 3
                    // with 2 removed leave 1, 3, and the next new line gets 4; removing 3 instead
                    // leaves 1, 2, and the next line gets 3.
                    communityMessageList.remove(eventBusMessageLongClick.getPosition());
                    messageAdapter.notifyItemRemoved(eventBusMessageLongClick.getPosition());
                }
                return true;
            }
        });
        menu.show();
    }

    /**
     * Edits the text of the line at pos in place, reusing the add-author layout with its color
     * controls hidden; the line's author and messageId are left unchanged.
     */
    private void showUpdateMessage(int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_add_author, null);

        EditText editText = view.findViewById(R.id.editTextAddAuthorDialog);
        EditText editTextColor = view.findViewById(R.id.editTextColorAddAuthorDialog);
        Button buttonYes = view.findViewById(R.id.buttonYesDialogLogout);
        Button buttonNo = view.findViewById(R.id.buttonNoDialogLogout);
        ImageView imageViewColor = view.findViewById(R.id.imageViewColorAddAuthorDialog);
        imageViewColor.setVisibility(View.GONE);

        buttonYes.setText("Edit");
        // The edit box is set to capitalize the start of sentences while the existing line text is
        // loaded into it.
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editTextColor.setVisibility(View.GONE);

        editText.setText(communityMessageList.get(pos).getMessage());
        builder.setView(view);

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = editText.getText().toString();
                // An empty edit is rejected with a toast and the dialog stays open, so a line can
                // never be blanked through this path.
                if (!TextUtils.isEmpty(message)) {
                    editMesDialog.dismiss();
                    communityMessageList.get(pos).setMessage(message);
                    messageAdapter.notifyItemChanged(pos);
                } else {
                    Toast.makeText(AddEpisodeActivity.this, "Please enter message.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMesDialog.dismiss();
            }
        });

        editMesDialog = builder.create();
        editMesDialog.show();
        try {
            editMesDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        } catch (Exception e) {

        }
    }

    /**
     * Collects a name and a color for a new author and appends it to the author list. Both fields
     * are required, and the new author is never selected automatically, so the speaker does not
     * change.
     */
    private void showAddAuthorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_add_author, null);

        EditText editText = view.findViewById(R.id.editTextAddAuthorDialog);
        EditText editTextColor = view.findViewById(R.id.editTextColorAddAuthorDialog);
        Button buttonYes = view.findViewById(R.id.buttonYesDialogLogout);
        Button buttonNo = view.findViewById(R.id.buttonNoDialogLogout);
        View viewColor = view.findViewById(R.id.viewBackgroundAddAuthorDialog);

        // The color box cannot take keyboard focus, so tapping it opens the picker, and the picker
        // is the only way to fill it.
        editTextColor.setFocusable(false);
        editTextColor.setClickable(true);
        editTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker shows the colors palette, with a fixed default string passed
                // alongside it.
                MaterialColorPickerDialog colorPickerDialog = new MaterialColorPickerDialog.Builder(AddEpisodeActivity.this,
                        getString(R.string.material_dialog_title),
                        getString(R.string.material_dialog_positive_button),
                        getString(R.string.material_dialog_negative_button),
                        new ColorListener() {
                            @Override
                            public void onColorSelected(int index, String color) {
                                // The picked color string is both shown in the box and parsed for
                                // the preview swatch; the string in the box is what the new author
                                // stores.
                                editTextColor.setText(color);
                                viewColor.setBackgroundColor(Color.parseColor(color));
                            }
                        }, "#f6e58d", ColorSwatch._300, ColorShape.CIRCLE, colors)
                        .build();
                colorPickerDialog.show();
            }
        });

        builder.setView(view);

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                String color = editTextColor.getText().toString();

                // The name is checked before the color, so with both empty the user is asked for
                // the name first.
                if (!TextUtils.isEmpty(name)) {
                    if (!TextUtils.isEmpty(color)) {
                        addAuthorDialog.dismiss();
                        // The second Author argument alternates by list size: with size s, (s-1) %
                        // 2 != 0 gives 1, otherwise 0. With only the Narrator (s=1) the next
                        // author gets 0, at s=2 it gets 1, at s=3 it gets 0; with an empty list,
                        // (0-1) % 2 is -1 in Java, so it gets 1.
                        if ((authors.size() - 1) % 2 != 0) {
                            Author author = new Author(name, 1, color, false);
                            authors.add(author);
                        } else {
                            Author author = new Author(name, 0, color, false);
                            authors.add(author);
                        }
                        authorsAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(AddEpisodeActivity.this, "Please select color.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddEpisodeActivity.this, "Please enter person name.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAuthorDialog.dismiss();
            }
        });

        // The field is set here so the "Yes" and "No" listeners can dismiss this instance.
        addAuthorDialog = builder.create();
        addAuthorDialog.show();
        try {
            addAuthorDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        } catch (Exception e) {

        }
    }

    /**
     * Fills the palette used by the color picker; it is called once from onCreate, and a second
     * call would append the same entries again.
     */
    private void getColors() {
        colors.add("#B71C1C");
        colors.add("#F44336");
        colors.add("#D81B60");

        colors.add("#880E4F");
        colors.add("#6A1B9A");
        colors.add("#4A148C");

        colors.add("#512DA8");
        colors.add("#1565C0");

        colors.add("#0288D1");
        colors.add("#00BCD4");

        colors.add("#00897B");
        colors.add("#2E7D32");
        colors.add("#76FF03");
        colors.add("#CDDC39");
        colors.add("#FFEB3B");
        colors.add("#FF8F00");
        colors.add("#E65100");
        colors.add("#FF9800");
        colors.add("#BF360C");
        colors.add("#FF5722");
        colors.add("#4E342E");
        colors.add("#795548");
        colors.add("#9E9E9E");
        colors.add("#546E7A");
        colors.add("#B0BEC5");

        colors.add("#E65100");

        colors.add("#FFFFFF");
        colors.add("#000000");
        colors.add("#827717");
        colors.add("#0097A7");
    }
}
