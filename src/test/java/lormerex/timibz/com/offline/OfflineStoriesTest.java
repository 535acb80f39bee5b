/*
 * Drives the app's bundled-story flow under Robolectric in the order a user would: the category
 * grid, then a story list, then a reader, with each screen started from the intent the previous
 * screen launched. Every screen is started through start(), which keeps its controller in a shared
 * list so that tearDown can close them all, and which calls settle() so that posted work has run
 * before any assertion. Reading progress and unlocking are set up or checked through TinyDB keys
 * such as "2_chatcount" and "2treadmsg". Row texts are read only from the children a RecyclerView
 * currently has laid out. Language, consent and first-run state are checked in SharedPreferences,
 * in the stories database table and in the dialogs the shadows recorded.
 */
package lormerex.timibz.com.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lormerex.timibz.com.ChoiceChat.ChoiceStoryChatActivity;
import lormerex.timibz.com.CommunityStories.CommunityStoriesChatActivity;
import lormerex.timibz.com.Models.StaticData;
import lormerex.timibz.com.Models.User;
import lormerex.timibz.com.R;
import lormerex.timibz.com.StoriesCategoryGridviewActivity;
import lormerex.timibz.com.StoryChatActivity;
import lormerex.timibz.com.StoryListActivity;
import lormerex.timibz.com.TestSupport;
import lormerex.timibz.com.TinyDB;
import lormerex.timibz.com.story_about;

/** The bundled stories, run from the category screen as the app does. */
@RunWith(RobolectricTestRunner.class)
public class OfflineStoriesTest {

    /**
     * Holds controllers in the order they were started; JUnit makes a fresh instance for each
     * test, so the list starts empty every time.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        // The list and the categories load in AsyncTasks; run them in place, their results still come on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Closes the screens in reverse start order, so a reader or list shuts down before the
        // screen it was opened from.
        Collections.reverse(controllers);
        for (ActivityController<?> controller : controllers) {
            controller.close();
        }
    }

    @Test
    public void categoriesOfStoredLanguageOpenStoriesOrCommunity() {
        StoriesCategoryGridviewActivity categories = openCategories();
        RecyclerView grid = categories.findViewById(R.id.storiesGrid);
        // texts() reads only the attached rows, so this checks the three categories that are laid
        // out on screen.
        assertEquals(List.of("Mystery", "Romance", "Community Stories"), texts(grid, R.id.categoryName));
        // The test never sets a language, so the category screen must have written "en" by itself.
        assertEquals("en", app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("selectedLanguage", null));

        // tapRow sends real touch events, because a plain performClick on a grid row would not
        // reach the grid's touch listener.
        tapRow(grid, 0);
        Intent list = lastStarted(categories);
        assertEquals(StoryListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Mystery", list.getStringExtra("categoryname"));
        assertEquals("English/stories", list.getStringExtra("pathstory"));

        tapRow(grid, 2);
        assertEquals(CommunityStoriesChatActivity.class.getName(), lastStarted(categories).getComponent().getClassName());
    }

    @Test
    public void storyListIsSortedByIdWithProgress() {
        TinyDB tinyDB = new TinyDB(app);
        // Seeds story id 2 (the second row once sorted by id) with 6 messages and read index 2;
        // the expected 50% is (2 + 1) / 6, the same rule that gives 38% for index 2 of 8 in the
        // next test.
        tinyDB.putInt("2_chatcount", 6);
        tinyDB.putInt("2treadmsg", 2);
        StoryListActivity list = openList(openCategories(), 0);
        RecyclerView rows = list.findViewById(R.id.storiesRecycleView);
        assertEquals(List.of("The Night Call", "The Empty House", "The Locked Door"), texts(rows, R.id.storyTitle));
        assertEquals(List.of("0%", "50%", "0%"), texts(rows, R.id.storyProgress));
    }

    @Test
    public void plainStoryShowsOneMessagePerTapAndResumes() {
        ActivityController<StoryListActivity> listController = listController(openCategories(), 0);
        StoryListActivity list = listController.get();
        RecyclerView rows = list.findViewById(R.id.storiesRecycleView);
        // The reader opens showing only the first message, and each tap on tapToContinue adds one
        // more.
        StoryChatActivity reader = openStory(list, 0, StoryChatActivity.class);
        // Pausing and stopping the list, and then restarting and resuming it, checks that the list
        // refreshes its progress when it comes back to the front.
        listController.pause().stop();
        RecyclerView chat = reader.findViewById(R.id.chatRecycler);
        assertEquals(List.of("Are you awake?"), texts(chat, R.id.chatText));
        reader.findViewById(R.id.tapToContinue).performClick();
        reader.findViewById(R.id.tapToContinue).performClick();
        settle();
        assertEquals(List.of("Anna", "Ben", "Anna"), texts(chat, R.id.chatName));
        assertEquals("My phone just rang. Unknown number.", texts(chat, R.id.chatText).get(2));

        reader.finish();
        listController.restart().start().resume();
        settle();
        assertEquals("38%", texts(rows, R.id.storyProgress).get(0)); // index 2 of 8 messages

        // A newly built list shows the same 38%, so the progress was persisted and not only held
        // in the old activity.
        StoryListActivity reopened = openList(openCategories(), 0);
        assertEquals("38%", texts(reopened.findViewById(R.id.storiesRecycleView), R.id.storyProgress).get(0));
        StoryChatActivity again = openStory(reopened, 0, StoryChatActivity.class);
        // The reopened story resumes with the three messages already read.
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.chatRecycler)).getAdapter().getItemCount());
    }

    @Test
    public void choiceStoryOffersChoicesAndFollowsThePickedBranch() {
        TinyDB tinyDB = new TinyDB(app);
        // Progress on story 2 unlocks the choice story in row 2; without it the click shows the
        // lock dialog instead, and openStory fails because no intent was started.
        tinyDB.putInt("2_chatcount", 6);
        tinyDB.putInt("2treadmsg", 3);
        ChoiceStoryChatActivity reader = openStory(openList(openCategories(), 0), 2, ChoiceStoryChatActivity.class);
        View tap = reader.findViewById(R.id.tapToContinue);
        LinearLayout choices = reader.findViewById(R.id.choiceContainer);
        tap.performClick();
        tap.performClick();
        // After two taps the story reaches a branch point: the choices are shown and the tap area
        // is hidden, so the reader can only pick.
        assertEquals(View.VISIBLE, choices.getVisibility());
        assertEquals(View.GONE, tap.getVisibility());
        assertEquals(List.of("Tell Mia to open the door", "Tell Mia to call the police"), texts(choices));

        // Picks the second choice, the police branch, and the later assertions prove that this
        // branch's messages follow.
        choices.getChildAt(1).performClick();
        tap.performClick();
        tap.performClick();
        settle();
        RecyclerView chat = reader.findViewById(R.id.chatRecycler);
        assertEquals(6, chat.getAdapter().getItemCount());
        List<String> shown = texts(chat, R.id.chatText); // the rows on screen, scrolled to the last one
        assertEquals(List.of("Do not open it. Call the police.", "The police came. It was only the wind and an open gate.",
                "Good night, Mia."), shown.subList(shown.size() - 3, shown.size()));
        assertEquals("The End", ((TextView) tap).getText().toString());
        // Read index 5 of 6 messages is the last index, which matches the "The End" label.
        assertEquals(5, tinyDB.getInt("3treadmsg"));
        assertEquals(6, tinyDB.getInt("3_chatcount"));
    }

    @Test
    public void choiceStoriesStayLockedUntilAStoryIsRead() {
        StoryListActivity list = openList(openCategories(), 0);
        // Drains the intents started so far, such as the first-run sign-in, so lastStarted
        // afterwards sees only what the row click started; here it sees nothing.
        started(list);
        clickRow(list, 2);
        assertEquals("Locked", ShadowToast.getTextOfLatestToast());
        Dialog lockDialog = ShadowDialog.getLatestDialog();
        assertTrue(lockDialog.isShowing());
        assertEquals(app.getString(R.string.locked_story_en), ((TextView) lockDialog.findViewById(R.id.dialogtext)).getText().toString());
        assertNull(lastStarted(list));

        // Reading two more messages of the first story and then finishing it is enough to unlock
        // row 2, and the final openStory asserts that the choice reader opens.
        readTwoMore(openStory(list, 0, StoryChatActivity.class));
        openStory(openList(openCategories(), 0), 2, ChoiceStoryChatActivity.class);
    }

    @Test
    public void languageButtonsReopenCategoriesInThatLanguage() {
        // Each row holds the language button, the code stored in MyPref, the first category name,
        // the first story title and the label the list shows on the Portuguese button.
        Object[][] steps = {
                {R.id.language_spanish, "es", "Misterio", "La llamada nocturna", "Portugués"},
                {R.id.language_romanian, "ro", "Mister", "Apelul de noapte", "Portugheză"},
                {R.id.language_portuguese, "po", "Mistério", "A ligação da noite", "Português"},
                {R.id.language_hindi, "hi", "रहस्य", "रात का फ़ोन", "पुर्तगाली"},
                {R.id.language_english, "en", "Mystery", "The Night Call", "Portuguese"}};
        // Each step switches from the list opened in the previous step, so the languages chain
        // from one to the next and end back in English.
        StoryListActivity list = openList(openCategories(), 0);
        for (Object[] step : steps) {
            StoriesCategoryGridviewActivity categories = switchLanguage(list, (int) step[0]);
            assertEquals(step[1], app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("selectedLanguage", null));
            assertEquals(step[2], texts(categories.findViewById(R.id.storiesGrid), R.id.categoryName).get(0));
            list = openList(categories, 0);
            assertEquals(step[3], texts(list.findViewById(R.id.storiesRecycleView), R.id.storyTitle).get(0));
            assertEquals(step[4], ((TextView) list.findViewById(R.id.language_portuguese)).getText().toString());
        }
    }

    @Test
    public void aboutAndShareUseTheChosenLanguage() {
        // Switches to Spanish first, so both the about text and the share text must come out in
        // Spanish.
        StoryListActivity list = openList(switchLanguage(openList(openCategories(), 0), R.id.language_spanish), 0);
        list.findViewById(R.id.about).performClick();
        Intent about = lastStarted(list);
        assertEquals(story_about.class.getName(), about.getComponent().getClassName());
        // Starts the about screen from the captured intent so its text can be read.
        story_about aboutScreen = start(story_about.class, about).get();
        assertTrue(((TextView) aboutScreen.findViewById(R.id.about_details)).getText().toString().startsWith("Chat Stories cuenta"));

        list.findViewById(R.id.shareStories).performClick();
        Intent chooser = lastStarted(list);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser intent carries the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Lee historias de chat"));
    }

    @Test
    public void firstRunStepsHappenOnce() {
        StoriesCategoryGridviewActivity categories = openCategories();
        // On the first open the app shows a consent AlertDialog before anything else.
        android.app.AlertDialog consent = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Picks the item at index 1 of the consent list; afterwards both the done flag and the
        // consent flag are true.
        shadowOf(consent).clickOnItem(1); // Non-personalized
        assertTrue(app.getSharedPreferences("consent", 0).getBoolean("done", false));
        assertTrue(app.getSharedPreferences("consent", 0).getBoolean("consent", false));
        // The first open fills the stories table with 20 rows.
        assertEquals(20, storiesInDatabase());

        StoryListActivity list = openList(categories, 0);
        assertEquals(1, hintDialogs());
        assertEquals(1, signInPrompts(list));

        // Records how many dialogs have been shown, so that only the dialogs from the second open
        // are checked, and none of them may be a consent AlertDialog.
        int dialogsBefore = ShadowDialog.getShownDialogs().size();
        StoriesCategoryGridviewActivity second = openCategories();
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(dialogsBefore, ShadowDialog.getShownDialogs().size())) {
            assertFalse(dialog instanceof android.app.AlertDialog);
        }
        // Still 20 rows, so the second open inserted no duplicates.
        assertEquals(20, storiesInDatabase());
        StoryListActivity secondList = openList(second, 0);
        // hintDialogs counts every dialog shown during the test, so a count of 1 here means the
        // second list showed no new hint.
        assertEquals(1, hintDialogs());
        assertEquals(0, signInPrompts(secondList));
    }

    @Test
    public void diamondRewardAndLeaderboard() {
        StoryListActivity list = openList(openCategories(), 0);
        // Keeps the first-run Play Games sign-in intent so that it can be answered below; get()
        // throws if the list started no such intent.
        Intent signIn = started(list).stream().filter(i -> "com.google.android.gms.auth.SIGN_IN".equals(i.getAction())).findFirst().get();
        list.findViewById(R.id.diamond).performClick();
        settle();
        // The not-logged-in message is looked for in the list window's view tree, not as a toast.
        assertEquals("You need to be logged in.", findText(list.getWindow().getDecorView(), "You need"));
        list.findViewById(R.id.leaderboard).performClick();
        settle();
        assertEquals("You are not logged in with google play account. Do you want to login?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // The first-run Play Games prompt is answered with an account.
        shadowOf(list).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("email", "reader@example.com").putExtra("displayName", "Reader"));
        // Once the sign-in result has arrived, the leaderboard button starts an intent that
        // carries the board id instead of showing the login dialog.
        list.findViewById(R.id.leaderboard).performClick();
        settle();
        Intent board = lastStarted(list);
        assertEquals(app.getString(R.string.leaderboard_stories_read), board.getStringExtra("leaderboardId"));

        // Builds a signed-in, email-verified Firebase user and a Users document holding 0
        // diamonds, so the diamond button has an account to reward; each settle lets the queued
        // callbacks run.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword("reader@example.com", "secret1");
        settle();
        auth.getCurrentUser().sendEmailVerification();
        settle();
        assertTrue(auth.openVerificationLink("reader@example.com"));
        String uid = auth.getCurrentUser().getUid();
        FirebaseFirestore.getInstance().collection("Users").document(uid).set(Collections.singletonMap("diamond", 0));
        settle();

        list.findViewById(R.id.diamond).performClick();
        settle();
        // Confirms the reward in the dialog the diamond button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYesDialogLogout).performClick();
        settle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("diamonds", 0));
        assertEquals("1", ((TextView) list.findViewById(R.id.badge)).getText().toString());
        assertEquals("You have been rewarded one diamond.", ShadowToast.getTextOfLatestToast());
        // A one-element array lets the success listener hand the snapshot out of the lambda.
        DocumentSnapshot[] user = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().collection("Users").document(uid).get().addOnSuccessListener(s -> user[0] = s);
        settle();
        // The Firestore count went from 0 to 1, matching the local preference and the badge.
        assertEquals(1, user[0].toObject(User.class).getDiamond());
    }

    // ---- helpers ----

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before any lookups.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Tracked here so that tearDown closes it, including activities that were started only as
        // a side step.
        controllers.add(controller);
        settle();
        return controller;
    }

    private StoriesCategoryGridviewActivity openCategories() {
        // A null intent gives the activity the default launch intent, as on a cold start.
        return start(StoriesCategoryGridviewActivity.class, null).get();
    }

    /**
     * Returns the controller rather than the activity so that callers can drive the list's
     * lifecycle.
     */
    private ActivityController<StoryListActivity> listController(StoriesCategoryGridviewActivity categories, int row) {
        tapRow(categories.findViewById(R.id.storiesGrid), row);
        Intent intent = lastStarted(categories);
        assertEquals(StoryListActivity.class.getName(), intent.getComponent().getClassName());
        return start(StoryListActivity.class, intent);
    }

    private StoryListActivity openList(StoriesCategoryGridviewActivity categories, int row) {
        return listController(categories, row).get();
    }

    /**
     * Clicks a list row, checks that the started intent targets the expected reader class, and
     * starts that reader from the same intent.
     */
    private <T extends Activity> T openStory(StoryListActivity list, int row, Class<T> reader) {
        clickRow(list, row);
        Intent intent = lastStarted(list);
        // Fails with a readable message when the click started nothing, for example on a locked
        // row.
        assertNotNull("no story opened", intent);
        assertEquals(reader.getName(), intent.getComponent().getClassName());
        return start(reader, intent).get();
    }

    /**
     * Opens the language panel and presses a language button; that must finish the list and start
     * a new category screen, which is then built from the captured intent.
     */
    private StoriesCategoryGridviewActivity switchLanguage(StoryListActivity list, int button) {
        list.findViewById(R.id.chose_language).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.languageView).getVisibility());
        list.findViewById(button).performClick();
        assertTrue(list.isFinishing());
        Intent intent = lastStarted(list);
        assertEquals(StoriesCategoryGridviewActivity.class.getName(), intent.getComponent().getClassName());
        return start(StoriesCategoryGridviewActivity.class, intent).get();
    }

    /**
     * Adds two messages to an open story, then finishes the reader and settles so that the
     * progress is stored.
     */
    private void readTwoMore(StoryChatActivity reader) {
        reader.findViewById(R.id.tapToContinue).performClick();
        reader.findViewById(R.id.tapToContinue).performClick();
        reader.finish();
        settle();
    }

    private void clickRow(StoryListActivity list, int row) {
        RecyclerView rows = list.findViewById(R.id.storiesRecycleView);
        // Uses performClick on the row view, unlike tapRow, which the category grid needs.
        rows.getChildAt(row).performClick();
        settle();
    }

    /** A tap as the finger does it, seen by the screen's RecyclerTouchListener. */
    private void tapRow(RecyclerView rows, int row) {
        // getChildAt indexes only attached children, so the row must be on screen.
        View child = rows.getChildAt(row);
        // Aims at the centre of the row, in the RecyclerView's own coordinates.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and then UP 20 ms later at the same point make a short tap, not a drag or a long
        // press.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The activities started since the last call, oldest first (the shadow hands them out newest first). */
    private static List<Intent> started(Activity activity) {
        List<Intent> result = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so a call drains the queue;
        // inserting at index 0 turns newest-first into oldest-first.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            result.add(0, next);
        }
        return result;
    }

    private static Intent lastStarted(Activity activity) {
        List<Intent> all = started(activity);
        // Gives null when nothing has been started since the last drain.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static long signInPrompts(Activity activity) {
        // Drains the started intents as well, so a later lastStarted sees only newer intents.
        return started(activity).stream().filter(i -> "com.google.android.gms.auth.SIGN_IN".equals(i.getAction())).count();
    }

    private static List<String> texts(RecyclerView rows, int id) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each laid-out row must contain a TextView with this id, or the cast or the lookup
            // fails.
            result.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return result;
    }

    private static List<String> texts(ViewGroup group) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child must be a TextView, as each choice button in choiceContainer is.
            result.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return result;
    }

    /**
     * Searches depth-first in child order and returns the first text that starts with prefix, or
     * null when none does.
     */
    private static String findText(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = findText(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int hintDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog counts as a hint when any TextView in its window starts with the hint's
            // opening words.
            if (findText(dialog.getWindow().getDecorView(), "Tap the language icon") != null) {
                count++;
            }
        }
        return count;
    }

    private static int storiesInDatabase() {
        // try-with-resources closes the cursor, and finally closes the helper so that the next
        // open starts from a closed database.
        try (Cursor cursor = StaticData.dbHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM stories", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            StaticData.dbHelper.close();
        }
    }

    private static void settle() {
        // idleFor moves the paused main looper's clock ahead 100 ms and runs all the tasks that
        // fall due, including AsyncTask results; anything posted further ahead stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
