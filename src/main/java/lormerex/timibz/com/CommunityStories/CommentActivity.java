/*
 * Shows the comments on one story, read live from a Firestore subcollection, and lets the user
 * post new comments and edit, delete, pin or report existing ones through popup menus. onCreate
 * reads the story id, title and author id from the intent and cached profile and permission values
 * from default SharedPreferences, registers on EventBus, and starts the snapshot listener in
 * loadComments. Each EventBusCommentMoreClick, carrying a row position and anchor view, picks a
 * menu from the admin flag, the story author and the comment owner, and the chosen item calls
 * deleteComment, pinComment, reportComment or showUpdateMessage. commentList is shared by the
 * adapter, the listener and every action, so event positions must match the current list order.
 */
package lormerex.timibz.com.CommunityStories;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Adapters.CommentAdapter;
import lormerex.timibz.com.Models.Comment;
import lormerex.timibz.com.Models.community.ReportComment;
import lormerex.timibz.com.Models.eventbus.EventBusCommentMoreClick;
import lormerex.timibz.com.R;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the click listener for the back and send views, dispatched by view id in onClick.
 */
public class CommentActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView imageViewBack;
    private TextView textViewTitle;
    private RecyclerView recyclerViewComments;
    private ProgressBar progressBar;
    private EditText editTextComment;
    private ImageView imageViewSendComment;
    private String storyTitle;
    private String storyId;
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firebaseFirestore;
    private SweetAlertDialog sweetAlertDialog;
    /**
     * Same instance is handed to the adapter, so every change here must be followed by an adapter
     * notify call; a pinned comment is moved to index 0 by swapping.
     */
    private List<Comment> commentList=new ArrayList<>();
    private CommentAdapter commentAdapter;
    private SharedPreferences sharedPreferences;
    private String userProfileName;
    private String userImage;
    /**
     * Non-admins need at least 3 invites and a signed-in user before the comment box is enabled or
     * a row menu opens.
     */
    private int totalInvites;
    /**
     * Read from the boolean preference "user_type"; true grants the admin menus and skips the
     * invite check.
     */
    private boolean isAdminUser;
    /**
     * Holds the open edit dialog so the button listeners built before create() can dismiss it when
     * clicked.
     */
    private AlertDialog editMesDialog;
    /**
     * Story author's uid from the intent, compared case-insensitively with the signed-in uid and
     * each comment's user id to choose a menu.
     */
    private String authorId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment);
        // Registered here and unregistered in onDestroy, so the subscriber below only runs while
        // this activity exists.
        EventBus.getDefault().register(this);

        // Missing extras leave storyId, storyTitle and authorId null; with a null title the header
        // reads "null Thoughts" by string concatenation.
        if (getIntent()!=null){
            authorId = getIntent().getStringExtra("author_id");
            storyId=getIntent().getStringExtra("story_id");
            storyTitle=getIntent().getStringExtra("story_name");
        }

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseFirestore = FirebaseFirestore.getInstance();

        imageViewBack=findViewById(R.id.back);

        textViewTitle=findViewById(R.id.textViewCommentsTitle);
        recyclerViewComments=findViewById(R.id.recyclerViewComments);
        progressBar=findViewById(R.id.progressBarComments);
        editTextComment=findViewById(R.id.editTextComment);
        imageViewSendComment=findViewById(R.id.imageViewSend);
        // One progress dialog is reused by delete, pin and report; it is not cancelable, so the
        // user waits until the success or failure callback dismisses it.
        sweetAlertDialog=new SweetAlertDialog(this);
        sweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setTitleText("Please wait...");

        textViewTitle.setText(storyTitle + " Thoughts");

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Profile values are read once here, so changes made elsewhere while this screen is open
        // are not picked up.
        isAdminUser = sharedPreferences.getBoolean("user_type", false);
        totalInvites = sharedPreferences.getInt("total_invites", 0);
        userProfileName = sharedPreferences.getString("profile_name", "");
        userImage = sharedPreferences.getString("profile_image_thumbnail", "");

        // Example: a non-admin with totalInvites 2, or with no signed-in user, gets a disabled box
        // showing the notice and no send icon; admins skip this check.
        if(!isAdminUser){

            if (totalInvites < 3 ||  firebaseAuth.getCurrentUser()==null) {
                editTextComment.setEnabled(false);
                editTextComment.setText("You need to send 3 invites to activate comments.");
                imageViewSendComment.setVisibility(View.GONE);
            }
        }
        // The adapter gets commentList itself, not a copy, which is why later code notifies it
        // after mutating the list.
        commentAdapter=new CommentAdapter(this,commentList);
        recyclerViewComments.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewComments.setAdapter(commentAdapter);

        // Starts the live listener before the click handlers are attached; rows appear as the
        // first snapshot arrives.
        loadComments();
        imageViewSendComment.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from holding and calling into a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
    /**
     * MAIN thread mode lets the handler build popups and touch the list directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusCommentMoreClick(final EventBusCommentMoreClick eventBusCommentMoreClick){
        // && binds tighter than ||, so this is isAdminUser || (totalInvites >= 3 && signed in); an
        // admin with 0 invites passes, a non-admin with 5 invites and no user gets no menu.
        if (isAdminUser ||  totalInvites >= 3 && firebaseAuth.getCurrentUser() != null) {
            // Branches are tested in order and the first match wins: admin on another user's
            // comment gets the admin menu, whose handler acts on report, pin and delete.
            if (isAdminUser && !commentList.get(eventBusCommentMoreClick.getPosition()).getUserId().equalsIgnoreCase(firebaseAuth.getCurrentUser().getUid())) {
                PopupMenu popupMenu = new PopupMenu(this, eventBusCommentMoreClick.getView());
                popupMenu.getMenuInflater().inflate(R.menu.menu_admin_comment, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == R.id.menuReportPin) {
                            reportComment(commentList.get(eventBusCommentMoreClick.getPosition()).getCommentId(), commentList.get(eventBusCommentMoreClick.getPosition()).getComment());
                        } else if (item.getItemId() == R.id.pinComment) {
                            // Finds the first comment currently flagged pinned, or leaves "" when
                            // none is, so pinComment knows which earlier pin to clear on the
                            // server.
                            String id = "";
                            for (Comment comment : commentList) {
                                if (comment.isPinned()) {
                                    id = comment.getCommentId();
                                    break;
                                }
                            }
                            // The row position is read again when the item is clicked, not when
                            // the menu opened.
                            pinComment(commentList.get(eventBusCommentMoreClick.getPosition()).getCommentId(), eventBusCommentMoreClick.getPosition(), id);
                            return true;
                        } else if (item.getItemId() == R.id.menuDeleteComment) {
                            //delete comment
                            deleteComment(commentList.get(eventBusCommentMoreClick.getPosition()).getCommentId(), eventBusCommentMoreClick.getPosition());
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
            else if(isAdminUser && (commentList.get(eventBusCommentMoreClick.getPosition()).getUserId().equalsIgnoreCase(firebaseAuth.getCurrentUser().getUid()))){
                PopupMenu popupMenu = new PopupMenu(this, eventBusCommentMoreClick.getView());
                popupMenu.getMenuInflater().inflate(R.menu.menu_author_comment, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == R.id.menuReportPin) {
                            reportComment(commentList.get(eventBusCommentMoreClick.getPosition()).getCommentId(), commentList.get(eventBusCommentMoreClick.getPosition()).getComment());
                        } else if (item.getItemId() == R.id.pinComment) {
                            String id = "";
                            for (Comment comment : commentList) {
                                if (comment.isPinned()) {
                                    id = comment.getCommentId();
                                    break;
                                }
                            }
                            pinComment(commentList.get(eventBusCommentMoreClick.getPosition()).getCommentId(), eventBusCommentMoreClick.getPosition(), id);
                            return true;
                        } else if (item.getItemId() == R.id.menuEditComment) {
                            //edit comment
                            showUpdateMessage(eventBusCommentMoreClick.getPosition());
                        } else if (item.getItemId() == R.id.menuDeleteComment) {
                            //delete comment
                            deleteComment(commentList.get(eventBusCommentMoreClick.getPosition()).getCommentId(), eventBusCommentMoreClick.getPosition());
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }

            else if(authorId.equalsIgnoreCase(firebaseAuth.getCurrentUser().getUid()) && authorId.equalsIgnoreCase(commentList.get(eventBusCommentMoreClick.getPosition()).getUserId())){
                //comment is from the author
                PopupMenu popupMenu = new PopupMenu(this, eventBusCommentMoreClick.getView());
                popupMenu.getMenuInflater().inflate(R.menu.menu_author_comment, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == R.id.menuReportPin) {
                            reportComment(commentList.get(eventBusCommentMoreClick.getPosition()).getCommentId(), commentList.get(eventBusCommentMoreClick.getPosition()).getComment());
                        } else if (item.getItemId() == R.id.pinComment) {
                            String id = "";
                            for (Comment comment : commentList) {
                                if (comment.isPinned()) {
                                    id = comment.getCommentId();
                                    break;
                                }
                            }
                            pinComment(commentList.get(eventBusCommentMoreClick.getPosition()).getCommentId(), eventBusCommentMoreClick.getPosition(), id);
                            return true;
                        } else if (item.getItemId() == R.id.menuEditComment) {
                            //edit comment
                            showUpdateMessage(eventBusCommentMoreClick.getPosition());
                        } else if (item.getItemId() == R.id.menuDeleteComment) {
                            //delete comment
                            deleteComment(commentList.get(eventBusCommentMoreClick.getPosition()).getCommentId(), eventBusCommentMoreClick.getPosition());
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }

            else if (authorId.equalsIgnoreCase(firebaseAuth.getCurrentUser().getUid())  && !authorId.equalsIgnoreCase(commentList.get(eventBusCommentMoreClick.getPosition()).getUserId())) {
                PopupMenu popupMenu = new PopupMenu(this, eventBusCommentMoreClick.getView());
                popupMenu.getMenuInflater().inflate(R.menu.menu_pin_comment, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == R.id.menuReportPin) {
                            reportComment(commentList.get(eventBusCommentMoreClick.getPosition()).getCommentId(), commentList.get(eventBusCommentMoreClick.getPosition()).getComment());
                        } else if (item.getItemId() == R.id.pinComment) {
                            String id = "";
                            for (Comment comment : commentList) {
                                if (comment.isPinned()) {
                                    id = comment.getCommentId();
                                    break;
                                }
                            }
                            pinComment(commentList.get(eventBusCommentMoreClick.getPosition()).getCommentId(), eventBusCommentMoreClick.getPosition(), id);
                            return true;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
            else if (firebaseAuth.getCurrentUser().getUid().equalsIgnoreCase(commentList.get(eventBusCommentMoreClick.getPosition()).getUserId())) {
                PopupMenu popupMenu = new PopupMenu(this, eventBusCommentMoreClick.getView());
                popupMenu.getMenuInflater().inflate(R.menu.menu_my_comment, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menuEditComment) {
                            showUpdateMessage(eventBusCommentMoreClick.getPosition());
                        } else if (item.getItemId() == R.id.menuDeleteComment) {
                            //delete comment
                            deleteComment(commentList.get(eventBusCommentMoreClick.getPosition()).getCommentId(), eventBusCommentMoreClick.getPosition());
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
            else {
                PopupMenu popupMenu = new PopupMenu(this, eventBusCommentMoreClick.getView());
                popupMenu.getMenuInflater().inflate(R.menu.menu_report_comment, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == R.id.menuReportComment) {
                            reportComment(commentList.get(eventBusCommentMoreClick.getPosition()).getCommentId(), commentList.get(eventBusCommentMoreClick.getPosition()).getComment());
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        }
    }
    /**
     * Reuses the dialog_add_author layout for editing: the colour field and picker are hidden, the
     * confirm button is relabelled "Edit" and the field is prefilled with the current text.
     */
    private void showUpdateMessage(final int index) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CommentActivity.this);
        LayoutInflater layoutInflater = LayoutInflater.from(CommentActivity.this);
        View dialogView = layoutInflater.inflate(R.layout.dialog_add_author, null);
        final EditText editText = dialogView.findViewById(R.id.editTextAddAuthorDialog);
        final EditText editTextColor = dialogView.findViewById(R.id.editTextColorAddAuthorDialog);
        Button buttonYes = dialogView.findViewById(R.id.buttonYesDialogLogout);
        Button buttonNo = dialogView.findViewById(R.id.buttonNoDialogLogout);
        ImageView imageViewColorPicker = dialogView.findViewById(R.id.imageViewColorAddAuthorDialog);
        imageViewColorPicker.setVisibility(View.GONE);
        buttonYes.setText("Edit");
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editTextColor.setVisibility(View.GONE);
        editText.setHint("Enter thought...");
        editText.setText(commentList.get(index).getComment());
        alertDialog.setView(dialogView);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editTextString = editText.getText().toString();
                // Empty text shows a toast and leaves the dialog open for another try.
                if (!TextUtils.isEmpty(editTextString)) {
                    editMesDialog.dismiss();
                    // The local list and row change first; the Firestore update is sent without
                    // listeners, so the row shows the new text before the write completes and no
                    // result is reported.
                    commentList.get(index).setComment(editTextString);
                    commentAdapter.notifyItemChanged(index);
                    firebaseFirestore.collection("Stories").document(storyId).collection("Comments").document(commentList.get(index).getCommentId()).update("comment", editTextString);
                } else {
                    Toast.makeText(CommentActivity.this, "Please enter thought.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMesDialog.dismiss();
            }
        });
        // Assigned before show() so the Edit and cancel listeners above find a non-null dialog
        // when clicked.
        editMesDialog = alertDialog.create();
        editMesDialog.show();
        // Makes the window background transparent so the layout's own background shows; any
        // exception is ignored and the dialog stays shown.
        try {
            editMesDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        } catch (Exception e) {

        }
    }
    /**
     * Deletes the comment document, then decrements the story's "comments" counter by 1 (for
     * example 5 to 4); the row is removed locally only after both writes succeed.
     */
    private void deleteComment(String commentId,final int index){
        sweetAlertDialog.show();

        firebaseFirestore.collection("Stories").document(storyId)
                .collection("Comments").document(commentId).delete().addOnSuccessListener(this, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                firebaseFirestore.collection("Stories").document(storyId).update("comments", FieldValue.increment(-1L))
                        .addOnSuccessListener(CommentActivity.this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        sweetAlertDialog.dismiss();
                        // Needed because the snapshot listener ignores REMOVED changes; index is
                        // the position captured when the menu item was clicked.
                        commentList.remove(index);
                        commentAdapter.notifyItemRemoved(index);
                    }
                }).addOnFailureListener(CommentActivity.this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        sweetAlertDialog.dismiss();
                        Toast.makeText(CommentActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                sweetAlertDialog.dismiss();
                Toast.makeText(CommentActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Sets "pinned" true on the chosen comment, then, if a different comment was pinned before,
     * sets that one false; local flags and order are updated only after the server writes succeed.
     */
    private void pinComment(String commentId, final int commentIndex, final String lastPinCommentId) {
        sweetAlertDialog.show();
        firebaseFirestore.collection("Stories").document(storyId)
                .collection("Comments").document(commentId).update("pinned", true).addOnSuccessListener(this, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Skipped when no comment was pinned ("") or when the chosen comment was already
                // the pinned one, so no second write is made.
                if (!lastPinCommentId.isEmpty() && !lastPinCommentId.equals(commentId)) {
                    firebaseFirestore.collection("Stories").document(storyId)
                            .collection("Comments").document(lastPinCommentId).update("pinned", false).addOnSuccessListener(CommentActivity.this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            sweetAlertDialog.dismiss();
                            for (Comment comment : commentList) {
                                // Inside this branch the second test always holds, so only the
                                // chosen comment ends up flagged pinned.
                                comment.setPinned(comment.getCommentId().equals(commentId) && !lastPinCommentId.equals(commentId));
                            }
                            // Example: [A(pinned), B, C], pin C at index 2: flags become C true
                            // and A false, then the swap gives [C, B, A], so A lands in C's old
                            // slot, not back in date order.
                            Collections.swap(commentList, commentIndex, 0);
                            commentAdapter.notifyDataSetChanged();
                            Toast.makeText(CommentActivity.this, "Comment pinned successfully.", Toast.LENGTH_SHORT).show();
                        }
                    }).addOnFailureListener(CommentActivity.this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            sweetAlertDialog.dismiss();
                            Toast.makeText(CommentActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    sweetAlertDialog.dismiss();
                    // Local flags are set here because the snapshot listener ignores MODIFIED
                    // changes and would not reflect the new pinned values.
                    for (Comment comment : commentList) {
                        comment.setPinned(comment.getCommentId().equals(commentId));
                    }
                    // pinned comment goes to the top of the list
                    Collections.swap(commentList, commentIndex, 0);
                    commentAdapter.notifyDataSetChanged();
                    Toast.makeText(CommentActivity.this, "Comment pinned successfully.", Toast.LENGTH_SHORT).show();
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                sweetAlertDialog.dismiss();
                Toast.makeText(CommentActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * The report id comes from document().getId(), which is generated locally without a network
     * call, so it can be used as both the document key and a field of the report.
     */
    private void reportComment(String commentId,String comment) {
        sweetAlertDialog.show();
        String repCommentId = firebaseFirestore.collection("CommentReports").document().getId();
        // Carries the reporter's uid and profile name, the story author id, the story and comment
        // ids, the comment text and the story title.
        ReportComment reportComment = new ReportComment(repCommentId,firebaseAuth.getCurrentUser().getUid(),authorId,userProfileName,storyId,commentId, comment,storyTitle);

        firebaseFirestore.collection("CommentReports").document(repCommentId).set(reportComment)
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        sweetAlertDialog.dismiss();

                        Toast.makeText(CommentActivity.this, "Reported comment.", Toast.LENGTH_SHORT).show();
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                sweetAlertDialog.dismiss();
                Toast.makeText(CommentActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.imageViewSend:
                // TextUtils.isEmpty only checks for null or length 0, so whitespace-only text such
                // as "  " is still posted; empty text does nothing.
                String comment = editTextComment.getText().toString();
                if (!TextUtils.isEmpty(comment)){
                    saveComment(comment);
                }
                break;
        }
    }
    /**
     * Listens to the story's Comments ordered by commentDate; registering with the activity ties
     * the listener to its lifecycle, so it stops when the activity stops.
     */
    private void loadComments() {
        progressBar.setVisibility(View.VISIBLE);
        firebaseFirestore.collection("Stories").document(storyId).collection("Comments")
                .orderBy("commentDate").addSnapshotListener(this, new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                // Hidden on every event, including errors; error events change nothing else.
                progressBar.setVisibility(View.GONE);
                if (e==null && queryDocumentSnapshots!=null){
                    // Only ADDED changes are applied, each appended at the end; the first event
                    // delivers every existing comment as ADDED, later ones only new comments,
                    // while edits, deletes and pins update commentList directly.
                    for (DocumentChange documentChange:queryDocumentSnapshots.getDocumentChanges()){
                        switch (documentChange.getType()) {
                            case ADDED:
                                Comment comment = documentChange.getDocument().toObject(Comment.class);
                                commentList.add(comment);
                                commentAdapter.notifyItemInserted(commentList.size() - 1);
                                break;
                            case MODIFIED:
                                break;
                            case REMOVED:
                                break;
                        }
                    }
                    // After each event the first pinned comment is swapped to index 0, e.g. [A, B,
                    // P] becomes [P, B, A]; when it is already at 0 the swap changes nothing but
                    // the full refresh still runs.
                    int index = -1;
                    for (int i = 0; i < commentList.size(); i++) {
                        if (commentList.get(i).isPinned()) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        Collections.swap(commentList, index, 0);
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * The new comment is not added to commentList here; it appears when the snapshot listener
     * reports it as ADDED.
     */
    private void saveComment(String comment) {
        // The id is generated locally and reused as the document key, so the stored Comment
        // carries its own id.
        String commentId = firebaseFirestore.collection("Stories").document(storyId)
                .collection("Comments").document().getId();
        Comment newComment = new Comment(commentId,firebaseAuth.getCurrentUser().getUid(),storyId,userProfileName,userImage,authorId,comment,false);

        // Clearing before the write means a second tap on send finds empty text and posts nothing;
        // the failure listener puts the text back.
        editTextComment.setText("");
        firebaseFirestore.collection("Stories").document(storyId).collection("Comments").document(commentId).set(newComment)
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // After the comment is saved, the story's "comments" counter is raised by
                        // 1; this update has no failure listener, so a failed increment shows no
                        // message.
                        firebaseFirestore.collection("Stories").document(storyId).update("comments", FieldValue.increment(1L))
                                .addOnSuccessListener(CommentActivity.this, new OnSuccessListener<Void>() {
                              @Override
                              public void onSuccess(Void aVoid) {
                                // Scrolls toward the adapter's item count, one past the last index
                                // at the time this runs.
                                recyclerViewComments.smoothScrollToPosition(recyclerViewComments.getAdapter().getItemCount());
                              }
                          });
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        editTextComment.setText(comment);
                        Toast.makeText(CommentActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
