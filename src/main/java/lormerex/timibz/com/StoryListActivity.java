/*
 * Lists the stories of one category in the chosen language and opens a tapped story in one of two
 * chat screens, chosen by the story's type. The category, the asset folder and the language code
 * arrive as intent extras. ListPath parses the bundled story files on a background thread and
 * fills a RecyclerView. Per-story progress comes from TinyDB keys built from the story id, and a
 * shared 'locked' flag derived from that progress gates choice stories. Around this sit ad
 * loading, a diamond balance kept in default preferences and copied to Firestore, Play Games
 * sign-in with a leaderboard, and a countdown dialog whose state lives in StaticData.
 */
package lormerex.timibz.com;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.ChoiceChat.ChoiceStoryChatActivity;
import lormerex.timibz.com.Database.DbHelper;
import lormerex.timibz.com.Models.StaticData;
import lormerex.timibz.com.Models.Story;
import lormerex.timibz.com.Models.eventbus.EventBusDiamonUpdate;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.nex3z.notificationbadge.NotificationBadge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Fields are filled in onCreate and by ListPath. The parse fields (storyType, storyID, title,
 * language, category, description, pathname) are written on the background thread and keep the
 * values from the last file parsed.
 */
public class StoryListActivity extends AppCompatActivity {

    /**
     * Request code sent with the leaderboard intent; onActivityResult does not branch on it.
     */
    private static final int RC_LEADERBOARD_UI = 9004;
    ConstraintLayout constraintLayout;
    ImageView btn_leaderboard;
    Button LangRomanian;
    private String lang;
    String selectedlang;

    private int readCount;
    TinyDB tinyDB;
    ImageView choseLanguage, closeLanguageLayout;
    /**
     * Reset value for the shared countdown: 240000 ms is four minutes, which updateTimeinDialog
     * shows as 04:00. It is a non-final static, so every instance shares it.
     */
    private static long START_TIME_IN_MILlIS = 240000;

    String storyType;
    LinearLayout languageLayout;
    /**
     * Overwritten on each calculateProgress call with that story's total page count.
     */
    private int chat_count = 0;
    Button langEnglih, langSpanish, langHindi, langPortuguese, chooseLanguage,
            about;

    int storyID,
            clickedstoryid;

    String category, title,
            language, description,

    path,
            pathname;


    /**
     * Raw read counts, appended in storyArrayList order by getProgressOfAllStories; each call
     * appends to the list without clearing it.
     */
    ArrayList<Integer> storyProgess;

    int sizeofarray = 0;
    int updated_progress = 0;
    int id;
    private SharedPreferences readCounterSharedPref;
    private SharedPreferences timePrefs;
    /**
     * Starts out as the default preferences for the sign-in flag, then onCreate points it at the
     * 'taps' file; defaultSharedPreference keeps the default file.
     */
    private SharedPreferences sharedPreferences = null;


    private Intent sharedIntent;
    private Dialog mDialog;
    private Dialog timerDialog;
    private Dialog reviewDialag;
    private AlertDialog alertDialog;

    private Button btnDMinutes, btnDvideo, btnILike, btnIHate;
    TextView btnTime;
    ImageView newLoading;
    Dialog myProgressDialog;


    /**
     * Stories of the clicked category, filled on the background thread and sorted in
     * onPostExecute. A list position indexes both the adapter and StaticData.click_story_postion.
     */
    private ArrayList<Story> storyArrayList;

    private CustomAdapterStoriesListview adapter;

    private RecyclerView storiesListRecyclerView;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    private RewardedAd rewardedAd;

    private String clickcategoryName;
    
    SharedPreferences pref;
    SharedPreferences.Editor editor; 
    
    private int story_progress = 0;
    /**
     * Read once in onCreate. An admin sees a zero badge and gets no reward-video prompt.
     */
    private boolean isAdminUser;
    private NotificationBadge badge;
    private ImageView imageViewDiamond;
    private FirebaseAuth firebaseAuth;
    SharedPreferences defaultSharedPreference;

    TextView dialogstatus;
    TextView textLater;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_list);

        // Paired with the unregister call in onDestroy; registering the same object twice without
        // unregistering makes EventBus throw.
        EventBus.getDefault().register(this);

        firebaseAuth = FirebaseAuth.getInstance();
        constraintLayout = findViewById(R.id.constraintLayoutStoryList);

        about = findViewById(R.id.about);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Sign-in runs only on the first launch. The flag is set right after the intent starts,
        // whatever the result, so later launches skip it; showLeaderboard asks again when no
        // account is signed in.
        if (!sharedPreferences.getBoolean("is_google_logged_in", false)) {
            startSignInIntent();
            sharedPreferences.edit().putBoolean("is_google_logged_in", true).apply();
        }

        // Preloads the rewarded ad used by the diamond button; showRewardVideo only logs if the ad
        // is not loaded by the time of the tap.
        requestAdsVideo();

        btn_leaderboard = findViewById(R.id.leaderboard);

        btn_leaderboard.setOnClickListener(v -> {
            showLeaderboard();
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // Full-width, non-cancelable loading dialog with an animated image. ListPath shows it in
        // onPreExecute and cancels it in onPostExecute, and onDestroy cancels it if it is still
        // up.
        myProgressDialog = new Dialog(this, R.style.newFullWidth);
        myProgressDialog.setCancelable(false);
        myProgressDialog.setContentView(R.layout.my_progress_dialog);
        newLoading = myProgressDialog.findViewById(R.id.new_loading);
        if (newLoading != null) {
            Glide.with(this)
                    .asGif()
                    .load(R.raw.new_loading)
                    .into(newLoading);
        }

        defaultSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        isAdminUser = defaultSharedPreference.getBoolean("user_type", false);

        // MyPref holds the language choice written by the language buttons below.
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        // Shows the bottom language hint once: the flag defaults to true and is cleared right
        // after the dialog is shown.
        if(defaultSharedPreference.getBoolean("is_show_lang_hint",true)){
            Dialog langDialog = new Dialog(this, R.style.FullWidth);
            langDialog.setCancelable(true);
            langDialog.setContentView(R.layout.language_hint);
            Window window = langDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            langDialog.show();
            defaultSharedPreference.edit().putBoolean("is_show_lang_hint",false).apply();
        }

        storyProgess = new ArrayList<>();
        closeLanguageLayout = findViewById(R.id.close_language_view);
        // Hides the language panel together with its own close button; choseLanguage shows both
        // again.
        closeLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageLayout.setVisibility(View.GONE);
                closeLanguageLayout.setVisibility(View.GONE);
            }
        });
        tinyDB = new TinyDB(this);
        storyArrayList = new ArrayList<>();
        choseLanguage = findViewById(R.id.chose_language);
        imageViewDiamond = findViewById(R.id.diamond);
        badge = findViewById(R.id.badge);
        // The badge is filled only when a Firebase user exists; EventBusDiamonUpdate events
        // refresh it later.
        if (firebaseAuth.getCurrentUser() != null) {
            showDiamondCount();
        }
        imageViewDiamond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (firebaseAuth.getCurrentUser() != null) {
                    // A reward video needs a Firebase user whose email is verified, or whose
                    // stored sign_up_type matches the literal here. Admins get nothing on tap.
                    // Both failing branches show the same login Snackbar, whose Ok action does
                    // nothing beyond closing it.
                    if (firebaseAuth.getCurrentUser().isEmailVerified() || (defaultSharedPreference.getString("sign_up_type", "").equalsIgnoreCase("facebook"))) {
                        if (!isAdminUser) {
                            showRewardVideoDialog();
                        }
                    } else {
                        Snackbar.make(constraintLayout, "You need to be logged in.", Snackbar.LENGTH_LONG).setAction("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }).setActionTextColor(ContextCompat.getColor(StoryListActivity.this, R.color.colorPink)).show();
                    }
                } else {
                    Snackbar.make(constraintLayout, "You need to be logged in.", Snackbar.LENGTH_LONG).setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }).setActionTextColor(ContextCompat.getColor(StoryListActivity.this, R.color.colorPink)).show();
                }
            }
        });
        // Extras from the category screen: the category name to filter by, the asset folder of
        // story files and the language code. A missing code falls back to en below.
        sharedIntent = getIntent();
        clickcategoryName = sharedIntent.getStringExtra("categoryname");
        path = sharedIntent.getStringExtra("pathstory");
        lang = sharedIntent.getStringExtra("selectedLanguage");


        langEnglih = findViewById(R.id.language_english);
        langHindi = findViewById(R.id.language_hindi);
        langSpanish = findViewById(R.id.language_spanish);
        LangRomanian = findViewById(R.id.language_romanian);
        langPortuguese = findViewById(R.id.language_portuguese);
        chooseLanguage = findViewById(R.id.language_choose);
        if (lang == null) {
            lang = "en";
        }

        // Runs before the po-to-pt mapping below, so the po case of localizeLanguageSelection
        // labels the panel for Portuguese.
        localizeLanguageSelection(lang);

        if (lang.equals("en")) {
            choseLanguage.setImageResource(R.drawable.en_lang_icon);
            about.setText("About");
        } else if (lang.equals("es")) {
            choseLanguage.setImageResource(R.drawable.es_lang_icon);
            about.setText("Acerca de");
        } else if (lang.equals("ro")) {
            choseLanguage.setImageResource(R.drawable.ro_lang_icon);
            about.setText("Despre");
        } else if (lang.equals("po")) {
            // The Portuguese button stores po, while sharenow and the locked dialog check pt, so
            // the code is rewritten here. A code matching no branch keeps the layout's icon and
            // text.
            lang = "pt";
            choseLanguage.setImageResource(R.drawable.po_lang_icon);
            about.setText("Sobre");
        } else if (lang.equals("hi")) {
            choseLanguage.setImageResource(R.drawable.hi_lang_icon);
            about.setText("के बारे में");
        }


        languageLayout = findViewById(R.id.languageView);

        choseLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageLayout.setVisibility(View.VISIBLE);
                closeLanguageLayout.setVisibility(View.VISIBLE);
            }
        });

        // Each language button writes four keys to MyPref using commit, which is synchronous, and
        // then reads them back as extras. It opens the category screen and finishes this one, so
        // Back does not return to the list in the old language.
        langEnglih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoryListActivity.this, StoriesCategoryGridviewActivity.class);

                editor.putString("LanguagePath", "English");
                editor.putString("selectedLanguage", "en");
                editor.putString("LanguagePathfilenmae", "English/category_story_en.txt");
                editor.putString("pathstory", "English/stories");
                editor.commit();

                intent.putExtra("LanguagePath", pref.getString("LanguagePath", null));
                intent.putExtra("selectedLanguage", pref.getString("selectedLanguage", null));
                intent.putExtra("LanguagePathfilenmae", pref.getString("LanguagePathfilenmae", null));
                intent.putExtra("pathstory", pref.getString("pathstory", null));

                startActivity(intent);
                finish();
            }
        });

        langHindi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoryListActivity.this, StoriesCategoryGridviewActivity.class);

                editor.putString("LanguagePath", "Hindi");
                editor.putString("selectedLanguage", "hi");
                editor.putString("LanguagePathfilenmae", "Hindi/category_story_hi.txt");
                editor.putString("pathstory", "Hindi/stories");
                editor.commit(); // commit changes

                intent.putExtra("LanguagePath", pref.getString("LanguagePath", null));
                intent.putExtra("selectedLanguage", pref.getString("selectedLanguage", null));
                intent.putExtra("LanguagePathfilenmae", pref.getString("LanguagePathfilenmae", null));
                intent.putExtra("pathstory", pref.getString("pathstory", null));

                startActivity(intent);
                finish();
            }
        });

        langSpanish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoryListActivity.this, StoriesCategoryGridviewActivity.class);

                editor.putString("LanguagePath", "Spanish");
                editor.putString("selectedLanguage", "es");
                editor.putString("LanguagePathfilenmae", "Spanish/category_story_en.txt");
                editor.putString("pathstory", "Spanish/stories");
                editor.commit(); // commit changes

                intent.putExtra("LanguagePath", pref.getString("LanguagePath", null));
                intent.putExtra("selectedLanguage", pref.getString("selectedLanguage", null));
                intent.putExtra("LanguagePathfilenmae", pref.getString("LanguagePathfilenmae", null));
                intent.putExtra("pathstory", pref.getString("pathstory", null));

                startActivity(intent);
                finish();
            }
        });

        LangRomanian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoryListActivity.this, StoriesCategoryGridviewActivity.class);

                editor.putString("LanguagePath", "Romanian");
                editor.putString("selectedLanguage", "ro");
                editor.putString("LanguagePathfilenmae", "Romanian/category_story_en.txt");
                editor.putString("pathstory", "Romanian/stories");
                editor.commit(); // commit changes

                intent.putExtra("LanguagePath", pref.getString("LanguagePath", null));
                intent.putExtra("selectedLanguage", pref.getString("selectedLanguage", null));
                intent.putExtra("LanguagePathfilenmae", pref.getString("LanguagePathfilenmae", null));
                intent.putExtra("pathstory", pref.getString("pathstory", null));

                startActivity(intent);
                finish();
            }
        });
        langPortuguese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoryListActivity.this, StoriesCategoryGridviewActivity.class);

                editor.putString("LanguagePath", "Portuguese");
                // When this po comes back here as selectedLanguage, onCreate maps it to pt.
                editor.putString("selectedLanguage", "po");
                editor.putString("LanguagePathfilenmae", "Portuguese/category_story_po.txt");
                editor.putString("pathstory", "Portuguese/stories");
                editor.commit(); // commit changes

                intent.putExtra("LanguagePath", pref.getString("LanguagePath", null));
                intent.putExtra("selectedLanguage", pref.getString("selectedLanguage", null));
                intent.putExtra("LanguagePathfilenmae", pref.getString("LanguagePathfilenmae", null));
                intent.putExtra("pathstory", pref.getString("pathstory", null));

                startActivity(intent);
                finish();
            }
        });


        // DbHelper is shared through StaticData and created here only if no screen has created it
        // yet.
        if (StaticData.dbHelper == null) {
            StaticData.dbHelper = new DbHelper(this);
        }
        sharedPreferences = getSharedPreferences("taps", Context.MODE_PRIVATE);
        readCounterSharedPref = getSharedPreferences("count", Context.MODE_PRIVATE);
        // Running count kept in the 'count' file; the countdown's finish writes it back as 0.
        readCount = readCounterSharedPref.getInt("total_count", 0);

        mDialog = new Dialog(this, R.style.FullHeightDialog);
        timerDialog = new Dialog(this, R.style.FullHeightDialog);
        reviewDialag = new Dialog(this, R.style.FullHeightDialog);
        timerDialog.setCancelable(true);
        timerDialog.setContentView(R.layout.timer_dialog);
        timerDialog.setTitle("timp rămas...");
        btnTime = timerDialog.findViewById(R.id.btnMinutes);
        mDialog.setContentView(R.layout.custom_ad_dialog);
        mDialog.setCancelable(false);
        btnDMinutes = mDialog.findViewById(R.id.btnMinutes);
        btnDvideo = mDialog.findViewById(R.id.btnVideo);
        // This replaces the timer dialog's view that btnTime was given above, so
        // updateTimeinDialog writes into mDialog's time container.
        btnTime = mDialog.findViewById(R.id.timeContainer);
        dialogstatus = mDialog.findViewById(R.id.dialogstatus);

        reviewDialag.setContentView(R.layout.custom_leave_a_review_dailog);
        reviewDialag.setCancelable(false);
        btnILike = reviewDialag.findViewById(R.id.btnLike);
        btnIHate = reviewDialag.findViewById(R.id.btnHate);
        textLater = reviewDialag.findViewById(R.id.textLater);

        requestVideo();
        requestInterstitial();

        // Localizes the skip-wait heading; pt and unmatched codes keep the layout's text.
        if (lang.equals("en")) {
            dialogstatus.setText("Skip the wait");
        } else if (lang.equals("es")) {
            dialogstatus.setText("Salta la Espera");
        } else if (lang.equals("ro")) {
            dialogstatus.setText("Sari peste asteptare");
        } else if (lang.equals("hi")) {
            dialogstatus.setText(R.string.skip_wait);
        }
        // onPostExecute is posted to the main thread and cannot run until onCreate returns, so
        // storiesListRecyclerView, looked up after this call, is ready before the adapter is
        // attached.
        new ListPath().execute(path);
        clickcategoryName.equals(category);
        storiesListRecyclerView = findViewById(R.id.storiesRecycleView);
    }

    /**
     * Legacy rewarded-video instance used by the skip-wait dialog. A new load starts on every
     * call, which includes every onResume.
     */
    public void requestVideo() {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.loadAd(getString(R.string.REWARDED_AD__UNIT_ID), new AdRequest.Builder().build());
    }

    /**
     * Shows the locally stored diamond count; admins always see 0.
     */
    private void showDiamondCount() {
        int currentDiamonds = defaultSharedPreference.getInt("diamonds", 0);
        if (isAdminUser) {
            currentDiamonds = 0;
        }
        badge.setNumber(currentDiamonds, true);
    }

    /**
     * Builds a new InterstitialAd on each call, so a listener set on the previous object no longer
     * applies. It is called in onCreate, in onResume and after each close or failure.
     */
    public void requestInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.INTERSTIALI_AD__UNIT_ID));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Builds a fresh RewardedAd for the diamond flow. The load callbacks do nothing, so readiness
     * is only checked through isLoaded when the ad is shown.
     */
    public void requestAdsVideo() {
        rewardedAd = new RewardedAd(this,
                getString(R.string.REWARDED_AD__UNIT_ID));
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
     * Reuses the logout dialog layout with its texts replaced. The button listeners are built
     * before create(), but they read the alertDialog field only on click, after the assignment
     * below has run.
     */
    private void showRewardVideoDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View alertDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_log_out, null);
        Button buttonYes = alertDialogView.findViewById(R.id.buttonYesDialogLogout);
        Button buttonNo = alertDialogView.findViewById(R.id.buttonNoDialogLogout);
        TextView textViewTitle = alertDialogView.findViewById(R.id.textViewTitleDialogLogout);
        textViewTitle.setText("Watch reward video to earn diamond.");
        buttonYes.setText("Watch");
        buttonNo.setText("Cancel");
        alertDialogBuilder.setView(alertDialogView);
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
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        try {
            // Clears the window background so the inflated layout's own shape shows; any exception
            // here is swallowed.
            alertDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        } catch (Exception e) {
        }
    }

    private void showRewardVideo() {
        Activity activityContext = this;
        // With no loaded ad the tap only logs, and the user sees no feedback.
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                }

                // Every outcome (closed, rewarded, failed to show) loads a new ad, so one is ready
                // for the next tap.
                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    requestAdsVideo();
                }

                // Adds one to the local diamond count, refreshes the badge and writes the new
                // total to the user's Firestore document without waiting for the result. For
                // example, a stored 4 becomes 5 both in preferences and in the 'diamond' field.
                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    // User earned reward.
                    requestAdsVideo();
                    int currentDiamonds = defaultSharedPreference.getInt("diamonds", 0);
                    ++currentDiamonds;
                    defaultSharedPreference.edit().putInt("diamonds", currentDiamonds).apply();
                    showDiamondCount();
                    FirebaseFirestore db = FirebaseFirestore.getInstance();
                    // getCurrentUser is non-null here because the diamond button checks it before
                    // this dialog opens; a sign-out in between would make this throw.
                    DocumentReference userDocRef = db.collection("Users").document(firebaseAuth.getCurrentUser().getUid());
                    userDocRef.update("diamond", currentDiamonds);
                    Toast.makeText(activityContext, "You have been rewarded one diamond.", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    // Ad failed to display.
                    requestAdsVideo();
                }
            };
            rewardedAd.show(this, adCallback);
        } else {
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
        }
    }

    /**
     * Refreshes only the row of the last opened story, whose read count may have grown in the chat
     * screen. It reads id + 'treadmsg' from TinyDB, stores the value on the Story and passes it as
     * the payload of notifyItemChanged.
     */
    @Override
    protected void onResume() {
        requestVideo();
        requestInterstitial();
        // Between the background fill of storyArrayList and onPostExecute the adapter is still
        // null; the resulting NullPointerException is swallowed.
        try {
            if (storyArrayList.size() != 0) {
                if (StaticData.click_story_postion != -1) {
                    id = storyArrayList.get(StaticData.click_story_postion).getStoryId();
                    updated_progress = tinyDB.getInt(id + "treadmsg");
                    storyArrayList.get(StaticData.click_story_postion).setStoryProgress(updated_progress);
                    adapter.notifyItemChanged(StaticData.click_story_postion, updated_progress);
                }
            }
        } catch (NullPointerException e) {
        } catch (ArrayIndexOutOfBoundsException ex) {
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Reset so that a later instance's onResume does not refresh a row using a position from
        // this list.
        StaticData.click_story_postion = -1;
        // Cancelling here keeps the window from leaking if the activity dies while loading.
        if (myProgressDialog.isShowing()) {
            myProgressDialog.cancel();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    Locale myLocale;

    /**
     * Forces the app Resources locale to lang before opening the about screen, so its string
     * lookups use the selected language. The same override comes before every story launch below.
     */
    public void gotoabout(View view) {
        myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        Intent aboutIntent = new Intent(StoryListActivity.this, story_about.class);
        startActivity(aboutIntent);
    }

    /**
     * po never reaches this method because onCreate maps it to pt; any code outside the five cases
     * shares the English text.
     */
    public void sharenow(View view) {
        Log.d("LANG", "===========================================" + lang);

        String textToShare;
        switch (lang) {
            case "en":
                textToShare = getResources().getString(R.string.share_story_message_en);
                Log.d("LANGUAGE", "=========================================EN");
                break;
            case "ro":
                textToShare = getResources().getString(R.string.share_story_message_ro);
                Log.d("LANGUAGE", "=========================================RO");
                break;
            case "es":
                textToShare = getResources().getString(R.string.share_story_message_es);
                Log.d("LANGUAGE", "=========================================ES");
                break;
            case "pt":
                textToShare = getResources().getString(R.string.share_story_message_po);
                Log.d("LANGUAGE", "=========================================PO");
                break;
            case "hi":
                textToShare = getResources().getString(R.string.share_story_message_hi);
                Log.d("LANGUAGE","=========================================HI");
                break;
            default:
                textToShare = getResources().getString(R.string.share_story_message_en);
                Log.d("LANGUAGE", "=========================================DEFAULT");
                break;
        }

        Intent shareintent = new Intent(Intent.ACTION_SEND);
        shareintent.setType("text/plain");
        shareintent.putExtra(Intent.EXTRA_TEXT, textToShare);
        startActivity(Intent.createChooser(shareintent, "Share via"));
    }

    /**
     * Skip-wait flow: shows mDialog with a running countdown. The video button plays an ad and
     * opens the story at position once the ad reports a reward or completion. If the countdown
     * finishes first while the dialog is still up, startCounter opens the story at pos with no ad.
     */
    private void isShowAd(View view, final int position) {
        mDialog.show();

        // Each startCounter call cancels the previous timer, so one countdown is left running
        // after these calls.
        startCounter();
        StaticData.isTimerRunning = true;
        startCounter();

        btnDvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position >= 0) {
                    clickedstoryid = storyArrayList.get(position).getStoryId();
                    if (storyArrayList != null) {

                        // storyType is the activity field last written by ListPath, not the tapped
                        // Story's own type.
                        if (storyType.equals("choice")) {
                            myLocale = new Locale(lang);
                            Resources res = getResources();
                            DisplayMetrics dm = res.getDisplayMetrics();
                            Configuration conf = res.getConfiguration();
                            conf.locale = myLocale;
                            res.updateConfiguration(conf, dm);

                            Intent storyString_choiceIntent = new Intent(StoryListActivity.this, ChoiceStoryChatActivity.class);
                            storyString_choiceIntent.putExtra("storyid", storyArrayList.get(position).getStoryId());
                            storyString_choiceIntent.putExtra("storyPath", storyArrayList.get(position).getStoryPath());
                            storyString_choiceIntent.putExtra("imgindex", storyArrayList.get(position).getStoryBackgroundImage());
                            storyString_choiceIntent.putExtra("storyname", storyArrayList.get(position).getStoryTitle());
                            storyString_choiceIntent.putExtra("storydesc", storyArrayList.get(position).getStoryDescription());
                            storyString_choiceIntent.putExtra("storycategory", storyArrayList.get(position).getStoryCategory());
                            storyString_choiceIntent.putExtra("storylanguage", language);
                            StaticData.click_story_postion = position;
                            // The comparison uses the raw stored treadmsg count, not a percentage.
                            // A count of 30 tries a rewarded video and then an interstitial; a
                            // count of 80 tries only a rewarded video.
                            if (storyArrayList.get(position).getStoryProgress() < 50) {
                                if (mRewardedVideoAd.isLoaded()) {
                                    mRewardedVideoAd.show();
                                    requestVideo();
                                    // The story opens from onRewarded or onRewardedVideoCompleted.
                                    // Each first dismisses mDialog and clears isTimerRunning, so a
                                    // later countdown finish finds the dialog closed and launches
                                    // nothing.
                                    mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                                        @Override
                                        public void onRewardedVideoAdLoaded() {
                                            requestVideo();
                                        }

                                        @Override
                                        public void onRewardedVideoAdOpened() {

                                        }

                                        @Override
                                        public void onRewardedVideoStarted() {

                                        }

                                        // On close, another ad that is already loaded is shown
                                        // immediately.
                                        @Override
                                        public void onRewardedVideoAdClosed() {
                                            if (mRewardedVideoAd.isLoaded()) {
                                                mRewardedVideoAd.show();
                                                requestVideo();
                                            }
                                        }

                                        @Override
                                        public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
                                            if (mDialog.isShowing()) {
                                                mDialog.dismiss();
                                                StaticData.isTimerRunning = false;
                                            }
                                            startActivity(storyString_choiceIntent);
                                        }

                                        @Override
                                        public void onRewardedVideoAdLeftApplication() {

                                        }

                                        @Override
                                        public void onRewardedVideoAdFailedToLoad(int i) {
                                            if (mRewardedVideoAd.isLoaded()) {
                                                mRewardedVideoAd.show();
                                                requestVideo();
                                            }
                                        }

                                        @Override
                                        public void onRewardedVideoCompleted() {
                                            if (mDialog.isShowing()) {
                                                mDialog.dismiss();
                                                StaticData.isTimerRunning = false;
                                            }
                                            startActivity(storyString_choiceIntent);
                                        }
                                    });

                                } else if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();

                                    // Interstitial path: closing the ad dismisses mDialog, shows
                                    // the takeAreview dialog, opens the story and loads the next
                                    // interstitial. The story opens even if the dialog was already
                                    // gone.
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            if (mDialog.isShowing()) {
                                                mDialog.dismiss();
                                                takeAreview();
                                                StaticData.isTimerRunning = false;
                                            }
                                            startActivity(storyString_choiceIntent);
                                            requestInterstitial();

                                        }

                                        @Override
                                        public void onAdFailedToLoad(int i) {
                                            super.onAdFailedToLoad(i);
                                            requestInterstitial();
                                        }

                                        @Override
                                        public void onAdLeftApplication() {
                                            super.onAdLeftApplication();
                                        }

                                        @Override
                                        public void onAdOpened() {
                                            super.onAdOpened();
                                        }

                                        @Override
                                        public void onAdLoaded() {
                                            super.onAdLoaded();
                                        }

                                        @Override
                                        public void onAdClicked() {
                                            super.onAdClicked();
                                        }

                                        @Override
                                        public void onAdImpression() {
                                            super.onAdImpression();
                                        }
                                    });
                                }
                            } else {

                                // At a count of 50 or more only a rewarded video is tried. If none
                                // is loaded, the tap does nothing and the countdown keeps running.
                                if (mRewardedVideoAd.isLoaded()) {
                                    mRewardedVideoAd.show();
                                    requestVideo();
                                    mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                                        @Override
                                        public void onRewardedVideoAdLoaded() {
                                            requestVideo();
                                        }

                                        @Override
                                        public void onRewardedVideoAdOpened() {

                                        }

                                        @Override
                                        public void onRewardedVideoStarted() {

                                        }

                                        @Override
                                        public void onRewardedVideoAdClosed() {
                                            requestVideo();
                                        }

                                        @Override
                                        public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
                                            if (mDialog.isShowing()) {
                                                mDialog.dismiss();
                                                StaticData.isTimerRunning = false;
                                            }
                                            startActivity(storyString_choiceIntent);
                                        }

                                        @Override
                                        public void onRewardedVideoAdLeftApplication() {

                                        }

                                        @Override
                                        public void onRewardedVideoAdFailedToLoad(int i) {

                                        }

                                        @Override
                                        public void onRewardedVideoCompleted() {
                                            if (mDialog.isShowing()) {
                                                mDialog.dismiss();
                                                StaticData.isTimerRunning = false;
                                            }
                                            startActivity(storyString_choiceIntent);
                                        }
                                    });

                                }
                            }
                        } else {
                            // Non-choice stories follow the same ad rules but open
                            // StoryChatActivity.
                            myLocale = new Locale(lang);
                            Resources res = getResources();
                            DisplayMetrics dm = res.getDisplayMetrics();
                            Configuration conf = res.getConfiguration();
                            conf.locale = myLocale;
                            res.updateConfiguration(conf, dm);

                            Intent storyString_choiceIntent = new Intent(StoryListActivity.this, StoryChatActivity.class);
                            storyString_choiceIntent.putExtra("storyid", storyArrayList.get(position).getStoryId());
                            storyString_choiceIntent.putExtra("storyPath", storyArrayList.get(position).getStoryPath());
                            storyString_choiceIntent.putExtra("imgindex", storyArrayList.get(position).getStoryBackgroundImage());
                            storyString_choiceIntent.putExtra("storyname", storyArrayList.get(position).getStoryTitle());
                            storyString_choiceIntent.putExtra("storydesc", storyArrayList.get(position).getStoryDescription());
                            storyString_choiceIntent.putExtra("storycategory", storyArrayList.get(position).getStoryCategory());
                            storyString_choiceIntent.putExtra("storylanguage", language);
                            StaticData.click_story_postion = position;
                            if (storyArrayList.get(position).getStoryProgress() < 50) {
                                if (mRewardedVideoAd.isLoaded()) {
                                    mRewardedVideoAd.show();
                                    requestVideo();
                                    mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                                        @Override
                                        public void onRewardedVideoAdLoaded() {
                                            requestVideo();
                                        }

                                        @Override
                                        public void onRewardedVideoAdOpened() {

                                        }

                                        @Override
                                        public void onRewardedVideoStarted() {

                                        }

                                        @Override
                                        public void onRewardedVideoAdClosed() {
                                            requestVideo();
                                        }

                                        @Override
                                        public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
                                            if (mDialog.isShowing()) {
                                                mDialog.dismiss();
                                                StaticData.isTimerRunning = false;
                                            }
                                            startActivity(storyString_choiceIntent);
                                        }

                                        @Override
                                        public void onRewardedVideoAdLeftApplication() {

                                        }

                                        @Override
                                        public void onRewardedVideoAdFailedToLoad(int i) {

                                        }

                                        @Override
                                        public void onRewardedVideoCompleted() {
                                            if (mDialog.isShowing()) {
                                                mDialog.dismiss();
                                                StaticData.isTimerRunning = false;
                                            }
                                            startActivity(storyString_choiceIntent);
                                        }
                                    });

                                } else if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();

                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            if (mDialog.isShowing()) {
                                                mDialog.dismiss();
                                                StaticData.isTimerRunning = false;
                                                takeAreview();
                                            }
                                            startActivity(storyString_choiceIntent);
                                            requestInterstitial();

                                        }

                                        @Override
                                        public void onAdFailedToLoad(int i) {
                                            super.onAdFailedToLoad(i);
                                            requestInterstitial();
                                        }

                                        @Override
                                        public void onAdLeftApplication() {
                                            super.onAdLeftApplication();
                                        }

                                        @Override
                                        public void onAdOpened() {
                                            super.onAdOpened();
                                        }

                                        @Override
                                        public void onAdLoaded() {
                                            super.onAdLoaded();
                                        }

                                        @Override
                                        public void onAdClicked() {
                                            super.onAdClicked();
                                        }

                                        @Override
                                        public void onAdImpression() {
                                            super.onAdImpression();
                                        }
                                    });
                                }
                            } else {

                                if (mRewardedVideoAd.isLoaded()) {
                                    mRewardedVideoAd.show();
                                    requestVideo();
                                    mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                                        @Override
                                        public void onRewardedVideoAdLoaded() {
                                            requestVideo();
                                        }

                                        @Override
                                        public void onRewardedVideoAdOpened() {

                                        }

                                        @Override
                                        public void onRewardedVideoStarted() {

                                        }

                                        @Override
                                        public void onRewardedVideoAdClosed() {

                                            if (mRewardedVideoAd.isLoaded()) {
                                                mRewardedVideoAd.show();
                                                requestVideo();
                                            } else {
                                                requestVideo();
                                            }
                                        }

                                        @Override
                                        public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
                                            if (mDialog.isShowing()) {
                                                mDialog.dismiss();
                                                StaticData.isTimerRunning = false;
                                            }
                                            startActivity(storyString_choiceIntent);
                                        }

                                        @Override
                                        public void onRewardedVideoAdLeftApplication() {

                                        }

                                        @Override
                                        public void onRewardedVideoAdFailedToLoad(int i) {

                                        }

                                        @Override
                                        public void onRewardedVideoCompleted() {
                                            if (mDialog.isShowing()) {
                                                mDialog.dismiss();
                                                StaticData.isTimerRunning = false;
                                            }
                                            startActivity(storyString_choiceIntent);
                                        }
                                    });

                                }
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Something wrong, Please restart the app. ", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something wrong, Please restart the app ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Both answers open the app's store page, first through the market scheme and, when no app
     * handles that scheme, through the store's web page. Later only dismisses. The listeners are
     * rebound on each call to the single dialog built in onCreate.
     */
    public void takeAreview() {
        reviewDialag.show();
        btnIHate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewDialag.dismiss();
                try {
                    StoryListActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "lormerex.timibz.com")));
                } catch (ActivityNotFoundException anfe) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                    webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=lormerex.timibz.com"));
                    StoryListActivity.this.startActivity(webIntent);
                }
            }
        });
        btnILike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewDialag.dismiss();
                try {
                    StoryListActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "lormerex.timibz.com")));
                } catch (ActivityNotFoundException anfe) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                    webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=lormerex.timibz.com"));
                    StoryListActivity.this.startActivity(webIntent);
                }
            }
        });
        textLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewDialag.dismiss();
            }
        });
    }

    /**
     * Countdown state lives in StaticData so it survives leaving this screen. EndTime becomes now
     * plus the remaining millis, any earlier timer is cancelled, and a new one ticks every second
     * from the remaining time rather than from START_TIME. With 90000 ms left, the first tick
     * shows 01:30.
     */
    private void startCounter() {
        StaticData.EndTime = System.currentTimeMillis() + StaticData.mTimeLeftInMillis;
        if (StaticData.mCountDownTimer != null) {
            StaticData.mCountDownTimer.cancel();
        }

        Log.d("IN STARTCOUNTER", "===================================================IN START COUNTER");
        StaticData.mCountDownTimer = new CountDownTimer(StaticData.mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Saving each tick lets the next startCounter resume from where this timer
                // stopped.
                StaticData.mTimeLeftInMillis = millisUntilFinished;
                updateTimeinDialog();
                Log.d("TIMER++++++", "============================================TIMER RUNNNNNNNNNNNING");
            }

            @Override
            public void onFinish() {
                // On finish the shared time goes back to four minutes. If mDialog is still up, the
                // story at pos opens without an ad, using the last tapped position from
                // onStoryClick. The read count is reset to 0 in both cases.
                StaticData.isTimerRunning = false;
                StaticData.mTimeLeftInMillis = START_TIME_IN_MILlIS;

                if (mDialog != null && mDialog.isShowing()) {
                    clickedstoryid = storyArrayList.get(pos).getStoryId();
                    mDialog.dismiss();
                    if (storyArrayList != null) {

                        if (storyType.equals("choice")) {
                            myLocale = new Locale(lang);
                            Resources res = getResources();
                            DisplayMetrics dm = res.getDisplayMetrics();
                            Configuration conf = res.getConfiguration();
                            conf.locale = myLocale;
                            res.updateConfiguration(conf, dm);

                            Intent storyString_choiceIntent = new Intent(StoryListActivity.this, ChoiceStoryChatActivity.class);
                            storyString_choiceIntent.putExtra("storyid", storyArrayList.get(pos).getStoryId());
                            storyString_choiceIntent.putExtra("storyPath", storyArrayList.get(pos).getStoryPath());
                            storyString_choiceIntent.putExtra("imgindex", storyArrayList.get(pos).getStoryBackgroundImage());
                            storyString_choiceIntent.putExtra("storyname", storyArrayList.get(pos).getStoryTitle());
                            storyString_choiceIntent.putExtra("storydesc", storyArrayList.get(pos).getStoryDescription());
                            storyString_choiceIntent.putExtra("storycategory", storyArrayList.get(pos).getStoryCategory());
                            storyString_choiceIntent.putExtra("storylanguage", language);
                            startActivity(storyString_choiceIntent);
                        } else {
                            myLocale = new Locale(lang);
                            Resources res = getResources();
                            DisplayMetrics dm = res.getDisplayMetrics();
                            Configuration conf = res.getConfiguration();
                            conf.locale = myLocale;
                            res.updateConfiguration(conf, dm);

                            Intent storyString_choiceIntent = new Intent(StoryListActivity.this, StoryChatActivity.class);
                            storyString_choiceIntent.putExtra("storyid", storyArrayList.get(pos).getStoryId());
                            storyString_choiceIntent.putExtra("storyPath", storyArrayList.get(pos).getStoryPath());
                            storyString_choiceIntent.putExtra("imgindex", storyArrayList.get(pos).getStoryBackgroundImage());
                            storyString_choiceIntent.putExtra("storyname", storyArrayList.get(pos).getStoryTitle());
                            storyString_choiceIntent.putExtra("storydesc", storyArrayList.get(pos).getStoryDescription());
                            storyString_choiceIntent.putExtra("storycategory", storyArrayList.get(pos).getStoryCategory());
                            storyString_choiceIntent.putExtra("storylanguage", language);
                            startActivity(storyString_choiceIntent);
                        }
                    }
                }
                readCount = 0;
                SharedPreferences.Editor editor = readCounterSharedPref.edit();
                editor.putInt("total_count", readCount);
                editor.apply();

                Log.d("TIMER CANCELLED", "==============================TIMER CANCELLED");
            }
        }.start();
    }

    /**
     * Formats the remaining time as mm:ss. For example, 125000 ms is 125 s, which is 2 minutes and
     * 5 seconds, shown as 02:05. Minutes are not capped at 59.
     */
    private void updateTimeinDialog() {
        int minutes = (int) (StaticData.mTimeLeftInMillis / 1000) / 60;
        int seconds = (int) (StaticData.mTimeLeftInMillis / 1000) % 60;

        String timeleftFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        btnTime.setText(timeleftFormatted);
    }

    /**
     * Runs after sorting, so storyProgess follows the displayed order. It also writes the shared
     * 'locked' string that onStoryClick reads for choice stories.
     */
    void getProgressOfAllStories() {

        for (int i = 0; i <= storyArrayList.size() - 1; i++) {
            int storyReadProgress = tinyDB.getInt(storyArrayList.get(i).getStoryId() + "treadmsg");
            storyProgess.add(storyReadProgress);
            int progressstr = calculateProgress(storyReadProgress, storyArrayList.get(i).getStoryId());

            // Once a story with enough progress is found, choice stories stay unlocked
            if (locked) {

                // While locked is true, each story at 2 percent or below writes 'locked', and the
                // first story above 2 writes 'Unlocked' and stops further writes. Results of 0, 1
                // and 40 end as Unlocked; if every result is at most 2, the flag ends as locked.
                if (progressstr <= 2) {
                    tinyDB.putString("locked", "locked");
                } else {
                    tinyDB.putString("locked", "Unlocked");
                    locked = false;
                }
            }
        }
    }

    /**
     * Turns a stored read count into a rounded percentage of the story's total pages, taken from
     * TinyDB key id + '_chatcount'. A nonzero count is raised by one first, so 3 steps out of 20
     * pages gives 4/20 = 20. A count of 0 gives 0. With 0 total pages, a count of 0 gives NaN,
     * which rounds to 0, and a positive count gives infinity, which ends as Integer.MAX_VALUE.
     */
    public int calculateProgress(int steps, int id) {
        if (steps > 0) {
            steps = steps + 1;
        }
        int totalPages = tinyDB.getInt(id + "_chatcount");
        chat_count = totalPages;
        double percentage = ((steps / (double) (totalPages)) * 100);
        percentage = Math.round(percentage);
        return (int) percentage;
    }

    /**
     * Starts true for each instance; getProgressOfAllStories clears it at the first story above 2
     * percent.
     */
    Boolean locked = true;
    /**
     * Position from the last onStoryClick, or -1 before any tap; the countdown's finish reads it.
     */
    int pos = -1;

    /**
     * Background loader and click listener in one object. doInBackground parses the asset files,
     * onPostExecute builds the adapter with this task as its OnStoryClickListener, and
     * onStoryClick launches the tapped story.
     */
    public class ListPath extends AsyncTask<String, Void, String> implements CustomAdapterStoriesListview.OnStoryClickListener {

        ProgressDialog pdLoading = new ProgressDialog(StoryListActivity.this);

        @Override
        protected void onPostExecute(String result) {

            // The task can finish after the activity is destroyed; returning early avoids touching
            // dismissed dialogs and detached views.
            if (isDestroyed()) {
                return;
            }
            myProgressDialog.cancel();
            sizeofarray = storyArrayList.size();
            // Sorted by Story's own ordering before the adapter and the progress pass use it, so
            // positions agree everywhere.
            Collections.sort(storyArrayList);
            adapter = new CustomAdapterStoriesListview(storyArrayList, getApplicationContext(), this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            storiesListRecyclerView.setLayoutManager(linearLayoutManager);
            storiesListRecyclerView.setAdapter(adapter);
            getProgressOfAllStories();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            pdLoading.setCancelable(false);
            myProgressDialog.show();
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Lists the entries of the folder named in the intent; listAssetFiles accepts
                // every entry, so each one is opened as a story file.
                String[] list = getAssets().list(path);
                if (list.length > 0) {
                    for (String file : list) {
                        if (listAssetFiles(path + "/" + file)) {
                            pathname = path + "/" + file;
                            BufferedReader reader = null;
                            String line;

                            try {
                                reader = new BufferedReader(
                                        new InputStreamReader(getAssets().open(pathname)));
                                while ((line = reader.readLine()) != null) {

                                    // Each tag must open and close on one line and appear once.
                                    // '<storyid>12</storyid>' splits on the opening tag into ''
                                    // and '12</storyid>', which has length 2, and then on the
                                    // closing tag, leaving 12. A line with the tag twice splits
                                    // into three parts and is ignored.
                                    String[] type = line.split("<type>");
                                    if (type.length == 2) {
                                        String[] tempA = type[1].split("</type>");
                                        // Trimmed and lowercased so that onStoryClick can compare
                                        // it with "choice".
                                        storyType = tempA[0].trim().toLowerCase();
                                    }
                                    String[] storyid = line.split("<storyid>");
                                    if (storyid.length == 2) {
                                        String[] tempA = storyid[1].split("</storyid>");
                                        // A non-numeric id throws NumberFormatException, which the
                                        // IOException handlers here do not catch.
                                        storyID = Integer.parseInt(tempA[0]);
                                    }
                                    String[] storytitle = line.split("<title>");
                                    if (storytitle.length == 2) {
                                        String[] tempA = storytitle[1].split("</title>");
                                        title = tempA[0];
                                    }
                                    String[] storylanguage = line.split("<language>");
                                    if (storylanguage.length == 2) {
                                        String[] tempA = storylanguage[1].split("</language>");
                                        language = tempA[0];
                                    }
                                    String[] storycategory = line.split("<category>");
                                    if (storycategory.length == 2) {
                                        String[] tempA = storycategory[1].split("</category>");
                                        category = tempA[0].trim();
                                    }
                                    String[] storyDesc = line.split("<description>");
                                    if (storyDesc.length == 2) {
                                        String[] tempA = storyDesc[1].split("</description>");
                                        description = tempA[0];
                                    }
                                }
                                // The parse fields are not reset between files, so a file missing
                                // a tag keeps the previous file's value. Only files whose category
                                // equals the clicked one become stories.
                                Story storyObj = new Story();
                                if (category.equals(clickcategoryName)) {

                                    storyObj.setStorytype(storyType);
                                    // Progress is the raw stored treadmsg count, not a percentage.
                                    storyObj.setStoryProgress(tinyDB.getInt(storyID + "treadmsg"));
                                    storyObj.setStoryPath(pathname);
                                    storyObj.setStoryBackgroundImage(storyID);

                                    // For storyID 206 in Hindi the main image index is 229; every
                                    // other story uses its own id.
                                    if (storyID == 206 && lang.equals("hi"))
                                        storyObj.setStoryMainImage(229);
                                    else
                                        storyObj.setStoryMainImage(storyID);

                                    storyObj.setStoryFullScreenImage(0);
                                    storyObj.setStoryLikeDislike(tinyDB.getString(storyID + "like"));
                                    storyObj.setStoryId(storyID);
                                    storyObj.setStoryTitle(title);
                                    storyObj.setStoryCategory(category);
                                    storyObj.setStoryLanguage(language);
                                    storyObj.setStoryDescription(description);
                                    storyArrayList.add(storyObj);
                                }

                            } catch (IOException e) {
                                // This runs on a worker thread, so errors are shown as a toast
                                // through runOnUiThread; the loop then goes on to the next file.
                                runOnUiThread(() -> Toast.makeText(StoryListActivity.this, e.getMessage(), Toast.LENGTH_SHORT)
                                        .show());
                            } finally {
                                if (reader != null) {
                                    try {
                                        reader.close();
                                    } catch (IOException e) {
                                        runOnUiThread(() -> Toast.makeText(StoryListActivity.this, e.getMessage(), Toast.LENGTH_SHORT)
                                                .show());
                                    }
                                }
                            }

                        }
                    }
                }
            } catch (IOException e) {
                runOnUiThread(() -> Toast.makeText(StoryListActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show());
            }

            return null;
        }

        /**
         * Hides the language panel, records the position in pos and opens the story. Choice
         * stories are blocked while the shared flag reads 'locked'; in every other case the story
         * opens at once with the resource locale set to lang. StaticData.click_story_postion lets
         * onResume refresh this row on return.
         */
        @Override
        public void onStoryClick(View v, int position) {

            languageLayout.setVisibility(View.GONE);
            closeLanguageLayout.setVisibility(View.GONE);

            pos = position;
            if (position >= 0) {
                clickedstoryid = storyArrayList.get(position).getStoryId();
                if (storyArrayList != null) {
                    if (storyArrayList.get(position).getStorytype().equals("choice")) {

                        // The flag is written by getProgressOfAllStories; 'Unlocked' or any other
                        // value lets the story open.
                        if (tinyDB.getString("locked").equals("locked")) {

                            Toast.makeText(StoryListActivity.this, "Locked", Toast.LENGTH_LONG).show();

                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(StoryListActivity.this);
                            ViewGroup viewGroup = findViewById(android.R.id.content);
                            View dialogView = LayoutInflater.from(StoryListActivity.this).inflate(R.layout.alertdialog, viewGroup, false);
                            TextView dialog_text = dialogView.findViewById(R.id.dialogtext);
                            // The player releases itself when playback completes.
                            MediaPlayer dialog_sound = MediaPlayer.create(StoryListActivity.this, R.raw.locked_sound);
                            dialog_sound.setOnCompletionListener(mp -> mp.release());
                            dialog_sound.start();

                            // The text follows lang; a code matching no branch keeps the layout's
                            // text.
                            if (lang.equals("en")) {
                                dialog_text.setText(getResources().getString(R.string.locked_story_en));
                            } else if (lang.equals("es")) {
                                dialog_text.setText(getResources().getString(R.string.locked_story_es));
                            } else if (lang.equals("ro")) {
                                dialog_text.setText(getResources().getString(R.string.locked_story_ro));
                            } else if (lang.equals("pt")) {
                                dialog_text.setText(getResources().getString(R.string.locked_story_po));
                            } else if (lang.equals("hi")) {
                                dialog_text.setText(getResources().getString(R.string.locked_story_hi));
                            }

                            ImageView gifImageView = dialogView.findViewById(R.id.img1);
                            ImageView gifImageView2 = dialogView.findViewById(R.id.img2);
                            ImageView gifImageView3 = dialogView.findViewById(R.id.img3);

                            // If any of the three GIFs fails to open, the method returns and no
                            // dialog appears, though the toast and the sound have already started.
                            try {
                                GifDrawable gifFromAssets = new GifDrawable(getAssets(), "gif1.gif");
                                GifDrawable gifFromAssets2 = new GifDrawable(getAssets(), "gif2.gif");
                                GifDrawable gifFromAssets3 = new GifDrawable(getAssets(), "gif3.gif");

                                gifImageView.setImageDrawable(gifFromAssets);
                                gifImageView2.setImageDrawable(gifFromAssets2);
                                gifImageView3.setImageDrawable(gifFromAssets3);
                            } catch (IOException e) {
                                return;
                            }

                            builder.setView(dialogView);
                            android.app.AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {

                            myLocale = new Locale(lang);
                            Resources res = getResources();
                            DisplayMetrics dm = res.getDisplayMetrics();
                            Configuration conf = res.getConfiguration();
                            conf.locale = myLocale;
                            res.updateConfiguration(conf, dm);

                            Intent storyString_choiceIntent = new Intent(StoryListActivity.this, ChoiceStoryChatActivity.class);
                            storyString_choiceIntent.putExtra("storyid", storyArrayList.get(pos).getStoryId());
                            storyString_choiceIntent.putExtra("storyPath", storyArrayList.get(pos).getStoryPath());
                            storyString_choiceIntent.putExtra("imgindex", storyArrayList.get(pos).getStoryBackgroundImage());
                            storyString_choiceIntent.putExtra("storyname", storyArrayList.get(pos).getStoryTitle());
                            storyString_choiceIntent.putExtra("storydesc", storyArrayList.get(pos).getStoryDescription());
                            storyString_choiceIntent.putExtra("storycategory", storyArrayList.get(pos).getStoryCategory());
                            storyString_choiceIntent.putExtra("storylanguage", language);
                            StaticData.click_story_postion = position;
                            startActivity(storyString_choiceIntent);
                        }
                    } else {

                        myLocale = new Locale(lang);
                        Resources res = getResources();
                        DisplayMetrics dm = res.getDisplayMetrics();
                        Configuration conf = res.getConfiguration();
                        conf.locale = myLocale;
                        res.updateConfiguration(conf, dm);

                        Intent storyIntent = new Intent(StoryListActivity.this, StoryChatActivity.class);
                        storyIntent.putExtra("storyid", storyArrayList.get(pos).getStoryId());
                        storyIntent.putExtra("storyPath", storyArrayList.get(pos).getStoryPath());
                        storyIntent.putExtra("imgindex", storyArrayList.get(pos).getStoryBackgroundImage());
                        storyIntent.putExtra("storyname", storyArrayList.get(pos).getStoryTitle());
                        storyIntent.putExtra("storydesc", storyArrayList.get(pos).getStoryDescription());
                        storyIntent.putExtra("storycategory", storyArrayList.get(pos).getStoryCategory());
                        storyIntent.putExtra("storylanguage", language);
                        StaticData.click_story_postion = position;
                        startActivity(storyIntent);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something wrong, Please restart the app. ", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Something wrong, Please restart the app ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Always returns true, so doInBackground treats every listed entry as a story file.
     */
    private boolean listAssetFiles(String path) {
        return true;
    }

    /**
     * The parameter shadows the lang field. po is the Portuguese case here because onCreate calls
     * this before mapping po to pt; any other code, pt included, falls back to the English labels.
     */
    public void localizeLanguageSelection(String lang) {

        switch (lang) {
            case "en":
                chooseLanguage.setText(R.string.en_choose_language);
                langEnglih.setText(R.string.en_english);
                langSpanish.setText(R.string.en_spanish);
                langPortuguese.setText(R.string.en_portuguese);
                LangRomanian.setText(R.string.en_romanian);
                langHindi.setText(R.string.en_hindi);
                break;

            case "es":
                chooseLanguage.setText(R.string.es_choose_language);
                langEnglih.setText(R.string.es_english);
                langSpanish.setText(R.string.es_spanish);
                langPortuguese.setText(R.string.es_portuguese);
                LangRomanian.setText(R.string.es_romanian);
                langHindi.setText(R.string.es_hindi);
                break;

            case "ro":
                chooseLanguage.setText(R.string.ro_choose_language);
                langEnglih.setText(R.string.ro_english);
                langSpanish.setText(R.string.ro_spanish);
                langPortuguese.setText(R.string.ro_portuguese);
                LangRomanian.setText(R.string.ro_romanian);
                langHindi.setText(R.string.ro_hindi);
                break;

            case "po":
                chooseLanguage.setText(R.string.po_choose_language);
                langEnglih.setText(R.string.po_english);
                langSpanish.setText(R.string.po_spanish);
                langPortuguese.setText(R.string.po_portuguese);
                LangRomanian.setText(R.string.po_romanian);
                langHindi.setText(R.string.po_hindi);
                break;

            case "hi":
                chooseLanguage.setText(R.string.hi_choose_language);
                langEnglih.setText(R.string.hi_english);
                langSpanish.setText(R.string.hi_spanish);
                langPortuguese.setText(R.string.hi_portuguese);
                LangRomanian.setText(R.string.hi_romanian);
                langHindi.setText(R.string.hi_hindi);
                break;

            default:
                chooseLanguage.setText(R.string.en_choose_language);
                langEnglih.setText(R.string.en_english);
                langSpanish.setText(R.string.en_spanish);
                langPortuguese.setText(R.string.en_portuguese);
                LangRomanian.setText(R.string.en_romanian);
                langHindi.setText(R.string.en_hindi);
                break;
        }
    }

    /**
     * Matches the request made in startSignInIntent; onActivityResult handles only this code.
     */
    private static final int RC_SIGN_IN = 10;

    /**
     * On success the account is only fetched; later code gets it again through
     * getLastSignedInAccount. On failure the status message is shown, or a fixed text when the
     * message is null or empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {

            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                result.getSignInAccount();
            } else {
                String message = result.getStatus().getStatusMessage();
                if (message == null || message.isEmpty()) {
                    message = "Couldn't Sign In";
                }
                new android.app.AlertDialog.Builder(this).setMessage(message)
                        .setNeutralButton(android.R.string.ok, null).show();
            }
        }
    }

    /**
     * Starts the Play Games sign-in with the default games options; the result arrives in
     * onActivityResult under RC_SIGN_IN.
     */
    private void startSignInIntent() {

        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        Intent intent = signInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Submits the fixed score 1 to the stories-read leaderboard for the last signed-in account.
     */
    private void submitLeaderboardScore() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .submitScore(getString(R.string.leaderboard_stories_read), 1);
    }

    /**
     * With a signed-in account, opens the leaderboard screen once its intent task succeeds; a
     * failure of that task has no listener. Without an account, asks the user to sign in.
     */
    private void showLeaderboard() {
        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (signedInAccount != null) {
            LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(this, signedInAccount);
            leaderboardsClient.getLeaderboardIntent(getString(R.string.leaderboard_stories_read))
                    .addOnSuccessListener(intent -> startActivityForResult(intent, RC_LEADERBOARD_UI));
        } else {
            createAskLoginDialog();
        }
    }

    /**
     * Runs on the main thread, so the badge view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusDiamondUpdate(EventBusDiamonUpdate event) {
        showDiamondCount();
    }

    /**
     * Yes starts the same sign-in as the first launch, and No dismisses. The local alertDialog
     * here shadows the field used by showRewardVideoDialog.
     */
    private void createAskLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You are not logged in with google play account. Do you want to login?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startSignInIntent();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
