/*
 * Shows community stories as rows in a RecyclerView, and every third row also carries a native ad.
 * Binding a row sets the cover, title, description, author and counts. It also fetches, once per
 * story, whether the signed-in user has upvoted or downvoted it, and caches that result on the
 * story object. Taps are posted to the default EventBus as events carrying the row's adapter
 * position, so subscribers must read the same list to find the story. Ads are loaded separately
 * for each bound ad row, and each placeholder frame keeps its current ad in its view tag.
 */
package lormerex.timibz.com.Adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Models.community.CommunityStory;
import lormerex.timibz.com.Models.eventbus.EventBusCommentClick;
import lormerex.timibz.com.Models.eventbus.EventBusDownvoteClick;
import lormerex.timibz.com.Models.eventbus.EventBusProfileClick;
import lormerex.timibz.com.Models.eventbus.EventBusStoryClick;
import lormerex.timibz.com.Models.eventbus.EventBusUpvoteClick;
import lormerex.timibz.com.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommunityStoriesListAdapter extends RecyclerView.Adapter<CommunityStoriesListAdapter.CommunityStoriesListHolder> {

    /**
     * The constructor replaces this initial list with the caller's list, kept by reference. If the
     * caller changes that list, it must notify the adapter so that positions stay in step with
     * click events and with showsStory.
     */
    private List<CommunityStory> communityStoryList = new ArrayList<>();
    private Context context;
    private Activity activity;
    private LayoutInflater layoutInflater;
    /**
     * Written on every ad load, so it only ever holds the most recently loaded ad across all rows.
     * The ad each row actually shows is kept in that row's frame tag.
     */
    private UnifiedNativeAd nativeAd;

    public CommunityStoriesListAdapter(Context context, Activity activity, List<CommunityStory> communityStoryList) {

        this.context = context;
        this.activity=activity;
        // Not copied, so the adapter and the caller share one list.
        this.communityStoryList = communityStoryList;
        layoutInflater = LayoutInflater.from(context);

    }

    @Override
    public CommunityStoriesListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout. The ad slot is inside each row and is only shown or
        // hidden, so no separate view type is needed.
        return new CommunityStoriesListHolder(layoutInflater.inflate(R.layout.row_community_story, parent, false));
    }

    @Override
    public void onBindViewHolder(final CommunityStoriesListHolder holder, int position) {

        //Story Meta Data

        final CommunityStory communityStory = communityStoryList.get(position);



        // Glide shows the placeholder drawable while the cover loads, which keeps a recycled row
        // from briefly showing the previous story's cover.
        Glide.with(context)
                .load(communityStory.getStoryCover())
                .placeholder(R.drawable.category_horror)
                .centerCrop()
                .into(holder.imageViewCover);

        holder.textViewTitle.setText(communityStory.getStoryTitle());

        holder.textViewDescription.setText(communityStory.getStoryDes());
        // The visibility is set in both branches because a recycled row may still carry GONE or
        // VISIBLE from the story it showed before.
        if(communityStory.getStoryDes().isEmpty()){
            holder.textViewDescription.setVisibility(View.GONE);
        } else {
            holder.textViewDescription.setVisibility(View.VISIBLE);
        }

        //Author Details

        holder.textViewUsername.setText(communityStory.getAuthorName());
        Glide.with(context)
                .load(communityStory.getUserProfileImage())
                .circleCrop()
                .placeholder(R.drawable.ic_avatar)
                .into(holder.imageViewProfile);


        //Set UpVote and DownVote Button Colour
        if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
            // The loaded flag lives on the story, not the row, so each story is queried once per
            // adapter lifetime, however often it is rebound. Before the first reply arrives,
            // isUpvoted is still false, so the code below first draws the unclicked icon.
            if (!communityStory.isUpvoteLoaded()) {
                FirebaseFirestore.getInstance()
                        .collection("Stories")
                        .document(communityStory.getStoryId())
                        .collection("Upvote")
                        .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .get()
                        .addOnSuccessListener(activity, new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {

                                // This runs after onBindViewHolder has returned. The icon set here
                                // only lands once the lookup completes, and only while the row
                                // still shows this story, as a scrolled row is rebound to another.
                                communityStory.setUpvoteLoaded(true);
                                // A document keyed by the user's uid in the story's Upvote
                                // subcollection marks an upvote. Only whether it exists is read,
                                // not its fields.
                                if (documentSnapshot.exists()) {
                                    //If Upvoted
                                    communityStory.setUpvoted(true);
                                    if (showsStory(holder, communityStory)) holder.imageViewUpvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.upvote_story_clicked));
                                } else {
                                    communityStory.setUpvoted(false);
                                    if (showsStory(holder, communityStory)) holder.imageViewUpvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.upvote_story_uncliked));
                                }
                            }
                        })
                        .addOnFailureListener(activity, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // A failed lookup is treated as "not voted" and still marks the
                                // story as loaded, so no retry happens on later binds.
                                communityStory.setUpvoteLoaded(true);
                                communityStory.setUpvoted(false);
                                if (showsStory(holder, communityStory)) holder.imageViewUpvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.upvote_story_uncliked));
                            }
                        });
            }

            // Same pattern as the upvote lookup, against the Downvote subcollection. The two
            // requests run independently, and either may finish first.
            if (!communityStory.isDownvoteLoaded()) {

                FirebaseFirestore.getInstance()
                        .collection("Stories")
                        .document(communityStory.getStoryId())
                        .collection("Downvote")
                        .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .get()
                        .addOnSuccessListener(activity, new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                communityStory.setDownvoteLoaded(true);
                                // Listeners registered with the activity are removed when it
                                // stops, so a reply that arrives after that does not touch the
                                // story or the row.
                                if (documentSnapshot.exists()) {
                                    //If Downvoted
                                    communityStory.setDownvoted(true);

                                    if (showsStory(holder, communityStory)) holder.imageViewDownvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.down_vote_story_clicked));

                                } else {
                                    //If not downvoted
                                    communityStory.setDownvoted(false);
                                    if (showsStory(holder, communityStory)) holder.imageViewDownvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.down_vote_story_unclicked));
                                }
                            }
                        })
                        .addOnFailureListener(activity, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                communityStory.setDownvoteLoaded(true);
                                communityStory.setDownvoted(false);
                                if (showsStory(holder, communityStory)) holder.imageViewDownvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.down_vote_story_unclicked));
                            }
                        });

            }

        }

            // Runs on every bind, signed in or not, and draws from the cached flags right away.
            // This overwrites any icon left by the recycled row's previous story. For a story not
            // yet looked up, both flags are false.
            if (communityStory.isUpvoted()) {

                holder.imageViewUpvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.upvote_story_clicked));
            } else {
                holder.imageViewUpvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.upvote_story_uncliked));
            }

            if (communityStory.isDownvoted()) {
                holder.imageViewDownvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.down_vote_story_clicked));
            } else {
                holder.imageViewDownvote.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.down_vote_story_unclicked));
            }


            //Info Data
            if (communityStory.getUpvotes() >= 0) {
                // Only non-negative counts reach prettyCount. Negative counts are shown as 0.
                holder.textViewUpvote.setText(prettyCount(communityStory.getUpvotes()));
            } else {
                holder.textViewUpvote.setText("0");
            }

            if (communityStory.getDownvotes() >= 0) {
                holder.textViewDownvote.setText(prettyCount(communityStory.getDownvotes()));
            } else {
                holder.textViewDownvote.setText("0");
            }

            if (communityStory.getComments() >= 0) {
                holder.textViewComments.setText(prettyCount(communityStory.getComments()));
            } else {
                holder.textViewComments.setText("0");
            }

        //Show a native ad on every third row
        if(( position+ 1) % 3 == 0){
            // Zero-based positions 2, 5, 8 and so on, which are the third, sixth and ninth rows.
            // Each bind of such a row starts a new ad request. The frame keeps its previous ad
            // view until the new ad replaces it, or keeps it indefinitely if loading fails.
            holder.frameLayoutAds.setVisibility(View.VISIBLE);
            refreshAd(holder.frameLayoutAds);
        } else {
            holder.frameLayoutAds.setVisibility(View.GONE);
        }

    }

    /**
     * Shortens a count to one decimal with a thousands suffix. For 1500: log10 is about 3.18,
     * value is 3 and base is 1, so 1500 / 1000 gives "1.5k". For 12,345,678: value is 7 and base
     * is 2, giving "12.3M". For 999, value is 2, so the else branch gives "999".
     */
    public String prettyCount(Number number) {
        char[] suffix = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long numValue = number.longValue();
        // For 0, log10 is negative infinity, and the int cast gives Integer.MIN_VALUE. That fails
        // the value >= 3 test, so the else branch formats "0".
        int value = (int) Math.floor(Math.log10(numValue));
        int base = value / 3;
        // Because value >= 3, base is at least 1, so the blank first suffix is never used. A long
        // reaches at most 18 digits of exponent, which is base 6 ("E"), so base stays inside the
        // array.
        if (value >= 3 && base < suffix.length) {
            return new DecimalFormat("#0.0").format(numValue / Math.pow(10, base * 3)) + suffix[base];
        } else {
            // Counts below 1000 are formatted with a grouping pattern, but at that size no
            // separator ever appears.
            return new DecimalFormat("#,##0").format(numValue);
        }
    }



    @Override
    public int getItemCount() {
        // The ad rows are drawn inside story rows, so the item count is exactly the number of
        // stories.
        return communityStoryList.size();
    }

    /** Whether the holder still shows this story; a vote lookup may return after the row was recycled. */
    private boolean showsStory(CommunityStoriesListHolder holder, CommunityStory story) {
        // Both conditions are needed. NO_POSITION means the row is detached or being removed. The
        // index comparison catches a row that was rebound to another story while the vote lookup
        // was in flight. For example, a story at index 4 whose holder now shows index 12 leaves
        // the icon alone. indexOf returns the first match, so if a story appears twice, only its
        // first position counts.
        return holder.getAdapterPosition() != RecyclerView.NO_POSITION
                && communityStoryList.indexOf(story) == holder.getAdapterPosition();
    }

    /**
     * This is an inner, non-static class so the click handlers can read the adapter's current
     * list. Listeners are attached once per holder and look up the position at tap time, not at
     * bind time.
     */
    class CommunityStoriesListHolder extends RecyclerView.ViewHolder {

        ImageView imageViewCover;
        TextView textViewTitle;
        TextView textViewDescription;

        ImageView imageViewProfile;
        TextView textViewUsername;

        ImageView imageViewUpvote;
        ImageView imageViewDownvote;

        TextView textViewUpvote;
        TextView textViewDownvote;

        LinearLayout linearLayoutProfile;
        RelativeLayout relativeLayoutData;
        LinearLayout linearLayoutUpvote;
        LinearLayout linearLayoutDownVote;
        LinearLayout linearLayoutComments;

        TextView textViewComments;

        FrameLayout frameLayoutAds;

        public CommunityStoriesListHolder(View itemView) {
            super(itemView);

            imageViewCover=itemView.findViewById(R.id.mainImage);
            textViewTitle=itemView.findViewById(R.id.storyTitle);
            textViewDescription=itemView.findViewById(R.id.storyDesc);

            imageViewProfile=itemView.findViewById(R.id.imageViewProfile);
            textViewUsername=itemView.findViewById(R.id.textViewUsername);
            linearLayoutProfile=itemView.findViewById(R.id.linearLayoutProfile);

            frameLayoutAds=itemView.findViewById(R.id.fl_adplaceholder);

            relativeLayoutData=itemView.findViewById(R.id.relativeLayout2);

            imageViewUpvote=itemView.findViewById(R.id.imageViewUpVote);
            imageViewDownvote=itemView.findViewById(R.id.imageViewDownVote);

            textViewUpvote=itemView.findViewById(R.id.textViewupVote);
            textViewDownvote=itemView.findViewById(R.id.textViewDownVote);

            linearLayoutUpvote=itemView.findViewById(R.id.linearLayoutUpVote);
            linearLayoutDownVote=itemView.findViewById(R.id.linearLayoutDownVote);

            linearLayoutComments=itemView.findViewById(R.id.linearLayoutComments);
            textViewComments=itemView.findViewById(R.id.textComments);

            linearLayoutComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subscribers get only the current adapter position and must index into the
                    // same list to find the story.
                    EventBus.getDefault().post(new EventBusCommentClick(getAdapterPosition()));
                }
            });

            linearLayoutProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventBusProfileClick(getAdapterPosition()));
                }
            });

            relativeLayoutData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventBusStoryClick(getAdapterPosition()));
                }
            });

            linearLayoutUpvote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early because calling get with NO_POSITION (-1) would throw once the
                    // row has been detached or removed.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // An upvote event is only posted while the cached flag says the story is not
                    // yet upvoted. Before the first lookup completes, the flag reads false, so a
                    // tap still posts the event.
                    if(!communityStoryList.get(getAdapterPosition()).isUpvoted()){
                        EventBus.getDefault().post(new EventBusUpvoteClick(getAdapterPosition()));

                    }

                }
            });

            linearLayoutDownVote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Same guard for downvotes. It checks only the downvote flag, so a story that
                    // is already upvoted can still post a downvote event.
                    if(!communityStoryList.get(getAdapterPosition()).isDownvoted()){
                        EventBus.getDefault().post(new EventBusDownvoteClick(getAdapterPosition()));
                    }

                }
            });

        }
    }

    /**
     * Builds a fresh AdLoader for each call, using the unit id from string resources. The listener
     * captures the target frame, so the loaded ad goes into whichever row that frame belongs to
     * when the load completes.
     */
    private void refreshAd(FrameLayout frameLayout) {
        String adUnitId=context.getResources().getString(R.string.native_Ad_unit_ID);
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                // Each placeholder holds the ad it shows in its tag. Only that ad is destroyed
                // when a newer one arrives for the same placeholder; ads in other rows stay live.
                if (frameLayout.getTag() instanceof UnifiedNativeAd) {
                    ((UnifiedNativeAd) frameLayout.getTag()).destroy();
                }
                frameLayout.setTag(unifiedNativeAd);
                // Keeps a reference to the latest ad as well. Only the tag decides which ad is
                // destroyed.
                nativeAd = unifiedNativeAd;
                // Inflated without a parent, so any layout params on the layout's root are
                // ignored. The frame then supplies its own default params in addView.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(R.layout.ad_content, null);
                populateContentAdView(unifiedNativeAd, adView);
                // Clears the previous ad view so the frame holds only one ad at a time.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        // Video ads start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        // A failed load only logs. The frame stays visible and keeps whatever ad view it had, or
        // stays empty.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("NATIVE FAILED","***************************************************");

            }


        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view with the ad view before filling in its text. The headline, body,
     * call-to-action and advertiser views are cast to TextView and the image view to ImageView, so
     * the ad_content layout must use those types under these ids.
     */
    private void populateContentAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());

        List<NativeAd.Image> images = nativeAd.getImages();

        // Only the first image is shown. With no images, the image view keeps whatever it showed
        // before.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }



        // Binds the ad to the view after every asset view has been registered and filled, which
        // lets the ad SDK handle clicks and impressions for the registered views.
        adView.setNativeAd(nativeAd);
    }
}
