/*
 * Static helpers the accounts tests call to create a signed-in Firebase user, write and read
 * Firestore documents by path, drive activities and views, and read back what the screen shows.
 * Helpers that touch Firestore or a view idle the main looper afterwards, since task results,
 * listeners and dialogs run there, so a caller can assert straight after a call. Fixture documents
 * are written as raw maps whose keys are the stored field names the model classes read back.
 */
package lormerex.timibz.com.accounts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.*;

import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import lormerex.timibz.com.Models.User;
import lormerex.timibz.com.TestSupport;

/** Shared steps of the accounts tests. */
final class AccountsHelp {

    /**
     * Counts addresses made in this JVM; together with the nanoTime part it keeps each address
     * different from all earlier ones.
     */
    private static int counter;

    static String newEmail() {
        return "person" + (++counter) + "." + System.nanoTime() + "@mail.example";
    }

    /**
     * Creating the account also signs it in; idle() lets the create task finish, since
     * getCurrentUser would otherwise still be null and getUid would throw.
     */
    static String account(String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret123");
        TestSupport.idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Arguments alternate field name and value, so put("Users/u1", "name", "Ann") stores {name:
     * Ann}; an odd count throws on the last name.
     */
    static void put(String path, Object... fieldsAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < fieldsAndValues.length; i += 2) map.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        set(path, map);
    }

    /**
     * set replaces the whole document, so any field not given is dropped.
     */
    static void set(String path, Object model) {
        FirebaseFirestore.getInstance().document(path).set(model);
        TestSupport.idle();
    }

    /**
     * The keys must match the User model's fields, since userDoc reads these values back through
     * toObject.
     */
    static void user(String uid, String name, String userName, int diamonds, int invites) {
        put("Users/" + uid, "userId", uid, "name", name, "userName", userName, "diamond", diamonds, "type", "user", "totalInvites", invites);
    }

    /** Ann signed in: her Users document and the preferences her login wrote. */
    static String signedInAnn() {
        String uid = account(newEmail());
        user(uid, "Ann Lee", "@annlee1234", 3, 0);
        // clear() drops keys left by an earlier test before the three values a login stores are
        // written.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear()
                .putString("profile_name", "Ann Lee").putString("user_name", "@annlee1234").putInt("diamonds", 3).apply();
        return uid;
    }

    static void story(String id, String userId, String status, String title, int upvotes, int downvotes) {
        put("Stories/" + id, "storyId", id, "userId", userId, "status", status, "storyTitle", title, "storyDes", "About",
                "storyCover", "https://img.example/c.jpg", "language", "English", "category", "Horror",
                "upvotes", upvotes, "downvotes", downvotes);
    }

    static DocumentSnapshot doc(String path) {
        return result(FirebaseFirestore.getInstance().document(path).get());
    }

    /**
     * Idles first so a task completed through the main looper is done; getResult throws if the
     * task is still pending or failed.
     */
    static <T> T result(Task<T> task) {
        TestSupport.idle();
        return task.getResult();
    }

    static <T> T doc(String path, Class<T> type) {
        return doc(path).toObject(type);
    }

    static User userDoc(String uid) {
        return doc("Users/" + uid, User.class);
    }

    /**
     * setup() runs the activity through create, start, resume and visible; the idle then delivers
     * the first Firestore results to the screen.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        TestSupport.idle();
        return controller;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /**
     * Idling after the click lets the listener's posted work and any Firestore callbacks finish
     * before the caller asserts.
     */
    static void click(View view) {
        view.performClick();
        TestSupport.idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void answerDialog(int button) {
        click(ShadowDialog.getLatestDialog().findViewById(button));
    }

    /**
     * Joins the text of each TextView in depth-first order, one per line; a view that is not
     * VISIBLE hides its whole subtree, but a view outside the screen still counts.
     */
    static String texts(View root) {
        if (root.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder(root instanceof TextView ? ((TextView) root).getText() + "\n" : "");
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out.toString();
    }

    /** Runs the looper's clock until the text shows, at most as a snackbar replacing another takes (250 ms out, 250 in). */
    static void assertShows(Object screen, String text) {
        // screen is either an Activity, whose whole window is searched, or a single view such as a
        // list row.
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        TestSupport.idle();
        // Steps the looper clock 50 ms at a time and stops as soon as the text appears, so it
        // takes at most ten steps.
        for (int waited = 0; waited < 2 * 250 && !texts(root).contains(text); waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        String shown = texts(root);
        if (!shown.contains(text)) throw new AssertionError("'" + text + "' not in:\n" + shown);
        // Closing the snackbar keeps it from holding back a message that a later assertShows waits
        // for.
        TestSupport.dismissSnackbar(root);
    }

    static View row(RecyclerView list, int position) {
        TestSupport.idle();
        // Forcing a 1080x4000 layout makes the list bind its rows; without a layout pass
        // findViewByPosition would find no row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        TestSupport.idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Sleeps in real time, for code that measures time with the system clock rather than the
     * looper's; an interrupt fails the test.
     */
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Takes the next started intent off the activity's queue, so each call returns a later start,
     * or null once the queue is empty.
     */
    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String startedClass(Intent intent) {
        // Keeps the text after the last dot, so ".Profile.ProfileActivity" gives ProfileActivity;
        // a null intent gives null.
        return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }
}
