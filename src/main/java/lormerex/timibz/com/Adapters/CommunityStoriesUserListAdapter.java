/*
 * Binds a list of community stories to RecyclerView rows that show a cover, title, description and
 * up/down vote counts. When the list is the user's own profile, rows also get a review-status
 * badge and edit/delete icons. For a signed-in user, onBindViewHolder asks Firestore once per
 * story whether that user has upvoted or downvoted it, and caches the answer on the story object
 * so later binds draw from the cached flags. The holder handles no taps itself: it posts EventBus
 * events carrying the row's adapter position for a subscriber elsewhere. Tapping a rejected,
 * unpublished or pending badge opens a one-button info dialog built by showInfoDialog.
 */
package lormerex.timibz.com.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Models.community.CommunityStory;
import lormerex.timibz.com.Models.eventbus.EventBusDeleteUserStoryClick;
import lormerex.timibz.com.Models.eventbus.EventBusEditUserStoryClick;
import lormerex.timibz.com.Models.eventbus.EventBusUserDownvoteClick;
import lormerex.timibz.com.Models.eventbus.EventBusUserStoryClick;
import lormerex.timibz.com.Models.eventbus.EventBusUserUpvoteClick;
import lormerex.timibz.com.R;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommunityStoriesUserListAdapter extends RecyclerView.Adapter<CommunityStoriesUserListAdapter.CommunityStoriesUserListHolder>{
    private List<CommunityStory> communityStoryList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * When true, rows show the status badge and the edit icon; when false, both are hidden.
     */
    private boolean isUserProfile;
    /**
     * Scopes the Firestore result listeners to this activity. The Tasks API removes
     * activity-scoped listeners when the activity stops, so results arriving after that are
     * dropped.
     */
    private Activity activity;

    /**
     * Holds the most recently created info dialog. Its Ok button dismisses whatever this field
     * references at click time.
     */
    private AlertDialog alertDialog;

    /**
     * Keeps a reference to the caller's list rather than a copy. The caller can change it and then
     * notify the adapter, and positions posted in click events index into this same list.
     */
    public CommunityStoriesUserListAdapter(Context context,Activity activity, List<CommunityStory> communityStoryList
    ,boolean isUserProfile) {
        this.context = context;
        this.activity = activity;
        this.communityStoryList = communityStoryList;
        this.isUserProfile = isUserProfile;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public CommunityStoriesUserListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommunityStoriesUserListHolder(
                layoutInflater.inflate(R.layout.row_user_community_story,parent,false));
    }

    @Override
    public void onBindViewHolder(final CommunityStoriesUserListHolder holder, final int position) {
        // The position indexes straight into the list, because the adapter adds no header or
        // footer rows.
        final CommunityStory communityStory = communityStoryList.get(position);

        // Glide shows the placeholder drawable while the cover URL loads, and centerCrop fills the
        // image view.
        Glide.with(context)
                .load(communityStory.getStoryCover())
                .placeholder(R.drawable.category_horror).centerCrop()
                .into(holder.imageViewCover);

        holder.textViewTitle.setText(communityStory.getStoryTitle());
        holder.textViewDescription.setText(communityStory.getStoryDes());

        // Each status branch below sets the badge's text and color, because a recycled holder
        // still carries the previous story's values.
        if(isUserProfile){
            holder.linearLayoutPending.setVisibility(View.VISIBLE);
            holder.imageViewEditStory.setVisibility(View.VISIBLE);
            // Status matching ignores case, so "Pending" and "PENDING" both land in this branch.
            if(communityStory.getStatus().equalsIgnoreCase("pending")){
                holder.linearLayoutPending.setVisibility(View.VISIBLE);
                holder.imageViewPending.setVisibility(View.VISIBLE);
                holder.imageViewDeleteStory.setVisibility(View.VISIBLE);
                holder.imageViewPending.setImageResource(R.drawable.ic_action_pending);

                holder.textViewPending.setText("In Review");
                holder.textViewPending.setTextColor(ContextCompat.getColor(context,R.color.colorTeal));
                holder.imageViewPending.setBackground(ContextCompat.getDrawable(context,R.drawable.bg_teal_circle));
            }else if(communityStory.getStatus().equalsIgnoreCase("rejected")){
                holder.linearLayoutPending.setVisibility(View.VISIBLE);
                holder.imageViewPending.setVisibility(View.VISIBLE);
                if(isUserProfile){
                    holder.imageViewDeleteStory.setVisibility(View.VISIBLE);
                }
                holder.textViewPending.setText("Rejected");
                holder.imageViewPending.setImageResource(R.drawable.ic_action_rejected);
                holder.textViewPending.setTextColor(ContextCompat.getColor(context,android.R.color.holo_red_dark));
                holder.imageViewPending.setBackground(ContextCompat.getDrawable(context,R.drawable.bg_red_circle));
            }else if(communityStory.getStatus().equalsIgnoreCase("unpublished")){
                holder.linearLayoutPending.setVisibility(View.VISIBLE);
                holder.imageViewPending.setVisibility(View.VISIBLE);
                if(isUserProfile){
                    holder.imageViewDeleteStory.setVisibility(View.VISIBLE);
                }
                holder.textViewPending.setText("Unpublished");
                holder.imageViewPending.setImageResource(R.drawable.ic_action_rejected);
                holder.textViewPending.setTextColor(ContextCompat.getColor(context,android.R.color.holo_red_dark));
                holder.imageViewPending.setBackground(ContextCompat.getDrawable(context,R.drawable.bg_red_circle));
            }else{
                holder.imageViewPending.setVisibility(View.GONE);
                holder.imageViewDeleteStory.setVisibility(View.VISIBLE);
                holder.textViewPending.setText("Published");
                holder.textViewPending.setTextColor(ContextCompat.getColor(context,R.color.colorPink));
            }
        }else{
            // Outside the profile view, the badge and the edit icon are hidden.
            holder.linearLayoutPending.setVisibility(View.GONE);
            holder.imageViewEditStory.setVisibility(View.GONE);
        }

        // The vote lookups use the signed-in user's uid as the document id. Signed-out users skip
        // them and see only the flags the story object already holds.
        if(!(FirebaseAuth.getInstance().getCurrentUser() == null)){
            // The loaded flag limits the fetch to once per story object instead of once per bind.
            // It is only set inside the callbacks, so a rebind before the first result arrives
            // starts a second fetch.
            if(!communityStory.isUpvoteLoaded()){
                // load upvote
                FirebaseFirestore.getInstance().collection("Stories").document(communityStory.getStoryId())
                        .collection("Upvote").document(FirebaseAuth.getInstance()
                        .getCurrentUser().getUid()).get()
                        .addOnSuccessListener(activity, new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                // Only the existence of Stories/{storyId}/Upvote/{uid} matters;
                                // the document's fields are never read. The story is marked loaded
                                // either way, so no retry follows.
                                communityStory.setUpvoteLoaded(true);
                                if (documentSnapshot.exists()) {
                                    // User has upvoted this
                                    communityStory.setUpvoted(true);
                                    if (showsStory(holder, communityStory)) holder.imageViewUpvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.upvote_story_clicked));
                                }else{
                                    // User hasn't upvoted this
                                    communityStory.setUpvoted(false);
                                    if (showsStory(holder, communityStory)) holder.imageViewUpvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.upvote_story_uncliked));
                                }
                            }
                        })
                        .addOnFailureListener(activity, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // A failed lookup counts as not upvoted and is still marked
                                // loaded, so it is not retried for this story object. The icon
                                // changes only if the holder still shows this story.
                                communityStory.setUpvoteLoaded(true);
                                communityStory.setUpvoted(false);
                                if (showsStory(holder, communityStory)) holder.imageViewUpvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.upvote_story_uncliked));
                            }
                        });
            }
            // Same pattern as the upvote lookup, against the Downvote subcollection. It has its
            // own loaded flag, so the two lookups succeed or fail independently.
            if(!communityStory.isDownvoteLoaded()){
                // load downvote
                FirebaseFirestore.getInstance().collection("Stories").document(communityStory.getStoryId())
                        .collection("Downvote").document(FirebaseAuth.getInstance()
                        .getCurrentUser().getUid()).get()
                        .addOnSuccessListener(activity, new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                // Marked loaded before the existence check, so both outcomes stop
                                // further downvote fetches for this story object.
                                communityStory.setDownvoteLoaded(true);
                                if (documentSnapshot.exists()) {
                                    // User has downvoted this
                                    communityStory.setDownvoted(true);
                                    if (showsStory(holder, communityStory)) holder.imageViewDownvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.down_vote_story_clicked));
                                }else{
                                    // User hasn't downvoted this
                                    communityStory.setDownvoted(false);
                                    if (showsStory(holder, communityStory)) holder.imageViewDownvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.down_vote_story_unclicked));
                                }
                            }
                        })
                        .addOnFailureListener(activity, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // As with upvotes, a failure counts as not downvoted and ends
                                // further lookups for this story object.
                                communityStory.setDownvoteLoaded(true);
                                communityStory.setDownvoted(false);
                                if (showsStory(holder, communityStory)) holder.imageViewDownvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.down_vote_story_unclicked));
                            }
                        });
            }
        }

        // These lines apply the cached vote state right away, while the async lookups above may
        // overwrite the icons later, if the row still shows the story then. Until a lookup
        // returns, the icons show the story's current flags.
        if(communityStory.isUpvoted()){
            holder.imageViewUpvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.upvote_story_clicked));
        }else{
            holder.imageViewUpvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.upvote_story_uncliked));
        }

        if(communityStory.isDownvoted()){
            holder.imageViewDownvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.down_vote_story_clicked));
        }else{
            holder.imageViewDownvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.down_vote_story_unclicked));
        }

        // Negative counts display as "0", and non-negative ones go through prettyCount; for
        // example, 1500 becomes "1.5k".
        if(communityStory.getUpvotes() >= 0){
            holder.textViewUpvote.setText(prettyCount(communityStory.getUpvotes()));
        }else{
            holder.textViewUpvote.setText("0");
        }

        if(communityStory.getDownvotes() >= 0){
            holder.textViewDownvote.setText(prettyCount(communityStory.getDownvotes()));
        }else{
            holder.textViewDownvote.setText("0");
        }
    }

    /**
     * Shortens counts of 1000 or more to one decimal place plus a suffix, and formats smaller
     * counts whole. The number of digits comes from log10, and each group of three digits moves
     * one step along the suffix array.
     */
    public String prettyCount(Number number) {
        // Index 0 is never used, because the shortened form needs a base of at least 1.
        char[] suffix = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long numValue = number.longValue();
        // For 1,234,567, log10 is about 6.09, so value is 6 and base is 2. For zero, log10 is
        // negative infinity, the int cast gives Integer.MIN_VALUE, and the else branch prints "0".
        int value = (int) Math.floor(Math.log10(numValue));
        int base = value / 3;
        // For any long, value is at most 18, so base is at most 6 and the suffix-length check
        // always passes; Long.MAX_VALUE gives "9.2E".
        if (value >= 3 && base < suffix.length) {
            // Continuing the example, 1234567 / 10^6 = 1.234567, which "#0.0" rounds to "1.2",
            // giving "1.2M".
            return new DecimalFormat("#0.0").format(numValue / Math.pow(10, base * 3)) + suffix[base];
        } else {
            // Non-negative values reaching this branch are below 1000, so grouping separators can
            // only appear for negative input. A negative input makes log10 NaN, which casts to 0
            // and ends up here; onBindViewHolder never passes negatives.
            return new DecimalFormat("#,##0").format(numValue);
        }
    }

    @Override
    public int getItemCount() {
        return communityStoryList.size();
    }

    /** Whether the holder still shows this story; a vote lookup may return after the row was recycled. */
    private boolean showsStory(CommunityStoriesUserListHolder holder, CommunityStory story) {
        // indexOf compares with equals and returns the first match. If two list entries are equal,
        // only the first one's row counts as showing the story.
        return holder.getAdapterPosition() != RecyclerView.NO_POSITION
                && communityStoryList.indexOf(story) == holder.getAdapterPosition();
    }

    /**
     * Click listeners are attached once per holder. They read getAdapterPosition() at click time,
     * so they follow the row's current position instead of the one it was first bound at, and do
     * nothing while it is NO_POSITION (a row being removed or rebound).
     */
    class CommunityStoriesUserListHolder extends RecyclerView.ViewHolder{
        ImageView imageViewCover;
        TextView textViewTitle;
        TextView textViewDescription;
        LinearLayout linearLayoutPending;
        TextView textViewPending;
        ImageView imageViewPending;
        ImageView imageViewUpvote;
        ImageView imageViewDownvote;
        TextView textViewUpvote;
        TextView textViewDownvote;
        /**
         * Taps on the vote counts go to these containers, not to the icon views inside them.
         */
        LinearLayout linearLayoutUpvote;
        LinearLayout linearLayoutDownVote;
        ImageView imageViewEditStory;
        ImageView imageViewDeleteStory;
        public CommunityStoriesUserListHolder(View itemView) {
            super(itemView);
            imageViewCover = itemView.findViewById(R.id.mainImage);
            textViewTitle = itemView.findViewById(R.id.storyTitle);
            textViewDescription = itemView.findViewById(R.id.storyDesc);
            linearLayoutPending = itemView.findViewById(R.id.linearLayoutPendingRowUserCommunity);
            textViewPending = itemView.findViewById(R.id.textViewPendingRowUserCommunity);
            imageViewPending = itemView.findViewById(R.id.imageViewPendingRowUserCommunity);
            imageViewUpvote = itemView.findViewById(R.id.imageViewUpVote);
            imageViewDownvote = itemView.findViewById(R.id.imageViewDownVote);
            textViewUpvote = itemView.findViewById(R.id.textViewupVote);
            textViewDownvote = itemView.findViewById(R.id.textViewDownVote);
            linearLayoutUpvote = itemView.findViewById(R.id.linearLayoutUpVote);
            linearLayoutDownVote = itemView.findViewById(R.id.linearLayoutDownVote);
            imageViewEditStory = itemView.findViewById(R.id.imageViewEditRowUserCommunity);
            imageViewDeleteStory = itemView.findViewById(R.id.imageViewDeleteRowUserCommunity);
            // Taps anywhere else on the row post a story-click event; child views with their own
            // listeners consume their own taps.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    EventBus.getDefault().post(new EventBusUserStoryClick(getAdapterPosition()));
                }
            });

            linearLayoutPending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Only rejected, unpublished and pending badges respond to taps, so a
                    // published badge does nothing. Rejected and unpublished both show the story's
                    // rejected-message text.
                    if(communityStoryList.get(getAdapterPosition()).getStatus().equalsIgnoreCase("rejected")
                            || communityStoryList.get(getAdapterPosition()).getStatus().equalsIgnoreCase("unpublished")){
                        showInfoDialog(communityStoryList.get(getAdapterPosition())
                        .getRejectedMessage());
                    }else if(communityStoryList.get(getAdapterPosition()).getStatus().equalsIgnoreCase("pending")){
                        showInfoDialog("The current status of your story is " +
                                "In Review. If the story passes review you will see this status " +
                                "changed to Published.");
                    }
                }
            });

            linearLayoutUpvote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The event is posted only if the cached flag says the user has not upvoted
                    // yet. Before the lookup returns, the flag holds whatever the story object
                    // started with.
                    if(!communityStoryList.get(getAdapterPosition()).isUpvoted()){
                        EventBus.getDefault().post(new EventBusUserUpvoteClick(getAdapterPosition()));
                    }
                }
            });

            linearLayoutDownVote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Mirrors the upvote guard with the downvote flag. Neither guard checks the
                    // opposite flag, so a user who has upvoted can still post a downvote event.
                    if(!communityStoryList.get(getAdapterPosition()).isDownvoted()){
                        EventBus.getDefault().post(new EventBusUserDownvoteClick(getAdapterPosition()));
                    }
                }
            });

            imageViewEditStory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Edit and delete events carry only the position; the subscriber reads the
                    // story at that index from the list it passed in.
                    EventBus.getDefault().post(new EventBusEditUserStoryClick(getAdapterPosition()));
                }
            });
            imageViewDeleteStory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    EventBus.getDefault().post(new EventBusDeleteUserStoryClick(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Reuses the logout dialog layout as a plain message box: the title view carries the message,
     * the No button is hidden and the Yes button is relabelled Ok.
     */
    private void showInfoDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = layoutInflater.inflate(R.layout.dialog_log_out, null);

        Button buttonYes = view.findViewById(R.id.buttonYesDialogLogout);
        Button buttonNo = view.findViewById(R.id.buttonNoDialogLogout);
        TextView textViewTitle = view.findViewById(R.id.textViewTitleDialogLogout);
        textViewTitle.setText(message);
        buttonNo.setVisibility(View.GONE);
        buttonYes.setText("Ok");
        builder.setView(view);

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alertDialog != null){
                    alertDialog.dismiss();
                }
            }
        });
        // The field is assigned before the Ok button can be tapped, so the listener, which reads
        // the field when clicked, finds this dialog.
        alertDialog = builder.create();
        alertDialog.show();
        // Clearing the window background lets the inflated layout supply its own look. Any
        // exception, such as a null window, is ignored and the default background stays.
        try{
            alertDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }catch (Exception e){
        }
    }
}
