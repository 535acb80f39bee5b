/*
 * Shows a feed of approved community stories from the Firestore "Stories" collection in a
 * RecyclerView, seven documents per page, ordered or filtered by the user's choice, plus title and
 * author searches that filter on the client. onCreate wires everything: an update check, a welcome
 * sound per app version, routing of notification intents, one-time hints, live user and
 * notification listeners, a rewarded-ad preload and the first page load. The list
 * communityStoryList backs the adapter, and currentFilter, selectedCategory, lastVisible,
 * isLastPage and isLoadingMore drive paging; a fresh query needs lastVisible reset to null first.
 * Row taps reach this activity as EventBus events carrying a list position, registered in onCreate
 * and unregistered in onDestroy.
 */
package lormerex.timibz.com.CommunityStories;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.Adapters.CommunityStoriesListAdapter;
import lormerex.timibz.com.Adapters.FilterAdapter;
import lormerex.timibz.com.Models.User;
import lormerex.timibz.com.Models.community.CommunityStory;
import lormerex.timibz.com.Models.community.StoryFilter;
import lormerex.timibz.com.Models.community.StoryVote;
import lormerex.timibz.com.Models.eventbus.EventBusCommentClick;
import lormerex.timibz.com.Models.eventbus.EventBusDownvoteClick;
import lormerex.timibz.com.Models.eventbus.EventBusNotificationRead;
import lormerex.timibz.com.Models.eventbus.EventBusProfileClick;
import lormerex.timibz.com.Models.eventbus.EventBusRefreshStories;
import lormerex.timibz.com.Models.eventbus.EventBusStoryClick;
import lormerex.timibz.com.Models.eventbus.EventBusUpvoteClick;
import lormerex.timibz.com.Models.eventbus.EventBusUserLogout;
import lormerex.timibz.com.Notifications.NotificationActivity;
import lormerex.timibz.com.Profile.ProfileActivity;
import lormerex.timibz.com.R;
import lormerex.timibz.com.Registration.LoginActivity;
import lormerex.timibz.com.StoriesCategoryGridviewActivity;
import lormerex.timibz.com.Utils.ValidUtils;

import com.bumptech.glide.Glide;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nex3z.notificationbadge.NotificationBadge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityStoriesChatActivity extends AppCompatActivity {

    private FloatingActionButton imageViewFilter, imageViewAddStory;
    /**
     * Full-screen, non-cancelable loader shown only for first-page loads and searches; while it is
     * showing, the scroll listener will not request another page.
     */
    private Dialog myProgressDialog;
    private ImageView newLoading;
    private RecyclerView storiesListRecyclerView;
    /**
     * Current mode of the feed: "upvotes", "storyDate" or "downvotes" for the three sort choices,
     * "category" or "language" for equality filters, and "author" or "story" for client-side
     * searches.
     */
    private String currentFilter = "upvotes";
    private AlertDialog categoryDialog;
    private AlertDialog langDialog;
    private AlertDialog authorDialog;
    /**
     * Shared by the filter dialog and the reward-video dialog; each dialog's buttons dismiss
     * whatever this field holds, which is the dialog built last.
     */
    private AlertDialog alertDialog;
    private ImageView imageViewProfile;
    private ConstraintLayout constraintLayout;
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firebaseFirestore;
    private ImageView imageViewTotalInvites;
    private ImageView imageViewStar;
    private NotificationBadge badge;
    private NotificationBadge badgeInvites;
    private ImageView imageViewDiamond;
    private ImageView imageViewOldStories;
    /**
     * Replaced by a new instance on every requestVideo call.
     */
    private RewardedAd rewardedAd;
    /**
     * Read from the "user_type" preference; an admin sees a diamond count of zero, cannot open the
     * reward video and may add stories without diamonds.
     */
    private boolean isAdminUser;
    private ConstraintLayout constraintLayoutLoadMoreStories;
    /**
     * True from the moment a next-page request is sent until its success or failure callback runs,
     * so scrolling cannot start a second request for the same page.
     */
    private boolean isLoadingMore;
    SharedPreferences defaultSharedPreference;
    /**
     * Holds the chosen category or language so that scroll paging can repeat the same equality
     * filter.
     */
    private String selectedCategory;
    /**
     * Query cursor: the last document of the most recent non-empty page. Null means the next
     * getAllChatStories call starts a fresh query, shows the loader and clears the list.
     */
    private DocumentSnapshot lastVisible;
    /**
     * Set to true only when a load finishes with lastVisible still null, which happens when a
     * first page comes back empty.
     */
    private boolean hasLoadedFirstTime;
    private boolean isDocEmpty;
    /**
     * Stops scroll paging. It is set when a page returns fewer than seven documents, and forced to
     * true for the two search modes, whose results are not paged.
     */
    private boolean isLastPage;
    /**
     * Handed to the adapter. Every change here is followed by a notify call, and event positions
     * index into this list.
     */
    private List<CommunityStory> communityStoryList = new ArrayList<>();
    private ImageView imageViewNotificationBadgeCommunityChat;
    private MediaPlayer mediaPlayer;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Filled by setLanguageArray with exactly 46 entries; a language dialog row position is used
     * directly as an index.
     */
    private String[] languageArray = new String[46];
    /**
     * Filled by setCategoriesArray with exactly 9 entries, indexed by category dialog row
     * position.
     */
    private String[] categoriesArray = new String[9];
    /**
     * The most recently started page query; success and failure listeners are attached to it right
     * after it is built.
     */
    private Task<QuerySnapshot> storiesQuery;
    private CommunityStoriesListAdapter communityStoriesListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so that it is in place before the layout is
        // inflated.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_stories_chat);
        // The activity must be registered before any adapter row can post click or vote events;
        // onDestroy balances this with unregister.
        EventBus.getDefault().register(this);

        // Asks Google Play whether a newer version is listed. Only when one is does it show the
        // library's update dialog; a failure of the check is ignored.
        AppUpdaterUtils appUpdaterUtils = new AppUpdaterUtils(this)
                .setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                .withListener(new AppUpdaterUtils.UpdateListener() {
                    @Override
                    public void onSuccess(Update update, Boolean isUpdateAvailable) {
                        if (isUpdateAvailable) {
                            AppUpdater appUpdater = new AppUpdater(CommunityStoriesChatActivity.this);

                            appUpdater
                                    .setDisplay(Display.DIALOG)
                                    .showAppUpdated(true)
                                    .start();
                        }
                    }

                    @Override
                    public void onFailed(AppUpdaterError error) {
                    }
                });

        appUpdaterUtils.start();

        // Play the welcome sound once for each new app version code
        Context context = getApplicationContext();
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            int version = (int) PackageInfoCompat.getLongVersionCode(pi);

            // The stored code defaults to -1, so the sound always plays on first launch. For
            // example, stored 4 and installed 5 plays the sound and stores 5; a stored 5 against
            // an installed 5 is skipped.
            if (PreferenceManager.getDefaultSharedPreferences(this).getInt("version_code", -1) < version) {

                // Kept in a field so that onDestroy can release the player.
                mediaPlayer = MediaPlayer.create(this, R.raw.welcome_chat);
                mediaPlayer.start();

                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit()
                        .putInt("version_code", version)
                        .apply();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // A launch from a notification is routed straight on. "read" and "new_story" open the
        // sender's profile, "new_episode" forwards the story and episode ids to
        // EpisodeListActivity, and any other value just shows this feed. The feed itself still
        // loads below the opened screen.
        if (getIntent() != null) {

            if (getIntent().getStringExtra("data_type") != null) {
                String dataType = getIntent().getStringExtra("data_type");

                if (dataType != null) {
                    String userId = getIntent().getStringExtra("user_id");
                    if (dataType.equalsIgnoreCase("read") || dataType.equalsIgnoreCase("new_story")) {

                        Intent intent = new Intent(this,ProfileActivity.class);
                        intent.putExtra("user_id",userId);
                        startActivity(intent);

                    } else if (dataType.equalsIgnoreCase("new_episode")) {

                        String storyId = getIntent().getStringExtra("story_id");
                        String episodeId = getIntent().getStringExtra("episode_id");

                        Intent intent = new Intent(this, EpisodeListActivity.class);
                        intent.putExtra("data_type", dataType);
                        intent.putExtra("user_id", userId);
                        intent.putExtra("story_id", storyId);
                        intent.putExtra("episode_id", episodeId);
                        startActivity(intent);
                    }
                }
            }
        }

        // Both arrays must be filled before any filter dialog can index into them.
        setLanguageArray();
        setCategoriesArray();

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseFirestore = FirebaseFirestore.getInstance();
        defaultSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        isAdminUser = defaultSharedPreference.getBoolean("user_type", false);


        // The flag is cleared right after the hint is shown, so it appears only once, even if the
        // app closes before the hint is dismissed.
        if (defaultSharedPreference.getBoolean("is_show_hint", true)) {

            Dialog dialog = new Dialog(this, R.style.FullWidth);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.special_story_hint);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();

            defaultSharedPreference.edit().putBoolean("is_show_hint", false).apply();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                    // Dismissing the first hint chains to the invite hint, which is shown at most
                    // once by its own flag, cleared the same way.
                    if (defaultSharedPreference.getBoolean("is_show_invite_hint", true)) {

                        Dialog dialog = new Dialog(CommunityStoriesChatActivity.this, R.style.FullWidth);
                        dialog.setCancelable(true);
                        dialog.setContentView(R.layout.invite_hint);
                        Window window = dialog.getWindow();
                        window.setGravity(Gravity.TOP);
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.show();

                        defaultSharedPreference.edit().putBoolean("is_show_invite_hint", false).apply();
                    }
                }
            });
        }

        pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();


        badge = findViewById(R.id.badge);
        badgeInvites = findViewById(R.id.badgeInvites);

        // For a signed-in user, the device token is fetched only when none is stored locally. The
        // cached diamond count is drawn at once, and the live user listener overwrites it when the
        // server snapshot arrives.
        if (firebaseAuth.getCurrentUser() != null) {

            String deviceToken = defaultSharedPreference.getString("device_token", "");

            if (deviceToken.isEmpty()) {

                setDeviceToken();
            }

            showDiamondCount();
            setUserData();
        }

        // Built before the first getAllChatStories call, which shows it, and before the scroll
        // listener, which reads its showing state.
        myProgressDialog = new Dialog(this, R.style.newFullWidth);
        myProgressDialog.setCancelable(false);
        myProgressDialog.setContentView(R.layout.my_progress_dialog);

        newLoading = myProgressDialog.findViewById(R.id.new_loading);
        // The loader GIF is only loaded when the dialog layout actually contains the image view.
        if (newLoading != null) {
            Glide.with(this)
                    .asGif()
                    .load(R.raw.new_loading)
                    .into(newLoading);
        }

        imageViewProfile = findViewById(R.id.profile);
        constraintLayout = findViewById(R.id.constraintLayoutCommunityStory);
        imageViewFilter = findViewById(R.id.imageViewFilterStory);
        imageViewAddStory = findViewById(R.id.imageViewAddStory);
        storiesListRecyclerView = findViewById(R.id.storiesRecycleView);
        imageViewTotalInvites = findViewById(R.id.imageViewTotalInvites);
        imageViewStar = findViewById(R.id.star);
        imageViewDiamond = findViewById(R.id.diamond);
        imageViewOldStories = findViewById(R.id.oldStories);
        constraintLayoutLoadMoreStories = findViewById(R.id.constraintLayoutLoadMoreStories);
        imageViewNotificationBadgeCommunityChat = findViewById(R.id.imageViewNotificationBadgeCommunityChat);

        storiesListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        communityStoriesListAdapter = new CommunityStoriesListAdapter(
                this, this, communityStoryList);
        storiesListRecyclerView.setAdapter(communityStoriesListAdapter);

        // The ad is preloaded so that it may already be ready when the diamond icon is tapped.
        requestVideo();

        // The first load: lastVisible is still null, so the loader is shown and the "upvotes"
        // query starts from the top.
        getAllChatStories(currentFilter, "");

        if (firebaseAuth.getCurrentUser() != null) {


            // One unread notification is enough to decide whether the badge shows, so the query is
            // limited to a single document.
            Query query = firebaseFirestore
                    .collection("Users")
                    .document(firebaseAuth.getCurrentUser().getUid())
                    .collection("Notifications")
                    .whereEqualTo("read", false)
                    .limit(1);

            // Registered with the activity, so Firestore removes this listener when the activity
            // stops. The badge follows every change in the unread set, and an error or an empty
            // result hides it.
            query.addSnapshotListener(this, new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {

                    if (e == null && queryDocumentSnapshots != null && queryDocumentSnapshots.getDocuments().size() > 0) {

                        imageViewNotificationBadgeCommunityChat.setVisibility(View.VISIBLE);

                    } else

                        imageViewNotificationBadgeCommunityChat.setVisibility(View.GONE);
                }
            });

        } else

            imageViewNotificationBadgeCommunityChat.setVisibility(View.GONE);

        imageViewTotalInvites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only signed-in users can share. The refer code in the text is the cached user
                // name with any "@" removed, and an empty name gives an empty code.
                if (firebaseAuth.getCurrentUser() != null) {

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);

                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out app at: https://play.google.com/store/apps/details?id="
                            + "lormerex" + "." + "timibz" + "." + "com"
                            + "" + " and please use this refer code to create new account and get a bonus: " +
                            defaultSharedPreference.getString("user_name", "").replace("@", ""));

                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
            }
        });


        imageViewStar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Opens this app's store page through a market URI; if no app can handle it, the
                // exception is swallowed and nothing happens.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {

                }
            }
        });

        imageViewDiamond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (firebaseAuth.getCurrentUser() != null) {

                    // A diamond can be earned only with a verified email or the other sign-up type
                    // checked here. Admins fall through silently, and every other case gets the
                    // login snackbar.
                    if (firebaseAuth.getCurrentUser().isEmailVerified() || defaultSharedPreference.getString("sign_up_type", "").equalsIgnoreCase("facebook")) {

                        if (!isAdminUser) {

                            showRewardVideoDialog();
                        }
                    } else {

                        Snackbar.make(constraintLayout, "You need to be logged in.", Snackbar.LENGTH_LONG)
                                .setAction("Ok", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                }).setActionTextColor(ContextCompat.getColor(CommunityStoriesChatActivity.this, R.color.colorPink))
                                .show();
                    }
                } else {

                    Snackbar.make(constraintLayout, "You need to be logged in.", Snackbar.LENGTH_LONG)
                            .setAction("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }).setActionTextColor(ContextCompat.getColor(CommunityStoriesChatActivity.this, R.color.colorPink))
                            .show();
                }
            }
        });

        imageViewAddStory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (firebaseAuth.getCurrentUser() != null) {

                    if (firebaseAuth.getCurrentUser().isEmailVerified() || defaultSharedPreference.getString("sign_up_type", "").equalsIgnoreCase("facebook")) {

                        // Uses the locally cached count. For example, 1 diamond shows the
                        // snackbar, while 2 or more, or any admin, opens AddStoryActivity in add
                        // mode. Signed-out or unverified users are sent to the login screen
                        // instead.
                        if (defaultSharedPreference.getInt("diamonds", 0) >= 2 || isAdminUser) {

                            Intent intent = new Intent(CommunityStoriesChatActivity.this, AddStoryActivity.class);
                            intent.putExtra("story_type", "add");
                            startActivity(intent);

                        } else {

                            Snackbar.make(constraintLayout, "You need 2 diamonds to add a new story.", Snackbar.LENGTH_LONG)
                                    .setAction("Ok", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    }).setActionTextColor(ContextCompat.getColor(CommunityStoriesChatActivity.this, R.color.colorPink))
                                    .show();
                        }
                    } else {

                        Intent intent = new Intent(CommunityStoriesChatActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }

                } else {

                    Intent intent = new Intent(CommunityStoriesChatActivity.this, LoginActivity.class);
                    startActivity(intent);
                }


            }
        });

        imageViewFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The dialog decides which filter runs next; nothing is reloaded until an option
                // is picked.
                showFilterDialog();
            }
        });

        imageViewProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Same access rule as for diamonds: a signed-in user with a verified email or the
                // other sign-up type sees their own profile, and everyone else is sent to login.
                if (firebaseAuth.getCurrentUser() != null) {

                    if (firebaseAuth.getCurrentUser().isEmailVerified() || defaultSharedPreference.getString("sign_up_type", "").equalsIgnoreCase("facebook")) {

                        Intent intent = new Intent(CommunityStoriesChatActivity.this, ProfileActivity.class);
                        intent.putExtra("user_id", firebaseAuth.getCurrentUser().getUid());
                        startActivity(intent);
                    } else {

                        Intent intent = new Intent(CommunityStoriesChatActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }

                } else {

                    Intent intent = new Intent(CommunityStoriesChatActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        /* This will check if recycler view is scrolled last and will load new data */
        storiesListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // No state is kept on scroll-state changes; paging is decided entirely in onScrolled.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // canScrollVertically(1) is false once the bottom is reached. The other checks
                // keep a request from starting while a page is still loading, after the last page,
                // or during a first-page load or search that shows the loader.
                if (!recyclerView.canScrollVertically(1)
                        && !isLoadingMore && !isLastPage && !myProgressDialog.isShowing()) {

                    // The load-more footer is visible only while a page request is pending, so it
                    // acts as a second in-flight guard.
                    if (constraintLayoutLoadMoreStories.getVisibility() == View.GONE) {

                        if (currentFilter.equalsIgnoreCase("upvotes") || currentFilter.equalsIgnoreCase("storyDate")) {

                            // The two sort modes stop paging once more than 100 stories are
                            // listed. Fourteen pages give 98, so one more page loads to reach 105,
                            // after which scrolling adds nothing.
                            if (communityStoryList.size() > 100) {

                                return;
                            }
                        }

                        constraintLayoutLoadMoreStories.setVisibility(View.VISIBLE);

                        // These two modes need the remembered value so that the next page keeps
                        // the same equality filter as the first one.
                        if (currentFilter.equalsIgnoreCase("category") || currentFilter.equalsIgnoreCase("language")) {

                            getAllChatStories(currentFilter, selectedCategory);

                        } else {

                            getAllChatStories(currentFilter, "");
                        }

                        // The flag is set after the call has returned. Firestore delivers the
                        // success callback on a later main-thread turn, so the callback is always
                        // the one that clears it.
                        isLoadingMore = true;
                    }
                }
            }
        });

        imageViewOldStories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(CommunityStoriesChatActivity.this, StoriesCategoryGridviewActivity.class);
                startActivity(intent);
            }
        });

        imageViewNotificationBadgeCommunityChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The badge is hidden at once on tap; the unread listener can show it again if
                // unread notifications remain.
                imageViewNotificationBadgeCommunityChat.setVisibility(View.GONE);

                Intent intent = new Intent(CommunityStoriesChatActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches this device's messaging token asynchronously and writes it to the signed-in user's
     * "Users" document. A failed fetch returns without writing. update() needs the document to
     * exist already, and the current user is read when the callback runs, not when the method is
     * called.
     */
    private void setDeviceToken() {

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get the messaging token of this device
                        String deviceToken = task.getResult();

                        firebaseFirestore.collection("Users")
                                .document(firebaseAuth.getCurrentUser().getUid())
                                .update("deviceToken", deviceToken);

                    }
                });
    }

    /**
     * Reuses the logout confirmation layout, relabelled as an offer to watch a reward video. The
     * buttons dismiss alertDialog, which is assigned before the dialog is shown, so the field
     * already holds this dialog when either button is clicked.
     */
    private void showRewardVideoDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(CommunityStoriesChatActivity.this).inflate(R.layout.dialog_log_out, null);

        Button buttonYes = view.findViewById(R.id.buttonYesDialogLogout);
        Button buttonNo = view.findViewById(R.id.buttonNoDialogLogout);

        TextView textViewDialogLogout = view.findViewById(R.id.textViewTitleDialogLogout);
        textViewDialogLogout.setText("Watch reward video to earn diamond.");
        buttonYes.setText("Watch");
        buttonNo.setText("Cancel");

        builder.setView(view);

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();

                showRewardVideo();
            }
        });

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
        try {
            // A transparent window background lets the inflated layout's own shape show. Any
            // exception, such as a missing window, is ignored and the default background stays.
            alertDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        } catch (Exception e) {
            //ignore exception
        }
    }

    /**
     * Shows the preloaded ad only if it has finished loading; otherwise the tap is only logged.
     * Closing, earning and failing to show all call requestVideo, because a rewarded ad instance
     * can be shown only once.
     */
    private void showRewardVideo() {

        if (rewardedAd.isLoaded()) {
            Activity activityContext = CommunityStoriesChatActivity.this;
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    requestVideo();
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    // User earned reward.
                    requestVideo();

                    // The cached count is raised first and the same number is then written to
                    // Firestore. For example, 3 becomes 4 in both places. The user listener later
                    // copies the server value back into preferences.
                    int diamonds = defaultSharedPreference.getInt("diamonds", 0);
                    diamonds++;
                    defaultSharedPreference.edit().putInt("diamonds", diamonds).apply();
                    showDiamondCount();

                    firebaseFirestore.collection("Users")
                            .document(firebaseAuth.getCurrentUser().getUid())
                            .update("diamond", diamonds);

                    Toast.makeText(activityContext, "You have been rewarded one diamond.", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRewardedAdFailedToShow(@NonNull AdError adError) {
                    // Ad failed to display.
                    requestVideo();
                }
            };
            rewardedAd.show(this, adCallback);
        } else {
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
        }
    }

    /**
     * Draws the cached diamond count on the badge, forced to 0 for admins; the true flag animates
     * the change.
     */
    private void showDiamondCount() {

        int diamondCount = defaultSharedPreference.getInt("diamonds", 0);

        if (isAdminUser)
            diamondCount = 0;

        badge.setNumber(diamondCount, true);
    }

    /**
     * Seven options in a fixed order, each marked checked when it matches currentFilter. A row
     * position maps to an option by this order, so the list and the click branches must change
     * together.
     */
    private void showFilterDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        ArrayList<StoryFilter> list = new ArrayList<>();
        list.add(new StoryFilter("Show Top Stories", currentFilter.equals("upvotes")));
        list.add(new StoryFilter("Show Latest Stories", currentFilter.equals("storyDate")));
        list.add(new StoryFilter("Show all Stories", currentFilter.equals("downvotes")));
        list.add(new StoryFilter("Category", currentFilter.equals("category")));
        list.add(new StoryFilter("Author", currentFilter.equals("author")));
        list.add(new StoryFilter("Language", currentFilter.equals("language")));
        list.add(new StoryFilter("Story", currentFilter.equals("story")));

        FilterAdapter filterAdapter = new FilterAdapter(this, R.layout.row_filter, list);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_filter, null);

        ListView listViewDialogFilter = view.findViewById(R.id.listViewDialogFilter);

        builder.setView(view);
        listViewDialogFilter.setAdapter(filterAdapter);

        listViewDialogFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                // alertDialog holds this filter dialog here, because it is assigned just before
                // the dialog is shown.
                alertDialog.dismiss();

                // The three sort choices reset the cursor and the last-page flag before reloading
                // from the top. The other four open a second dialog, which changes the filter only
                // when confirmed, so cancelling it keeps the current feed.
                if (pos == 0) {

                    lastVisible = null;
                    currentFilter = "upvotes";
                    isLastPage = false;
                    getAllChatStories(currentFilter, "");

                } else if (pos == 1) {

                    lastVisible = null;
                    currentFilter = "storyDate";
                    isLastPage = false;
                    getAllChatStories(currentFilter, "");

                } else if (pos == 2) {

                    lastVisible = null;
                    currentFilter = "downvotes";
                    isLastPage = false;
                    getAllChatStories(currentFilter, "");

                } else if (pos == 3) {

                    showCategoryDialog();
                } else if (pos == 4) {

                    showSearchAuthorDialog();

                } else if (pos == 5) {

                    showLanguageDialog();

                } else if (pos == 6) {

                    showSearchStoryDialog();
                }
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
        try {
            alertDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        } catch (Exception e) {
            //ignore exception
        }
    }

    /**
     * The position in the event indexes communityStoryList, so it must refer to the list as it is
     * now. The story id, title and author id are passed to the comment screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusCommentClick(EventBusCommentClick eventBusCommentClick) {

        Intent intent = new Intent(CommunityStoriesChatActivity.this, CommentActivity.class);
        intent.putExtra("story_id", communityStoryList.get(eventBusCommentClick.getPosition()).getStoryId());
        intent.putExtra("story_name", communityStoryList.get(eventBusCommentClick.getPosition()).getStoryTitle());
        intent.putExtra("author_id", communityStoryList.get(eventBusCommentClick.getPosition()).getUserId());
        startActivity(intent);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusReadNotification(EventBusNotificationRead data) {


        // Another screen reports that notifications were read, so the badge is hidden without
        // waiting for the listener.
        imageViewNotificationBadgeCommunityChat.setVisibility(View.GONE);
    }

    /**
     * Listens live to the signed-in user's document. Each snapshot updates the invite badge,
     * caches total_invites and diamonds in preferences, redraws the diamond badge and loads the
     * avatar. An error, a null snapshot or a missing document leaves the views as they are.
     */
    private void setUserData() {

        firebaseFirestore.collection("Users")
                .document(firebaseAuth.getCurrentUser().getUid())
                .addSnapshotListener(this, new EventListener<DocumentSnapshot>() {

                    @Override
                    public void onEvent(DocumentSnapshot value, FirebaseFirestoreException error) {


                        if (value != null && error == null) {

                            User user = value.toObject(User.class);

                            if (user != null) {

                                badgeInvites.setNumber(user.getTotalInvites());
                                defaultSharedPreference.edit().putInt("total_invites", user.getTotalInvites()).apply();

                                defaultSharedPreference.edit().putInt("diamonds", user.getDiamond()).apply();
                                showDiamondCount();
                            }

                            if (user != null && user.getProfileImage() != null) {

                                Glide.with(CommunityStoriesChatActivity.this)
                                        .load(user.getProfileImage())
                                        .placeholder(R.drawable.ic_avatar)
                                        .circleCrop()
                                        .into(imageViewProfile);
                            }
                        }
                    }
                });
    }
    /* Filter community chat by story title */

    public void filterChatByStory(String story) {

        // Fetches every approved story, newest first, then keeps only those whose trimmed,
        // lower-cased title contains the trimmed, lower-cased query. For example, " Dark " matches
        // "The Dark Night". Stories without an author name are skipped, and the results are not
        // paged.
        myProgressDialog.show();

        // The list is cleared before the request, so on failure the feed stays empty and only the
        // toast explains why.
        communityStoryList.clear();
        communityStoriesListAdapter.notifyDataSetChanged();

        firebaseFirestore.collection("Stories")
                .orderBy("storyDate", Query.Direction.DESCENDING)
                .whereEqualTo("status", "approved")
                .get()
                .addOnSuccessListener(this, new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(@NonNull QuerySnapshot queryDocumentSnapshots) {

                        myProgressDialog.cancel();

                        if (queryDocumentSnapshots != null) {

                            if (queryDocumentSnapshots.size() > 0) {

                                for (DocumentSnapshot doc : queryDocumentSnapshots) {

                                    if (doc != null && doc.exists()) {

                                        CommunityStory communityStory = doc.toObject(CommunityStory.class);

                                        if (communityStory != null && communityStory.getAuthorName() != null) {

                                            String title = communityStory.getStoryTitle().toLowerCase().trim();

                                            if (title.contains(story.toLowerCase().trim())) {

                                                communityStoryList.add(communityStory);
                                            }
                                        }
                                    }
                                }

                                // Comparing t2 with t1 orders by upvotes, highest first.
                                // Collections.sort is stable, so stories with equal votes keep the
                                // newest-first order of the query.
                                Collections.sort(communityStoryList, new Comparator<CommunityStory>() {
                                    @Override
                                    public int compare(CommunityStory t1, CommunityStory t2) {

                                        return Integer.compare(t2.getUpvotes(), t1.getUpvotes());
                                    }
                                });

                                communityStoriesListAdapter.notifyDataSetChanged();

                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        myProgressDialog.cancel();
                        Toast.makeText(CommunityStoriesChatActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Works like filterChatByStory but matches the query against the author name instead of the
     * title. For example, "ann" matches "Joanna". It fetches all approved stories, filters on the
     * client and then sorts by upvotes.
     */
    public void filterChatByAuthor(String authorName) {

        myProgressDialog.show();

        communityStoryList.clear();
        communityStoriesListAdapter.notifyDataSetChanged();

        firebaseFirestore.collection("Stories")
                .orderBy("storyDate", Query.Direction.DESCENDING)
                .whereEqualTo("status", "approved")
                .get()
                .addOnSuccessListener(this, new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                        myProgressDialog.cancel();

                        // A null or empty result leaves the already cleared list empty with no
                        // message.
                        if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {

                            for (DocumentSnapshot doc : queryDocumentSnapshots) {

                                if (doc != null && doc.exists()) {

                                    CommunityStory communityStory = doc.toObject(CommunityStory.class);

                                    if (communityStory != null && communityStory.getAuthorName() != null) {

                                        String author = communityStory.getAuthorName().toLowerCase().trim();

                                        if (author.contains(authorName.toLowerCase().trim())) {

                                            communityStoryList.add(communityStory);
                                        }
                                    }
                                }
                            }

                            Collections.sort(communityStoryList, new Comparator<CommunityStory>() {
                                @Override
                                public int compare(CommunityStory t1, CommunityStory t2) {

                                    return Integer.compare(t2.getUpvotes(), t1.getUpvotes());
                                }
                            });

                            communityStoriesListAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        myProgressDialog.cancel();
                        Toast.makeText(CommunityStoriesChatActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Loads one page of seven approved stories for the given mode; category carries the category
     * or language value for those two modes. With a cursor it appends the next page quietly;
     * without one it shows the loader and starts again from an empty list. A snapshot cursor only
     * makes sense for the query that produced it, which is why every filter change resets
     * lastVisible first.
     */
    public void getAllChatStories(String filter, String category) {

        if (lastVisible != null) {

            // "downvotes", shown as "Show all Stories", filters on status only with no orderBy, so
            // Firestore returns the documents in document-id order.
            if (filter.equalsIgnoreCase("downvotes")) {

                storiesQuery = firebaseFirestore.collection("Stories")
                        .whereEqualTo("status", "approved")
                        .startAfter(lastVisible)
                        .limit(7)
                        .get();

            } else if (filter.equalsIgnoreCase("category")) {

                // Category and language pages are ordered by upvotes, highest first, with an
                // equality filter on the chosen value; the value must match the stored field
                // exactly.
                storiesQuery = firebaseFirestore.collection("Stories")
                        .orderBy("upvotes", Query.Direction.DESCENDING)
                        .whereEqualTo("category", category)
                        .whereEqualTo("status", "approved")
                        .startAfter(lastVisible)
                        .limit(7)
                        .get();

            } else if (filter.equalsIgnoreCase("language")) {

                storiesQuery = firebaseFirestore.collection("Stories")
                        .orderBy("upvotes", Query.Direction.DESCENDING)
                        .whereEqualTo("language", category)
                        .whereEqualTo("status", "approved")
                        .startAfter(lastVisible)
                        .limit(7)
                        .get();

            } else {

                // All other modes sort by the field named by filter, newest or highest first:
                // "upvotes" or "storyDate" here.
                storiesQuery = firebaseFirestore.collection("Stories")
                        .orderBy(filter.equals("downvotes") ? "storyDate" : filter, Query.Direction.DESCENDING)
                        .whereEqualTo("status", "approved")
                        .startAfter(lastVisible)
                        .limit(7)
                        .get();
            }
        } else {

            myProgressDialog.show();

            // The list is cleared only on a fresh load, so later pages append to what is already
            // shown.
            if (communityStoryList.size() > 0) {

                communityStoryList.clear();
                communityStoriesListAdapter.notifyDataSetChanged();
            }

            if (filter.equalsIgnoreCase("downvotes")) {

                storiesQuery = firebaseFirestore.collection("Stories")
                        .whereEqualTo("status", "approved")
                        .limit(7)
                        .get();

            } else if (filter.equalsIgnoreCase("category")) {

                storiesQuery = firebaseFirestore.collection("Stories")
                        .orderBy("upvotes", Query.Direction.DESCENDING)
                        .whereEqualTo("category", category)
                        .whereEqualTo("status", "approved")
                        .limit(7)
                        .get();

            } else if (filter.equalsIgnoreCase("language")) {

                storiesQuery = firebaseFirestore.collection("Stories")
                        .orderBy("upvotes", Query.Direction.DESCENDING)
                        .whereEqualTo("language", category)
                        .whereEqualTo("status", "approved")
                        .limit(7)
                        .get();
            } else {

                storiesQuery = firebaseFirestore.collection("Stories")
                        .orderBy(filter.equals("downvotes") ? "storyDate" : filter, Query.Direction.DESCENDING)
                        .whereEqualTo("status", "approved")
                        .limit(7)
                        .get();
            }
        }

        storiesQuery.addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot documentSnapshots) {

                // Both the loader and the load-more footer are hidden here, whichever of them was
                // showing.
                isDocEmpty = documentSnapshots.isEmpty();

                if (myProgressDialog != null && myProgressDialog.isShowing()) {

                    myProgressDialog.cancel();
                }
                constraintLayoutLoadMoreStories.setVisibility(View.GONE);

                if (!isDocEmpty) {

                    // The last document becomes the cursor. A short page ends paging: 5 results
                    // set isLastPage, while exactly 7 allow one more request, which may come back
                    // empty. An empty page leaves both the cursor and isLastPage as they were.
                    lastVisible = documentSnapshots.getDocuments().get(documentSnapshots.getDocuments().size() - 1);
                    isLastPage = documentSnapshots.size() < 7;

                }

                // Each document is mapped to a CommunityStory and appended in query order.
                for (DocumentSnapshot snapshot : documentSnapshots.getDocuments()) {

                    CommunityStory communityStory = snapshot.toObject(CommunityStory.class);
                    communityStoryList.add(communityStory);
                    communityStoriesListAdapter.notifyDataSetChanged();
                }

                // A non-null cursor clears isLoadingMore so the next scroll can page. A null
                // cursor here only happens after an empty first page.
                if (lastVisible != null)
                    isLoadingMore = false;
                else
                    hasLoadedFirstTime = true;
            }
        }).addOnFailureListener(new OnFailureListener() {
            // Clearing isLoadingMore allows a retry on the next scroll. The cursor is unchanged,
            // so the retry resumes from the same place.
            @Override
            public void onFailure(@NonNull Exception e) {

                /*
                 * Hide progress bar here
                 */

                if (myProgressDialog != null && myProgressDialog.isShowing()) {

                    myProgressDialog.cancel();
                }
                constraintLayoutLoadMoreStories.setVisibility(View.GONE);
                isLoadingMore = false;
            }
        });
    }

    /**
     * Lists all 46 languages unchecked. Picking one switches to "language" mode, remembers the
     * value for paging, resets the cursor and reloads the feed before the dialog closes.
     */
    private void showLanguageDialog() {

        ArrayList<StoryFilter> list = new ArrayList<>();

        for (String str : languageArray) {

            StoryFilter filter = new StoryFilter(str, false);

            list.add(filter);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        FilterAdapter filterAdapter = new FilterAdapter(this, R.layout.row_filter, list);


        View view = LayoutInflater.from(this).inflate(R.layout.dialog_filter, null);

        ListView listViewDialogFilter = view.findViewById(R.id.listViewDialogFilter);

        listViewDialogFilter.setAdapter(filterAdapter);

        listViewDialogFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                lastVisible = null;
                currentFilter = "language";
                isLastPage = false;
                selectedCategory = languageArray[pos];
                getAllChatStories(currentFilter, languageArray[pos]);
                langDialog.dismiss();
            }
        });

        builder.setView(view);
        langDialog = builder.create();
        langDialog.show();
        try {
            langDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        } catch (Exception e) {
            //ignore exception
        }
    }

    /**
     * Reuses the add-author layout with its color input and image hidden. On search it switches to
     * "story" mode, sets isLastPage so scroll paging stays off, and runs the client-side title
     * search. Text of only spaces passes the empty check and, once trimmed, matches every title.
     */
    private void showSearchStoryDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_author, null);

        EditText editTextNewAuthor = view.findViewById(R.id.editTextAddAuthorDialog);
        EditText editTextColorNewAuthor = view.findViewById(R.id.editTextColorAddAuthorDialog);
        Button buttonYesAuthorDialog = view.findViewById(R.id.buttonYesDialogLogout);
        Button buttonNoAuthorDialog = view.findViewById(R.id.buttonNoDialogLogout);

        ImageView imageVIewColor = view.findViewById(R.id.imageViewColorAddAuthorDialog);
        imageVIewColor.setVisibility(View.GONE);
        editTextNewAuthor.setHint("Search Story...");
        buttonYesAuthorDialog.setText("Search");
        editTextColorNewAuthor.setVisibility(View.GONE);

        builder.setView(view);

        buttonYesAuthorDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String storyTitle = editTextNewAuthor.getText().toString();

                if (!TextUtils.isEmpty(storyTitle)) {

                    lastVisible = null;
                    currentFilter = "story";
                    // Search results come in one unpaged batch, so the scroll listener must not
                    // try to fetch a further page.
                    isLastPage = true;
                    // authorDialog is shared with the author search; it holds this dialog because
                    // it is assigned just before the dialog is shown.
                    authorDialog.dismiss();
                    filterChatByStory(storyTitle);

                } else {

                    Toast.makeText(CommunityStoriesChatActivity.this, "Please enter person name.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        buttonNoAuthorDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                authorDialog.dismiss();
            }
        });

        authorDialog = builder.create();
        authorDialog.show();
        try {
            authorDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        } catch (Exception e) {
            //ignore exception
        }
    }

    /**
     * Same dialog flow as the story search, but it switches to "author" mode and runs
     * filterChatByAuthor. Empty input only shows a toast and keeps the dialog open.
     */
    private void showSearchAuthorDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_author, null);

        EditText editTextNewAuthor = view.findViewById(R.id.editTextAddAuthorDialog);
        EditText editTextColorNewAuthor = view.findViewById(R.id.editTextColorAddAuthorDialog);
        Button buttonYesAuthorDialog = view.findViewById(R.id.buttonYesDialogLogout);
        Button buttonNoAuthorDialog = view.findViewById(R.id.buttonNoDialogLogout);

        ImageView imageVIewColor = view.findViewById(R.id.imageViewColorAddAuthorDialog);
        imageVIewColor.setVisibility(View.GONE);
        buttonYesAuthorDialog.setText("Search");
        editTextColorNewAuthor.setVisibility(View.GONE);

        builder.setView(view);

        buttonYesAuthorDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String authorName = editTextNewAuthor.getText().toString();

                if (!TextUtils.isEmpty(authorName)) {

                    lastVisible = null;
                    currentFilter = "author";
                    isLastPage = true;
                    authorDialog.dismiss();
                    filterChatByAuthor(authorName);

                } else {

                    Toast.makeText(CommunityStoriesChatActivity.this, "Please enter person name.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        buttonNoAuthorDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                authorDialog.dismiss();
            }
        });

        authorDialog = builder.create();
        authorDialog.show();
        try {
            authorDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        } catch (Exception e) {
            //ignore exception
        }
    }

    /**
     * Lists the nine categories unchecked. Picking one switches to "category" mode, remembers the
     * value, resets the cursor and reloads the feed, with stories ordered by upvotes within that
     * category.
     */
    private void showCategoryDialog() {

        ArrayList<StoryFilter> list = new ArrayList<>();

        for (String str : categoriesArray) {

            StoryFilter filter = new StoryFilter(str, false);

            list.add(filter);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        FilterAdapter filterAdapter = new FilterAdapter(this, R.layout.row_filter, list);


        View view = LayoutInflater.from(this).inflate(R.layout.dialog_filter, null);

        ListView listViewDialogFilter = view.findViewById(R.id.listViewDialogFilter);

        listViewDialogFilter.setAdapter(filterAdapter);

        listViewDialogFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                lastVisible = null;
                isLastPage = false;
                currentFilter = "category";
                selectedCategory = categoriesArray[pos];
                getAllChatStories(currentFilter, categoriesArray[pos]);
                categoryDialog.dismiss();
            }
        });

        builder.setView(view);
        categoryDialog = builder.create();
        categoryDialog.show();
        try {
            categoryDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        } catch (Exception e) {
            //ignore exception
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber registered in onCreate. The loader is cancelled so its window
        // is not left attached to a destroyed activity, and the welcome-sound player is released.
        EventBus.getDefault().unregister(this);

        if (myProgressDialog.isShowing())
            myProgressDialog.cancel();

        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    /**
     * Applies the upvote to the local story first and redraws its row, then records it in
     * Firestore. For example, 10 up and 3 down on a downvoted story shows 11 and 2 at once. The
     * vote document Upvote/{uid} is written first; if the story was downvoted, Downvote/{uid} is
     * deleted before both counts are stored, otherwise only upvotes is stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusUpvoteClick(EventBusUpvoteClick eventBusUpvoteClick) {

        if (firebaseAuth.getCurrentUser() != null) {

            StoryVote storyVote = new StoryVote(FirebaseAuth.getInstance().getCurrentUser().getUid());

            // Read before any change, because setDownvoted(false) below would otherwise hide the
            // earlier state.
            boolean isDownvoted = communityStoryList.get(eventBusUpvoteClick.getPosition()).isDownvoted();

            /* First update UI */
            communityStoryList.get(eventBusUpvoteClick.getPosition()).setUpvoted(true);
            int finalUpvote = communityStoryList.get(eventBusUpvoteClick.getPosition()).getUpvotes() + 1;

            int newDownvotes = 0;
            if (isDownvoted) {

                communityStoryList.get(eventBusUpvoteClick.getPosition()).setDownvoted(false);
                int downvotes = communityStoryList.get(eventBusUpvoteClick.getPosition()).getDownvotes();
                // The count is floored at zero, so 0 stays 0 instead of going negative.
                if (downvotes > 0)

                    downvotes--;

                newDownvotes = downvotes;
                communityStoryList.get(eventBusUpvoteClick.getPosition()).setDownvotes(downvotes);
            }

            communityStoryList.get(eventBusUpvoteClick.getPosition()).setUpvotes(finalUpvote);
            communityStoriesListAdapter.notifyItemChanged(eventBusUpvoteClick.getPosition());


            // Copied into a variable that is never reassigned, so the anonymous callbacks below
            // can capture it.
            int finalDownvote = newDownvotes;
            // The counts are written as absolute values computed on this device, not as
            // server-side increments. The callbacks read the story at the same position again when
            // they run.
            firebaseFirestore.collection("Stories")
                    .document(communityStoryList.get(eventBusUpvoteClick.getPosition()).getStoryId())
                    .collection("Upvote")
                    .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .set(storyVote)
                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                            if (isDownvoted) {

                                firebaseFirestore.collection("Stories")
                                        .document(communityStoryList.get(eventBusUpvoteClick.getPosition()).getStoryId())
                                        .collection("Downvote")
                                        .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                        .delete()
                                        .addOnSuccessListener(CommunityStoriesChatActivity.this, new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {

                                                firebaseFirestore.collection("Stories")
                                                        .document(communityStoryList.get(eventBusUpvoteClick.getPosition()).getStoryId())
                                                        .update("upvotes", finalUpvote);

                                                if (finalDownvote >= 0)
                                                    firebaseFirestore.collection("Stories")
                                                            .document(communityStoryList.get(eventBusUpvoteClick.getPosition()).getStoryId())
                                                            .update("downvotes", finalDownvote);
                                            }
                                        });
                            } else {

                                firebaseFirestore.collection("Stories")
                                        .document(communityStoryList.get(eventBusUpvoteClick.getPosition()).getStoryId())
                                        .update("upvotes", finalUpvote);
                            }
                        }
                    });

        } else {

            // Signed-out users get only a snackbar; no local state or stored vote changes.
            Snackbar.make(constraintLayout, "Login to like story.", Snackbar.LENGTH_LONG)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }).setActionTextColor(ContextCompat.getColor(this, R.color.colorPink))
                    .show();
        }
    }

    /**
     * Mirror of the upvote handler. The downvote is applied locally first, then Downvote/{uid} is
     * written; if the story was upvoted, Upvote/{uid} is deleted and both counts are stored,
     * otherwise only downvotes. For example, 10 up and 3 down on an upvoted story becomes 9 and 4.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusDownvoteClick(EventBusDownvoteClick eventBusDownvoteClick) {


        if (firebaseAuth.getCurrentUser() != null) {

            StoryVote storyVote = new StoryVote(FirebaseAuth.getInstance().getCurrentUser().getUid());

            boolean isUpvoted = communityStoryList.get(eventBusDownvoteClick.getPosition()).isUpvoted();


            /* First update UI */
            communityStoryList.get(eventBusDownvoteClick.getPosition()).setDownvoted(true);
            int finalDownvote = communityStoryList.get(eventBusDownvoteClick.getPosition()).getDownvotes() + 1;

            int newUpvotes = 0;
            if (isUpvoted) {

                communityStoryList.get(eventBusDownvoteClick.getPosition()).setUpvoted(false);
                int upvotes = communityStoryList.get(eventBusDownvoteClick.getPosition()).getUpvotes();
                // Floored at zero in the same way as downvotes in the upvote handler.
                if (upvotes > 0)
                    upvotes--;

                newUpvotes = upvotes;
                communityStoryList.get(eventBusDownvoteClick.getPosition()).setUpvotes(upvotes);
            }

            communityStoryList.get(eventBusDownvoteClick.getPosition()).setDownvotes(finalDownvote);
            communityStoriesListAdapter.notifyItemChanged(eventBusDownvoteClick.getPosition());

            // A copy that is never reassigned, so the inner callbacks can capture it.
            int finalUpvote = newUpvotes;
            firebaseFirestore.collection("Stories")
                    .document(communityStoryList.get(eventBusDownvoteClick.getPosition()).getStoryId())
                    .collection("Downvote")
                    .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .set(storyVote)
                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                            if (isUpvoted) {

                                firebaseFirestore.collection("Stories")
                                        .document(communityStoryList.get(eventBusDownvoteClick.getPosition()).getStoryId())
                                        .collection("Upvote")
                                        .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                        .delete()
                                        .addOnSuccessListener(CommunityStoriesChatActivity.this, new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {

                                                if (finalUpvote >= 0)
                                                    firebaseFirestore.collection("Stories")
                                                            .document(communityStoryList.get(eventBusDownvoteClick.getPosition()).getStoryId())
                                                            .update("upvotes", finalUpvote);

                                                firebaseFirestore.collection("Stories")
                                                        .document(communityStoryList.get(eventBusDownvoteClick.getPosition()).getStoryId())
                                                        .update("downvotes", finalDownvote);
                                            }
                                        });
                            } else {

                                firebaseFirestore.collection("Stories")
                                        .document(communityStoryList.get(eventBusDownvoteClick.getPosition()).getStoryId())
                                        .update("downvotes", finalDownvote);
                            }
                        }
                    });

        } else {

            Snackbar.make(constraintLayout, "Login to like story.", Snackbar.LENGTH_LONG)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).setActionTextColor(ContextCompat.getColor(this, R.color.colorPink))
                    .show();
        }
    }

    /**
     * After logout, the diamond badge is redrawn from preferences, the avatar goes back to the
     * placeholder, and the notification and invite badges are cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusLogout(EventBusUserLogout eventBusLogout) {

        showDiamondCount();

        Glide.with(this)
                .load(R.drawable.ic_avatar)
                .placeholder(R.drawable.ic_avatar)
                .circleCrop()
                .into(imageViewProfile);

        imageViewNotificationBadgeCommunityChat.setVisibility(View.GONE);
        badgeInvites.setNumber(0);
    }

    /**
     * Without a threadMode this uses EventBus's default posting mode, so it runs on the thread
     * that posted the event. It opens the profile of the story's author at that list position.
     */
    @Subscribe
    public void eventBusProfileClick(EventBusProfileClick eventBusProfileClick) {

        Intent intent = new Intent(CommunityStoriesChatActivity.this, ProfileActivity.class);
        intent.putExtra("user_id", communityStoryList.get(eventBusProfileClick.getPosition()).getUserId());
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusStoryClick(EventBusStoryClick eventBusStoryClick) {

        // Stories open only when a network is available. The story object at the event position
        // and its author id are passed to the episode list.
        if(ValidUtils.isNetworkAvailable(this)){

            Intent intent = new Intent(this, EpisodeListActivity.class);
            intent.putExtra("story", communityStoryList.get(eventBusStoryClick.getPosition()));
            intent.putExtra("user_id", communityStoryList.get(eventBusStoryClick.getPosition()).getUserId());
            startActivity(intent);
        } else
            Snackbar.make(constraintLayout, "No internet connection.", Snackbar.LENGTH_LONG)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).setActionTextColor(ContextCompat.getColor(this, R.color.colorPink))
                    .show();
    }

    /**
     * Only redraws the diamond count from preferences; the story list is not reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusRefreshStories(EventBusRefreshStories eventBusRefreshStories) {

        showDiamondCount();
    }

    /**
     * Shares a fixed message from the string resources through the system chooser, so the user
     * picks the app that sends it.
     */
    public void sharenow(View view) {

        Log.d("LANG", "===========================================en");

        Log.d("LANGUAGE", "=========================================EN");
        String text = getResources().getString(R.string.share_story_message_en);
        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    /**
     * Opens the community story info screen.
     */
    public void gotoabout(View view) {
        Intent intent = new Intent(this, CommunityStoryInfoActivity.class);
        startActivity(intent);
    }


    /**
     * Starts loading a new rewarded ad with the unit id from resources. Both load callbacks are
     * empty, so showRewardVideo learns of readiness only by checking isLoaded. It is called at
     * start-up and after every shown, closed or failed ad.
     */
    public void requestVideo() {

        rewardedAd = new RewardedAd(this, getString(R.string.REWARDED_AD__UNIT_ID));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                // Ad failed to load.
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

    }

    /**
     * The order here is the order shown in the category dialog. Each string is matched exactly
     * against the stored "category" field, so changing a spelling changes which stories match, and
     * adding an entry needs the array size changed too.
     */
    private void setCategoriesArray() {

        categoriesArray[0] = "Comedy";
        categoriesArray[1] = "Romance";
        categoriesArray[2] = "Thriller";
        categoriesArray[3] = "Horror";
        categoriesArray[4] = "Fantasy";
        categoriesArray[5] = "Mistery";
        categoriesArray[6] = "Drama";
        categoriesArray[7] = "SF";
        categoriesArray[8] = "Other";
    }

    /**
     * The order here is the order shown in the language dialog. Each string is matched exactly
     * against the stored "language" field, and the array holds exactly 46 slots, so adding one
     * needs its size raised.
     */
    private void setLanguageArray() {

        languageArray[0] = "Chinese(Simplified)";
        languageArray[1] = "Spanish";
        languageArray[2] = "English";
        languageArray[3] = "Portuguese";
        languageArray[4] = "Hindi";
        languageArray[5] = "Bengali";
        languageArray[6] = "Romanian";
        languageArray[7] = "Russian";
        languageArray[8] = "Japanese";
        languageArray[9] = "Punjabi";
        languageArray[10] = "Marathi";
        languageArray[11] = "Telugu";
        languageArray[12] = "Turkish";
        languageArray[13] = "Korean";
        languageArray[14] = "French";
        languageArray[15] = "German";
        languageArray[16] = "Vietnamese";
        languageArray[17] = "Tamil";
        languageArray[18] = "Urdu";
        languageArray[19] = "Afrikaans";
        languageArray[20] = "Italian";
        languageArray[21] = "Arabic";
        languageArray[22] = "Gujarati";
        languageArray[23] = "Persian";
        languageArray[24] = "Indonesian";
        languageArray[25] = "Polish";
        languageArray[26] = "Malayalam";
        languageArray[27] = "Ukrainian";
        languageArray[28] = "Tagalog";
        languageArray[29] = "Dutch";
        languageArray[30] = "Thai";
        languageArray[31] = "Malaysian";
        languageArray[32] = "Nepali";
        languageArray[33] = "Greek";
        languageArray[34] = "Hungarian";
        languageArray[35] = "Czech";
        languageArray[36] = "Azerbaijani";
        languageArray[37] = "Bhojpuri";
        languageArray[38] = "Kannada";
        languageArray[39] = "Burmese";
        languageArray[40] = "Swahili";
        languageArray[41] = "Swedish";
        languageArray[42] = "Icelandic";
        languageArray[43] = "Norwegian";
        languageArray[44] = "Luxembourgish";
        languageArray[45] = "Javanese";
    }


}
