/*
 * Shared steps for the community tests: each test begins with TestSupport reset and hints turned
 * off, and every screen started through start is closed after it. Writes and reads go through
 * FirebaseFirestore and call idle before using the task, so results are complete when read.
 * Screens get their intents through a Parcel round trip, and the helpers tap views, dialogs, list
 * rows and popup menus, idling after each tap so the next step sees the settled screen.
 */
package lormerex.timibz.com.community;

import static lormerex.timibz.com.R.id.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import java.util.*;
import lormerex.timibz.com.CommunityStories.CommunityStoriesChatActivity;
import lormerex.timibz.com.R;
import lormerex.timibz.com.TestSupport;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the community tests. */
abstract class Fx {

    /**
     * Controllers started by start, in order; closeScreens closes and forgets them, and a test may
     * call it midway to rebuild screens with a new sign-in.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();

    @Before
    public void setUpServices() {
        TestSupport.reset();
        // Hints are off by default so first-run dialogs don't become the latest dialog that the
        // helpers act on.
        prefs().edit().putBoolean("is_show_hint", false).commit();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : open) c.close();
        open.clear();
    }

    static void idle() {
        TestSupport.idle();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a map from alternating keys and values, e.g. map("a", 1, "b", 2) gives {a=1, b=2}; an
     * odd count throws ArrayIndexOutOfBoundsException, a key that isn't a String throws
     * ClassCastException, and a repeated key keeps its last value.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Writes a document ("Col/id/Sub/id") as the service holds it. */
    static void put(String path, Object... kv) {
        // set replaces the whole document with these fields; idle lets the write land before the
        // test goes on.
        FirebaseFirestore.getInstance().document(path).set(map(kv));
        idle();
    }

    static void putStory(String id, String title, String owner, String author, int up, String category, String language,
                         long date, String status) {
        put("Stories/" + id, "storyId", id, "storyTitle", title, "storyDes", "About " + title, "language", language,
                "category", category, "userId", owner, "authorName", author, "upvotes", up, "downvotes", 0, "comments", 0,
                "status", status, "storyDate", new Date(date));
    }

    static void putStory(String id, String title, String owner, int up, String status) {
        // Fills the rest with Writer, Comedy and English, and uses up*1000 as the date, so up 5
        // gives date 5000 and more upvotes also means a later date.
        putStory(id, title, owner, "Writer", up, "Comedy", "English", up * 1000L, status);
    }

    static DocumentSnapshot doc(String path) {
        Task<DocumentSnapshot> t = FirebaseFirestore.getInstance().document(path).get();
        idle();
        // getResult is read only after idle; a task still running would make it throw
        // IllegalStateException.
        return t.getResult();
    }

    static <T> T doc(String path, Class<T> type) {
        // toObject maps the fields onto the type and gives null when the document doesn't exist.
        return doc(path).toObject(type);
    }

    static List<DocumentSnapshot> docs(String collectionPath) {
        Task<QuerySnapshot> t = FirebaseFirestore.getInstance().collection(collectionPath).get();
        idle();
        return t.getResult().getDocuments();
    }

    /** Signs a verified user in, with the Users document and the preferences the login writes. */
    static String signIn(String name, int diamonds, int invites, boolean admin, boolean trusted) {
        // The id token embeds name as its uid, email and name fields; the uid returned is read
        // from the current user afterwards rather than assumed.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                "standin://google.com?uid=" + name + "&email=" + name + "@mail.com&name=" + name, null));
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The preferences mirror what login writes: diamond and invite counts, user_type true for
        // an admin, and google as the sign-up type.
        prefs().edit().putInt("diamonds", diamonds).putInt("total_invites", invites).putBoolean("user_type", admin)
                .putString("profile_name", name).putString("user_name", "@" + name).putString("sign_up_type", "google").commit();
        // The Users document carries the same counts as the preferences, so a screen reading
        // either source sees the same user.
        put("Users/" + uid, "userId", uid, "name", name, "userName", "@" + name, "diamond", diamonds, "totalInvites", invites,
                "type", admin ? "admin" : "user", "trusted", trusted, "signUpType", "google");
        return uid;
    }

    /** Starts a screen with the intent passed through a Parcel, as the system does. */
    <T extends Activity> T start(Class<T> type, Intent intent) {
        Intent copy = null;
        if (intent != null) {
            // Writing the intent into a Parcel and reading it back forces every extra, such as a
            // CommunityStory, to be rebuilt from its parcelled form; setDataPosition(0) rewinds
            // before reading.
            Parcel p = Parcel.obtain();
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            copy = Intent.CREATOR.createFromParcel(p);
            // Gives the copy a class loader that can rebuild the app's Parcelable extras when they
            // are read.
            copy.setExtrasClassLoader(Fx.class.getClassLoader());
        }
        // setup takes the screen through create, start, post-create, resume and visible; the
        // controller is kept so closeScreens can close it.
        ActivityController<T> c = Robolectric.buildActivity(type, copy).setup();
        open.add(c);
        idle();
        return c.get();
    }

    <T extends Activity> T fromFeed(Class<T> type, int rowViewId) {
        // Starts a fresh feed, taps a view in its first row and starts whatever screen that tap
        // launched.
        CommunityStoriesChatActivity feed = start(CommunityStoriesChatActivity.class, null);
        clickRow(feed, storiesRecycleView, 0, rowViewId);
        return start(type, next(feed));
    }

    static Intent next(Activity a) {
        // Takes the next started intent off the queue, so each call returns a different one, and
        // null when nothing more was started.
        return shadowOf(a).getNextStartedActivity();
    }

    static String nextName(Activity a) {
        return next(a).getComponent().getShortClassName();
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static String snack(Activity a) {
        // The snackbar is read and then dismissed, so a later call cannot read the old text again.
        String shown = text(a, com.google.android.material.R.id.snackbar_text);
        TestSupport.dismissSnackbar(a.getWindow().getDecorView());
        return shown;
    }

    static String toast() {
        // Text of the most recent toast in the test, which may be one shown by an earlier step.
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        // Most recently created dialog; after it closes it is still returned, which is how tests
        // check isShowing is false.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Taps the row at position in the latest dialog's filter list, using position as the id too,
     * with no row view passed.
     */
    static void pick(int position) {
        ((ListView) dialog().findViewById(listViewDialogFilter)).performItemClick(null, position, position);
        idle();
    }

    /**
     * The same text field serves search, line edits and speaker names, so any dialog holding it
     * can be typed into.
     */
    static void type(Dialog d, String text) {
        ((TextView) d.findViewById(editTextAddAuthorDialog)).setText(text);
    }

    static void yes() {
        // Taps yes on whichever dialog is latest, so it must be the dialog the step expects.
        click(dialog().findViewById(buttonYesDialogLogout));
    }

    static void setText(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void send(Activity editor, String line) {
        setText(editor, editTextAddEpisode, line);
        click(editor, imageViewSend);
    }

    static View row(Activity a, int listId, int position) {
        RecyclerView rv = a.findViewById(listId);
        // Scrolls first so the holder at position is bound; without that the lookup can return
        // null and itemView throws.
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static void clickRow(Activity a, int listId, int position, int viewId) {
        click(row(a, listId, position).findViewById(viewId));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String rowText(Activity a, int listId, int position, int id) {
        return text(row(a, listId, position), id);
    }

    static int count(Activity a, int listId) {
        // The adapter's count, which includes rows not laid out on screen.
        return ((RecyclerView) a.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Titles of the last shown popup menu; taps the one named choose, else closes the menu. */
    static List<String> popup(String choose) {
        idle();
        // The last window root is taken as the newest popup; its first ListView, if any, holds the
        // menu items.
        ArrayList<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        View root = roots.get(roots.size() - 1);
        ListView lv = findList(root);
        List<String> titles = new ArrayList<>();
        // Titles are each adapter item's toString; with no ListView the list stays empty and
        // nothing is tapped.
        for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++) titles.add(lv.getAdapter().getItem(i).toString());
        int at = titles.indexOf(choose);
        if (at >= 0) {
            // Uses the child at the same index, which matches only while every item of the menu is
            // laid out.
            lv.performItemClick(lv.getChildAt(at), at, at);
        } else if (lv != null) {
            // No item by that name: a back key press closes the menu instead.
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        idle();
        return titles;
    }

    private static ListView findList(View v) {
        // Depth-first search that returns the first ListView found, or null when the tree holds
        // none.
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
