/*
 * Shows the list of story categories for the chosen language and opens a story screen when one is
 * tapped. onCreate stores default language settings in the "MyPref" preferences on first run,
 * prepares shared static data and the database, then starts GetPath. GetPath reads the category
 * asset file off the main thread into the categories list, and its onPostExecute binds that list
 * to the RecyclerView through the adapter. Alongside this, the activity asks the consent SDK for
 * the user's ad consent and shows a consent form once. A tap on a row passes the four language
 * preference values as extras to either the community chat screen or the story list, while the
 * language buttons rewrite those values and restart this activity.
 */
package lormerex.timibz.com;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lormerex.timibz.com.CommunityStories.CommunityStoriesChatActivity;
import lormerex.timibz.com.Database.DbHelper;
import lormerex.timibz.com.Models.RecyclerTouchListener;
import lormerex.timibz.com.Models.StaticData;
import lormerex.timibz.com.Models.StoryCategory;

import com.bumptech.glide.Glide;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the category list and the language state that onCreate, the row tap listener and GetPath
 * share.
 */
public class StoriesCategoryGridviewActivity extends AppCompatActivity {
    private RecyclerView storiesCategroyRecycler;
    /**
     * Filled by GetPath.doInBackground in file order. The same list object is handed to the
     * adapter, and tap positions index into it.
     */
    private ArrayList<StoryCategory> categories;
    private CustomAdpaterStoresGridView adapter;
    ProgressDialog progressDialog;
    /**
     * Full-width loading dialog. It is shown by GetPath.onPreExecute and at the start of each row
     * tap, and cancelled when loading finishes, after a tap is handled, and in onDestroy.
     */
    Dialog myProgressDialog;
    ImageView newLoading;
    private Intent sharedIntent;

    HashMap<String, Integer> category;
    private SharedPreferences pref;
    /**
     * Asset path of the category file. It is set in onCreate before GetPath starts and read by
     * doInBackground, which uses this field rather than its argument.
     */
    String pathname,pathfile;

    String selectedlang;



    /**
     * Language folder name read from LanguagePath. Tap handling treats null as no language chosen
     * and shows the language panel instead of navigating.
     */
    String path;
    Button langEnglih,langHindi,langSpanish,LangRomanian,langPortuguese;
    ImageView closeLanguageView;
    LinearLayout languageLayout;
    /**
     * Editor on pref, shared by the first-run defaults and every language button listener.
     */
    SharedPreferences.Editor editor;
    ConsentForm form;
    /**
     * Separate "consent" preferences. "done" records that the form was closed, and "consent" holds
     * the flag written from the status the user chose.
     */
    SharedPreferences consentpref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stories_category_gridview);
        closeLanguageView = findViewById(R.id.close_language_view);
        languageLayout=findViewById(R.id.languageView);
        langEnglih=findViewById(R.id.language_english);
        langHindi=findViewById(R.id.language_hindi);
        langSpanish=findViewById(R.id.language_spanish);
        LangRomanian=findViewById(R.id.language_romanian);
        langPortuguese=findViewById(R.id.language_portuguese);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        pref = this.getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        editor = pref.edit();
        // Language settings live in MyPref. selectedLanguage falls back to "en" and is later
        // passed to the adapter.
        path=pref.getString("LanguagePath",null);
        selectedlang=pref.getString("selectedLanguage","en");

        // On first run there is no LanguagePath yet, so the English defaults are stored for all
        // four keys. commit() writes synchronously, so the re-reads below see the new values; for
        // example, path becomes "English".
        if (path==null)
        {
            editor.putString("LanguagePath","English");
            editor.putString("selectedLanguage","en");
            editor.putString("LanguagePathfilenmae","English/category_story_en.txt");
            editor.putString("pathstory","English/stories");
            editor.commit();
            path=pref.getString("LanguagePath",null);
            selectedlang=pref.getString("selectedLanguage","en");
        }
        // The close button hides the language panel together with itself.
        closeLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageLayout.setVisibility(View.GONE);
                closeLanguageView.setVisibility(View.GONE);
            }
        });
        // StaticData holds a shared DbHelper and the lookup tables filled here, before any screen
        // opened from this one uses them.
        StaticData.dbHelper = new DbHelper(this);
        StaticData.fillChatImages();
        StaticData.fillChatSound();
        StaticData.intializeButtonImages();
        StaticData.intializeLinks();
        SharedPreferences mySharedPreferences = getSharedPreferences("sqlite_database", MODE_PRIVATE);
        // The sqlite_database flag makes insertAllStories run once per install. Later launches
        // reuse the stored tables.
        if (!mySharedPreferences.getBoolean("tables_already_exist", false)) {
            StaticData.dbHelper.insertAllStories();
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putBoolean("tables_already_exist", true);
            editor.apply();
        }
        categories = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // Setting cancelable to false keeps the user from dismissing the loader while categories
        // load or a tap is handled.
        myProgressDialog = new Dialog(this, R.style.newFullWidth);
        myProgressDialog.setCancelable(false);
        myProgressDialog.setContentView(R.layout.my_progress_dialog);
        newLoading = myProgressDialog.findViewById(R.id.new_loading);
        // Glide plays the raw GIF in the dialog's image view. This step is skipped if the layout
        // has no such view.
        if (newLoading != null) {
            Glide.with(this).asGif().load(R.raw.new_loading).into(newLoading);
        }
        storiesCategroyRecycler = findViewById(R.id.storiesGrid);
        sharedIntent = getIntent();


        // The category file comes from the stored language, or the English file when no value is
        // stored.
        if (pref.getString("LanguagePathfilenmae",null)!=null)
        {
            pathname=pref.getString("LanguagePathfilenmae",null);
        }
        else
        {
            pathname="English/category_story_en.txt";
        }

        // Loading starts here, but the list is bound to the RecyclerView only in onPostExecute, so
        // no rows can be tapped before then.
        new GetPath().execute(pathname);

        String[] PUB_IDS = {"pub-0000000000000000"};
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentpref = getSharedPreferences("consent", MODE_PRIVATE);
        consentInformation.requestConsentInfoUpdate(PUB_IDS, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Logs the status returned by the consent SDK for the listed publisher id.
                Log.d("Consent: ", String.valueOf(consentStatus));
                if (consentStatus == ConsentStatus.PERSONALIZED) {
                    boolean iss = consentpref.getBoolean("consent", true);
                } else {
                    boolean iss = consentpref.getBoolean("consent", false);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {

            }
        });

        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://storyapp.example/privacy-policy/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The form is built with both personalized and non-personalized options and loaded right
        // away. It is shown from onConsentFormLoaded once loading completes.
        ConsentForm.Builder builder = new ConsentForm.Builder(this, privacyUrl);
        builder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                // Show the form only once, and only while the activity is alive.
                if (!consentpref.getBoolean("done", false)) {
                    if (!isDestroyed()) {
                        form.show();
                    }
                }

            }

            @Override
            public void onConsentFormOpened() {
                // Consent form was displayed.
            }

            @Override
            public void onConsentFormClosed(
                    ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // Setting done stops later loads from showing the form again, whatever the user
                // chose.
                consentpref.edit().putBoolean("done", true).apply();
                if (userPrefersAdFree) {
                    Toast.makeText(StoriesCategoryGridviewActivity.this, "No Paid Version Yet", Toast.LENGTH_SHORT).show();
                }
                // Only the two explicit statuses write the consent flag. Any other status leaves
                // the previously stored value as it is.
                if (consentStatus == ConsentStatus.PERSONALIZED) {
                    consentpref.edit().putBoolean("consent", false).apply();
                } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                    consentpref.edit().putBoolean("consent", true).apply();
                }

                // Consent form was closed.
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                // Consent form error.
            }
        });
        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();

        form = builder.build();

        form.load();

        if (StaticData.dbHelper == null) {
            StaticData.dbHelper = new DbHelper(this);
        }


        // RecyclerTouchListener reports each tap with the position of the touched row, which is
        // used to index into categories.
        storiesCategroyRecycler.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), storiesCategroyRecycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The loader appears at the start of the tap and is cancelled after the next
                // activity is started or the language panel is opened.
                myProgressDialog.show();
                // A negative position shows a restart message instead of reading categories.
                if (position >= 0) {

                    if (categories != null) {

                        if (path != null) {

                            // Rows are matched by name, ignoring case. "Community Stories" opens
                            // the chat screen, and any other name opens StoryListActivity for that
                            // category. Both receive the same four language values, read fresh
                            // from pref.
                            if (categories.get(position).getCategoryName().equalsIgnoreCase("Community Stories")) {
                                Intent intent = new Intent(StoriesCategoryGridviewActivity.this, CommunityStoriesChatActivity.class);
                                intent.putExtra("categoryname", categories.get(position).getCategoryName());
                                intent.putExtra("LanguagePath",pref.getString("LanguagePath",null));
                                intent.putExtra("selectedLanguage",pref.getString("selectedLanguage",null));
                                intent.putExtra("LanguagePathfilenmae",pref.getString("LanguagePathfilenmae",null));
                                intent.putExtra("pathstory",pref.getString("pathstory",null));

                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(StoriesCategoryGridviewActivity.this, StoryListActivity.class);
                                intent.putExtra("categoryname", categories.get(position).getCategoryName());
                                intent.putExtra("LanguagePath",pref.getString("LanguagePath",null));
                                intent.putExtra("selectedLanguage",pref.getString("selectedLanguage",null));
                                intent.putExtra("LanguagePathfilenmae",pref.getString("LanguagePathfilenmae",null));
                                intent.putExtra("pathstory",pref.getString("pathstory",null));
                                startActivity(intent);
                            }





                        }
                        else
                        {

                            // With no language stored, the picker is shown and each button is
                            // wired. The listeners are attached during this tap, so the buttons
                            // respond only after a tap has reached this branch.
                            languageLayout.setVisibility(View.VISIBLE);
                            closeLanguageView.setVisibility(View.VISIBLE);
                            // Each language button stores its folder, language code, category file
                            // and story folder, then starts a new copy of this activity and
                            // finishes the current one, so onCreate reloads categories from the
                            // new file. For Hindi the stored values are Hindi, hi,
                            // Hindi/category_story_hi.txt and Hindi/stories.
                            langEnglih.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent(StoriesCategoryGridviewActivity.this, StoriesCategoryGridviewActivity.class);
                                    editor.putString("LanguagePath","English");
                                    editor.putString("selectedLanguage","en");
                                    editor.putString("LanguagePathfilenmae","English/category_story_en.txt");
                                    editor.putString("pathstory","English/stories");
                                    // commit() is synchronous, so the extras read back from pref
                                    // on the next lines carry the values just written.
                                    editor.commit();
                                    intent.putExtra("LanguagePath",pref.getString("LanguagePath",null));
                                    intent.putExtra("selectedLanguage",pref.getString("selectedLanguage",null));
                                    intent.putExtra("LanguagePathfilenmae",pref.getString("LanguagePathfilenmae",null));
                                    intent.putExtra("pathstory",pref.getString("pathstory",null));
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            langHindi.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent(StoriesCategoryGridviewActivity.this, StoriesCategoryGridviewActivity.class);
                                    editor.putString("LanguagePath","Hindi");
                                    editor.putString("selectedLanguage","hi");
                                    editor.putString("LanguagePathfilenmae","Hindi/category_story_hi.txt");
                                    editor.putString("pathstory","Hindi/stories");
                                    editor.commit();
                                    intent.putExtra("LanguagePath",pref.getString("LanguagePath",null));
                                    intent.putExtra("selectedLanguage",pref.getString("selectedLanguage",null));
                                    intent.putExtra("LanguagePathfilenmae",pref.getString("LanguagePathfilenmae",null));
                                    intent.putExtra("pathstory",pref.getString("pathstory",null));
                                    startActivity(intent);
                                    finish();
                                }
                            });

                            langSpanish.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent(StoriesCategoryGridviewActivity.this, StoriesCategoryGridviewActivity.class);
                                    editor.putString("LanguagePath","Spanish");
                                    editor.putString("selectedLanguage","es");
                                    editor.putString("LanguagePathfilenmae","Spanish/category_story_en.txt");
                                    editor.putString("pathstory","Spanish/stories");
                                    editor.commit();
                                    intent.putExtra("LanguagePath",pref.getString("LanguagePath",null));
                                    intent.putExtra("selectedLanguage",pref.getString("selectedLanguage",null));
                                    intent.putExtra("LanguagePathfilenmae",pref.getString("LanguagePathfilenmae",null));
                                    intent.putExtra("pathstory",pref.getString("pathstory",null));
                                    startActivity(intent);
                                    finish();
                                }
                            });

                            LangRomanian.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent(StoriesCategoryGridviewActivity.this, StoriesCategoryGridviewActivity.class);
                                    editor.putString("LanguagePath","Romanian");
                                    editor.putString("selectedLanguage","ro");
                                    editor.putString("LanguagePathfilenmae","Romanian/category_story_en.txt");
                                    editor.putString("pathstory","Romanian/stories");
                                    editor.commit();
                                    intent.putExtra("LanguagePath",pref.getString("LanguagePath",null));
                                    intent.putExtra("selectedLanguage",pref.getString("selectedLanguage",null));
                                    intent.putExtra("LanguagePathfilenmae",pref.getString("LanguagePathfilenmae",null));
                                    intent.putExtra("pathstory",pref.getString("pathstory",null));
                                    startActivity(intent);
                                    finish();
                                }
                            });

                        }
                        myProgressDialog.cancel();


                    } else {
                        Toast.makeText(getApplicationContext(), "Something wrong, Please restart the app. ", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something wrong, Please restart the app ", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }

    @Override
    protected void onDestroy() {
        // Cancelling a dialog that is still showing before the activity goes away prevents it from
        // outliving its window when the activity is destroyed mid-load.
        if (myProgressDialog.isShowing()) {
            myProgressDialog.cancel();
        }
        super.onDestroy();


    }

    /**
     * Reads the category file named by pathname from the app assets on a background thread and
     * appends one StoryCategory per line to categories. The result is then bound on the main
     * thread.
     */
    private class GetPath extends AsyncTask<String, Void, String> {

        ProgressDialog pdLoading = new ProgressDialog(StoriesCategoryGridviewActivity.this);

        @Override
        protected void onPreExecute() {

            // Shows the shared full-width loader rather than pdLoading, so the same dialog that
            // onPostExecute cancels is the one on screen.
            pdLoading.setCancelable(false);
            myProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // If the activity was destroyed while the file was being read, this returns before
            // touching its dialog or views.
            if (isDestroyed()) {
                return;
            }
            myProgressDialog.cancel();

            // The adapter receives the filled list and selectedlang. A vertical
            // LinearLayoutManager lays the categories out in a single column.
            adapter = new CustomAdpaterStoresGridView(getApplicationContext(), categories,selectedlang);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            storiesCategroyRecycler.setLayoutManager(linearLayoutManager);
            storiesCategroyRecycler.setAdapter(adapter);

            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            BufferedReader bufferedReader = null;

            try {
                // getAssets().open resolves pathname relative to the assets folder, for example
                // English/category_story_en.txt.
                bufferedReader = new BufferedReader(new InputStreamReader(getAssets().open(pathname)));
                String line;
                int i = 0;
                // Each line must contain the opening tag. Splitting "<category> Animals
                // </category>" on the opening tag gives " Animals </category>" at index 1,
                // splitting that on the closing tag gives " Animals", and trimming gives
                // "Animals". A line without the opening tag has no index 1 and throws.
                while ((line = bufferedReader.readLine()) != null) {

                    // Each line holds one <category>name</category> entry.
                    String categoryName = line.split("<category>")[1].split("</category>")[0];

                    StoryCategory storyCategory = new StoryCategory();
                    storyCategory.setCategoryName(categoryName.trim());
                    // The image index is the zero-based line number, so the first category gets 0
                    // and the second gets 1, matching its position in categories.
                    storyCategory.setCategoryImageIndex(i);
                    categories.add(storyCategory);
                    i++;
                }


            } catch (IOException e) {
                // Toasts must run on the UI thread, so the read failure is posted there. Any rows
                // read before the error stay in categories and are still bound.
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Something wrong, Please restart the app. ", Toast.LENGTH_SHORT).show());
            } finally {
                // Closing in finally releases the asset stream whether reading succeeded or
                // failed. An error while closing is ignored.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                    }
                }
            }

            return null;
        }
    }
}
