package lormerex.timibz.com.accounts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import lormerex.timibz.com.Models.User;
import lormerex.timibz.com.TestSupport;

/** Shared steps of the accounts tests: seeding and reading Firestore, accounts, clicks and screen text. */
final class AccountsHelp {

    private static final AtomicInteger counter = new AtomicInteger();

    private AccountsHelp() {
    }

    static String newEmail() {
        return "person" + counter.incrementAndGet() + "." + System.nanoTime() + "@mail.example";
    }

    /** Makes an email account (signed in afterwards) and returns its uid. */
    static String account(String email) {
        Task<?> task = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret123");
        TestSupport.idle();
        if (!task.isSuccessful()) throw new AssertionError(task.getException());
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Writes a document from field/value pairs. */
    static void put(String path, Object... fieldsAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < fieldsAndValues.length; i += 2) map.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        FirebaseFirestore.getInstance().document(path).set(map);
        TestSupport.idle();
    }

    static void set(String path, Object model) {
        FirebaseFirestore.getInstance().document(path).set(model);
        TestSupport.idle();
    }

    /** A story document as AddStory/AddEpisode write it. */
    static void story(String id, String userId, String status, String title, int upvotes, int downvotes) {
        put("Stories/" + id, "storyId", id, "userId", userId, "status", status, "storyTitle", title, "storyDes", "About " + title,
                "storyCover", "https://img.example/" + id + ".jpg", "language", "English", "category", "Horror",
                "upvotes", upvotes, "downvotes", downvotes, "authorName", "Author", "rejectedMessage", "");
    }

    /** A Users document as the sign-up screens write it. */
    static void user(String uid, String name, String userName, int diamonds, int totalInvites) {
        put("Users/" + uid, "userId", uid, "name", name, "userName", userName, "diamond", diamonds, "type", "user",
                "readers", 0, "readings", 0, "stories", 0, "website", "", "businessEmail", "", "totalInvites", totalInvites,
                "profileImage", "", "email", uid + "@mail.example", "signUpType", "email", "referBy", "");
    }

    /** The preferences saveUserDataToPref writes at login, for the signed-in user. */
    static void loginPrefs(String name, String userName, int diamonds, int totalInvites) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("profile_name", name).putString("user_name", userName).putString("profile_image", "")
                .putInt("diamonds", diamonds).putInt("total_invites", totalInvites).putBoolean("user_type", false)
                .putString("website", "").putString("business_email", "").putString("sign_up_type", "email").apply();
    }

    static DocumentSnapshot doc(String path) {
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().document(path).get();
        TestSupport.idle();
        return task.getResult();
    }

    static QuerySnapshot query(String collection, String field, Object value) {
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection(collection).whereEqualTo(field, value).get();
        TestSupport.idle();
        return task.getResult();
    }

    static User userDoc(String uid) {
        return doc("Users/" + uid).toObject(User.class);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    /** Every text shown under root (snackbars included), one per line. */
    static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    static String texts(Activity activity) {
        TestSupport.idle();
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Lays the list out and returns the row at position. */
    static View row(RecyclerView recyclerView, int position) {
        TestSupport.idle();
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 4000);
        return recyclerView.getLayoutManager().findViewByPosition(position);
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String startedClass(Intent intent) {
        return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }
}
