/*
 * Activity screen that collects a story's title, description, language, category and cover image,
 * then either hands a new story on to AddEpisodeActivity or updates an existing story document in
 * Firestore. onCreate reads the "story_type" and "story" extras, builds selectable filter lists
 * from two fixed name arrays, prefills the form when editing, and starts an asynchronous load of
 * the signed-in user's profile into user. The cover comes back through onActivityResult, from the
 * gallery screen or the cropper. The Next button validates the fields in order and dispatches to
 * saveStoryData or updateUserStory. Both derive an approved or pending status from the user's
 * trusted flag or the admin preference.
 */
package lormerex.timibz.com.CommunityStories;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import lormerex.timibz.com.Adapters.FilterAdapter;
import lormerex.timibz.com.Models.User;
import lormerex.timibz.com.Models.community.CommunityStory;
import lormerex.timibz.com.Models.community.StoryFilter;
import lormerex.timibz.com.Models.eventbus.EventBusStoryUpdated;
import lormerex.timibz.com.R;
import lormerex.timibz.com.Utils.ValidUtils;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddStoryActivity extends AppCompatActivity implements View.OnClickListener {

    private Button buttonNext;
    private NestedScrollView scrollViewAddStory;
    private ImageView imageViewAddCover,imageViewAddTransparent,imageViewBack,imageViewCover;
    private EditText editTextStoryTitle,editTextStoryDes,editTextLanguage,editTextCategory;
    private TextView textViewAddNewStory;
    private CardView cardViewCover;

    /**
     * Filled by setLanguageArray and setCategoriesArray. Each index lines up with the same index
     * in the matching filter list built in onCreate, and the picker dialogs rely on that to map a
     * clicked row back to a name.
     */
    private String [] languageArray= new String[46];
    private String [] categoriesArray= new String[9];
    /**
     * coverImagePath stays null until a cover is chosen or prefilled, and the Next validation
     * refuses to continue while it is null.
     */
    private String userId,storyType,coverImagePath;

    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firebaseFirestore;
    private FirebaseStorage firebaseStorage;
    private StorageReference storageReference;
    private SharedPreferences sharedPreferences;

    private AlertDialog categoryDialog,languageDialog;

    /**
     * Holds the selection state per option. Each picker dialog hands this same list to a fresh
     * FilterAdapter, so the last choice stays marked between openings.
     */
    private List<StoryFilter> categoryFilterList=new ArrayList<>();
    private List<StoryFilter> languagesFilterList=new ArrayList<>();

    private SweetAlertDialog sweetAlertDialog;
    private CommunityStory communityStory;
    /**
     * Read from the boolean "user_type" preference, defaulting to false. When true, the story is
     * approved regardless of the user's trusted flag.
     */
    private boolean isAdmin;
    /**
     * Null until getUserData's fetch succeeds. Every status decision treats a null user as not
     * trusted.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_story);

        cardViewCover= findViewById(R.id.cardViewAddStoryCover);
        imageViewCover= findViewById(R.id.imageViewCoverAddStory);
        imageViewAddCover = findViewById(R.id.imageViewAddCoverAddStory);
        editTextStoryTitle= findViewById(R.id.editTextNameAddStory);
        editTextStoryDes= findViewById(R.id.editTextDescriptionAddStory);
        editTextLanguage= findViewById(R.id.editTextLanguageAddStory);
        editTextCategory= findViewById(R.id.editTextCategoryAddStory);
        buttonNext= findViewById(R.id.buttonNext);
        imageViewBack= findViewById(R.id.back);
        scrollViewAddStory= findViewById(R.id.scrollViewAddStory);
        textViewAddNewStory= findViewById(R.id.textViewAddNewStory);
        imageViewAddTransparent= findViewById(R.id.imageViewAddTransparentCoverAddStory);

        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        isAdmin= sharedPreferences.getBoolean("user_type",false);

        // storyType is later compared with equalsIgnoreCase without a null check, so every
        // launching intent has to set "story_type".
        storyType= getIntent().getStringExtra("story_type");
        communityStory= getIntent().getParcelableExtra("story");

        // The arrays must be filled before the loops below wrap each name in an unselected
        // StoryFilter.
        setLanguageArray();
        setCategoriesArray();

        for (String language:languageArray){
            languagesFilterList.add(new StoryFilter(language,false));
        }
        for (String category:categoriesArray){
            categoryFilterList.add(new StoryFilter(category,false));
        }

        // In edit mode the form is prefilled from the parcelled story. The cover is only taken
        // over when non-empty, so a story with an empty cover leaves coverImagePath null and the
        // user must pick a new one before updating.
        if (storyType.equalsIgnoreCase("edit")){
            if (communityStory != null){
                if (!communityStory.getStoryCover().isEmpty()){
                    Glide.with(this).load(communityStory.getStoryCover())
                            .centerCrop()
                            .into(imageViewCover);
                    imageViewAddCover.setVisibility(View.GONE);
                    imageViewAddTransparent.setVisibility(View.VISIBLE);
                    coverImagePath= communityStory.getStoryCover();
                }
                editTextStoryTitle.setText(communityStory.getStoryTitle());
                editTextStoryDes.setText(communityStory.getStoryDes());
                editTextCategory.setText(communityStory.getCategory());
                editTextLanguage.setText(communityStory.getLanguage());

                // Marks every option whose name equals the stored value, ignoring case, so the
                // dialog opens with the current choice checked. A stored value matching no option
                // leaves nothing selected.
                for (StoryFilter filter:categoryFilterList){
                    if (filter.getFilter().equalsIgnoreCase(communityStory.getCategory())){
                        filter.setSelected(true);
                    }
                }

                for (StoryFilter filter:languagesFilterList){
                    if (filter.getFilter().equalsIgnoreCase(communityStory.getLanguage())){
                        filter.setSelected(true);
                    }
                }
            }

            textViewAddNewStory.setText("Update Story");
            buttonNext.setText("Update Story");

        }else {
            textViewAddNewStory.setText("Add New Story");
            buttonNext.setText("Next");
        }

        firebaseAuth=FirebaseAuth.getInstance();
        // Requires a signed-in user, because getCurrentUser() is dereferenced directly.
        userId= firebaseAuth.getCurrentUser().getUid();
        firebaseFirestore=FirebaseFirestore.getInstance();
        firebaseStorage=FirebaseStorage.getInstance();
        storageReference=firebaseStorage.getReference();

        // A single non-cancelable progress dialog is reused by updateUserStory, so the user cannot
        // dismiss it while the write is in flight.
        sweetAlertDialog= new SweetAlertDialog(this);
        sweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setTitleText("Please wait...");

        // The fetch completes asynchronously. If Next is pressed before it returns, user is still
        // null and the story is treated as untrusted unless isAdmin is set.
        getUserData();

        // The fields are made non-focusable so a tap opens the picker dialog through onClick
        // instead of raising the keyboard; their text is only ever set from a dialog pick or the
        // prefill.
        editTextLanguage.setFocusable(false);
        editTextLanguage.setClickable(true);
        editTextCategory.setFocusable(false);
        editTextCategory.setClickable(true);

        buttonNext.setOnClickListener(this);
        editTextLanguage.setOnClickListener(this);
        cardViewCover.setOnClickListener(this);
        editTextCategory.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);

    }

    /**
     * Loads Users/{userId} and maps it to User. The listener is scoped to this activity, so the
     * callback is dropped once the activity stops. There is no failure listener, so on error user
     * simply stays null.
     */
    private void getUserData() {
        firebaseFirestore.collection("Users")
                .document(userId)
                .get()
                .addOnSuccessListener(this, new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot != null && documentSnapshot.exists()){
                            user= documentSnapshot.toObject(User.class);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cardViewAddStoryCover:
                // Request code 1000 is matched in onActivityResult, which reads the chosen
                // picture's "image_url" extra.
                startActivityForResult(new Intent(this,CommunityGalleryActivity.class),1000);
                break;
            case R.id.editTextCategoryAddStory:
                showCategoryDialog();
                break;
            case R.id.editTextLanguageAddStory:
                showLanguageDialog();
                break;
            case R.id.buttonNext:

                String storyTitle= editTextStoryTitle.getText().toString();
                String storyDes= editTextStoryDes.getText().toString();
                String language= editTextLanguage.getText().toString();
                String category= editTextCategory.getText().toString();

                // Checks run in a fixed order and only the first problem is reported. For example,
                // with both title and description empty, only "Please enter story title." is
                // shown.
                if (TextUtils.isEmpty(storyTitle)){
                    Toast.makeText(this, "Please enter story title.", Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(storyDes)){
                    Toast.makeText(this, "Please enter description.", Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(language)){
                    Toast.makeText(this, "Please select language.", Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(category)){
                    Toast.makeText(this, "Please select category.", Toast.LENGTH_SHORT).show();
                }else if (coverImagePath == null){
                    Toast.makeText(this, "Please select a cover image.", Toast.LENGTH_SHORT).show();
                }else {
                    // A new document reference is created only to obtain a fresh ID; nothing is
                    // written here. Only the add path uses it, because an update keeps the
                    // existing story's ID.
                    String storyId= firebaseFirestore.collection("Stories").document().getId();
                    // Only "add" creates a story. Every other value, including "edit", goes to
                    // updateUserStory, which needs communityStory to be non-null.
                    if (storyType.equalsIgnoreCase("add")){
                        saveStoryData(storyTitle,storyDes,storyId, coverImagePath != null ? coverImagePath : "",language,category);
                    }else {
                        updateUserStory(storyTitle,storyDes, coverImagePath != null ? coverImagePath : "",language,category);
                    }
                }
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * Performs a partial Firestore update of the listed keys; fields not in the map keep their
     * stored values. The document must already exist, otherwise the update fails and the failure
     * toast shows the exception message.
     */
    private void updateUserStory(final String storyTitle, final String storyDes,
                                 final  String coverImagePath, final String language, final String category) {
        sweetAlertDialog.show();
        HashMap<String, Object> map= new HashMap<>();
        map.put("storyTitle",storyTitle);
        map.put("storyDes",storyDes);
        map.put("storyCover",coverImagePath);
        map.put("language",language);
        map.put("category",category);
        // && binds tighter than ||, so this reads as (trusted user) or admin. For example, an
        // admin whose profile has not loaded yet (user null) still gets "approved".
        if (user != null && user.isTrusted() || isAdmin){
            map.put("status","approved");
        }else {
            map.put("status","pending");
        }
        map.put("reviewFor","update_story");

        firebaseFirestore.collection("Stories")
                .document(communityStory.getStoryId())
                .update(map)
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        sweetAlertDialog.dismiss();
                        ValidUtils.showSnackBar(scrollViewAddStory,"Story updated successfully.");
                        // The in-memory story is changed to mirror what was written, with the
                        // status recomputed by the same rule. It is then posted as
                        // EventBusStoryUpdated so subscribers can refresh without re-reading
                        // Firestore, before the screen closes.
                        communityStory.setStoryTitle(storyTitle);
                        communityStory.setStoryDes(storyDes);
                        communityStory.setStoryCover(coverImagePath);
                        communityStory.setLanguage(language);
                        communityStory.setCategory(category);
                        if (user != null && user.isTrusted() || isAdmin){
                            communityStory.setStatus("approved");
                        }else {
                            communityStory.setStatus("pending");
                        }

                        EventBus.getDefault().post(new EventBusStoryUpdated(communityStory));
                        onBackPressed();
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        sweetAlertDialog.dismiss();
                        Toast.makeText(AddStoryActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cropper result yields a local content URI. Its string form becomes coverImagePath,
        // so the stored cover is whatever that URI string is.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                Glide.with(this).load(resultUri)
                        .centerCrop()
                        .into(imageViewCover);

                imageViewAddCover.setVisibility(View.GONE);
                imageViewAddTransparent.setVisibility(View.VISIBLE);
                coverImagePath= resultUri.toString();

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }else if (requestCode == 1000 && data != null){
            coverImagePath= data.getStringExtra("image_url");
            if (coverImagePath != null){
                Glide.with(this).load(coverImagePath)
                        .centerCrop()
                        .into(imageViewCover);
                imageViewAddCover.setVisibility(View.GONE);
                imageViewAddTransparent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each call builds a new adapter and dialog over the shared languagesFilterList.
     * languageDialog is assigned before any row can be clicked, so the click listener can dismiss
     * it.
     */
    @SuppressLint("CutPasteId")
    private void showLanguageDialog() {
        AlertDialog.Builder builder= new AlertDialog.Builder(this);

        final FilterAdapter filterAdapter= new FilterAdapter(AddStoryActivity.this,R.layout.row_filter,languagesFilterList);

        View view= LayoutInflater.from(this).inflate(R.layout.dialog_filter,null);
        ListView listViewLanguages= view.findViewById(R.id.listViewDialogFilter);
        listViewLanguages.setAdapter(filterAdapter);
        listViewLanguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                languageDialog.dismiss();
                // position indexes both languageArray and languagesFilterList, which line up
                // because the list was built in array order.
                editTextLanguage.setText(languageArray[position]);

                // All options are cleared before the clicked one is marked, so at most one
                // language shows as selected.
                for (StoryFilter filter:languagesFilterList){
                    filter.setSelected(false);
                }

                languagesFilterList.get(position).setSelected(true);
            }
        });

        builder.setView(view);
        languageDialog = builder.create();
        languageDialog.show();

        // The transparent decor background lets the dialog_filter layout's own background show.
        // Any exception here is swallowed, leaving the default dialog background.
        try {
            languageDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }catch (Exception e){

        }
    }

    /**
     * Mirrors showLanguageDialog for categories, using categoriesArray and categoryFilterList with
     * the same position mapping and single-selection reset.
     */
    private void showCategoryDialog() {
        AlertDialog.Builder categoryBuilder= new AlertDialog.Builder(AddStoryActivity.this);
        final FilterAdapter categoryAdapter= new FilterAdapter(AddStoryActivity.this,R.layout.row_filter,categoryFilterList);
        View categoryDialogView= LayoutInflater.from(AddStoryActivity.this).inflate(R.layout.dialog_filter,null);
        ListView listViewCategory= categoryDialogView.findViewById(R.id.listViewDialogFilter);
        listViewCategory.setAdapter(categoryAdapter);
        listViewCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryDialog.dismiss();
                editTextCategory.setText(categoriesArray[position]);

                for (StoryFilter filter:categoryFilterList){
                    filter.setSelected(false);
                }

                categoryFilterList.get(position).setSelected(true);
            }
        });

        categoryBuilder.setView(categoryDialogView);
        categoryDialog= categoryBuilder.create();
        categoryDialog.show();

        try {
            categoryDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }catch (Exception e){

        }
    }

    /**
     * Builds the story locally without writing it to Firestore and passes it to AddEpisodeActivity
     * as an "add" from "new_story". The profile name and thumbnail come from preferences, with ""
     * when missing. The local communityStory shadows the field, so the field is left untouched.
     * finish() removes this screen, so going back from the episode screen does not return here.
     */
    private void saveStoryData(String storyTitle, String storyDes, String storyId, String coverImagePath,
                               String language, String category) {

        CommunityStory communityStory= new CommunityStory(storyId,storyTitle,storyDes,coverImagePath,
                language,category,0,userId,
                sharedPreferences.getString("profile_name",""),
                0,0,
                user != null && user.isTrusted() || isAdmin ? "approved" : "pending","",
                sharedPreferences.getString("profile_image_thumbnail",""),"new_story",0);


        Intent addEpisodeIntent = new Intent(this, AddEpisodeActivity.class);
        addEpisodeIntent.putExtra("story",communityStory);
        addEpisodeIntent.putExtra("type", "add");
        addEpisodeIntent.putExtra("from","new_story");
        addEpisodeIntent.putExtra("user",user);
        startActivity(addEpisodeIntent);
        finish();
    }

    /**
     * Order sets each category's position in the picker and must fill all 9 slots of the array.
     * Saved stories are matched against these exact names, ignoring case, so renaming an entry
     * stops existing stories with the old name from preselecting it when edited.
     */
    private void setCategoriesArray() {
        categoriesArray[0]="Comedy";
        categoriesArray[1]="Romance";
        categoriesArray[2]="Thriller";
        categoriesArray[3]="Horror";
        categoriesArray[4]="Fantasy";
        categoriesArray[5]="Mistery";
        categoriesArray[6]="Drama";
        categoriesArray[7]="SF";
        categoriesArray[8]="Other";
    }

    /**
     * Order sets each language's position in the picker and must fill all 46 slots of the array.
     * As with categories, the strings are what gets saved and later matched, ignoring case, when
     * an existing story is edited.
     */
    private void setLanguageArray() {
        languageArray[0]="Chinese(Simplified)";
        languageArray[1]="Spanish";
        languageArray[2]="English";
        languageArray[3]="Portuguese";
        languageArray[4]="Hindi";
        languageArray[5]="Bengali";
        languageArray[6]="Romanian";
        languageArray[7]="Russian";
        languageArray[8]="Japanese";
        languageArray[9]="Punjabi";
        languageArray[10]="Marathi";
        languageArray[11]="Telugu";
        languageArray[12]="Turkish";
        languageArray[13]="Korean";
        languageArray[14]="French";
        languageArray[15]="German";
        languageArray[16]="Vietnamese";
        languageArray[17]="Tamil";
        languageArray[18]="Urdu";
        languageArray[19]="Afrikaans";
        languageArray[20]="Italian";
        languageArray[21]="Arabic";
        languageArray[22]="Gujarati";
        languageArray[23]="Persian";
        languageArray[24]="Indonesian";
        languageArray[25]="Polish";
        languageArray[26]="Malayalam";
        languageArray[27]="Ukrainian";
        languageArray[28]="Tagalog";
        languageArray[29]="Dutch";
        languageArray[30]="Thai";
        languageArray[31]="Malaysian";
        languageArray[32]="Nepali";
        languageArray[33]="Greek";
        languageArray[34]="Hungarian";
        languageArray[35]="Czech";
        languageArray[36]="Azerbaijani";
        languageArray[37]="Bhojpuri";
        languageArray[38]="Kannada";
        languageArray[39]="Burmese";
        languageArray[40]="Swahili";
        languageArray[41]="Swedish";
        languageArray[42]="Icelandic";
        languageArray[43]="Norwegian";
        languageArray[44]="Luxembourgish";
        languageArray[45]="Javanese";
    }
}
