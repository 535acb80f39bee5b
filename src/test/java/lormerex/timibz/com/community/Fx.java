package lormerex.timibz.com.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lormerex.timibz.com.R;
import lormerex.timibz.com.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the community tests: service data, sign-in, screens and what they show. */
final class Fx {

    static final List<ActivityController<?>> OPEN = new ArrayList<>();

    static void idle() {
        TestSupport.idle();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Writes a document as the service holds it ("Col/id/Sub/id"). */
    static void put(String path, Object... kv) {
        FirebaseFirestore.getInstance().document(path).set(map(kv));
        idle();
    }

    static Map<String, Object> story(String id, String title, String owner, String author, int up, String category,
                                     String language, long date, String status) {
        return map("storyId", id, "storyTitle", title, "storyDes", "About " + title, "storyCover", "", "language", language,
                "category", category, "userId", owner, "authorName", author, "upvotes", up, "downvotes", 0, "comments", 0,
                "status", status, "rejectedMessage", "", "userProfileImage", "", "reviewFor", "new_story", "storyDate", new Date(date));
    }

    static void putStory(String id, String title, String owner, int up, String status) {
        FirebaseFirestore.getInstance().collection("Stories").document(id)
                .set(story(id, title, owner, "Writer", up, "Comedy", "English", up * 1000L, status));
        idle();
    }

    static DocumentSnapshot doc(String path) {
        Task<DocumentSnapshot> t = FirebaseFirestore.getInstance().document(path).get();
        idle();
        return t.getResult();
    }

    static List<DocumentSnapshot> docs(String collectionPath) {
        Task<QuerySnapshot> t = FirebaseFirestore.getInstance().collection(collectionPath).get();
        idle();
        return t.getResult().getDocuments();
    }

    /** Signs a verified (Google) user in, with the Users document and the preferences the login writes. */
    static String signIn(String name, int diamonds, int invites, boolean admin, boolean trusted) {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                "standin://google.com?uid=" + name + "&email=" + name + "@mail.com&name=" + name, null));
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        prefs().edit().putInt("diamonds", diamonds).putInt("total_invites", invites).putBoolean("user_type", admin)
                .putString("profile_name", name).putString("user_name", "@" + name).putString("sign_up_type", "google")
                .putString("profile_image", "").putString("profile_image_thumbnail", "").commit();
        put("Users/" + uid, "userId", uid, "name", name, "userName", "@" + name, "diamond", diamonds, "totalInvites", invites,
                "type", admin ? "admin" : "user", "trusted", trusted, "signUpType", "google");
        return uid;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent == null ? null : relay(intent)).setup();
        OPEN.add(c);
        idle();
        return c.get();
    }

    static void closeAll() {
        for (ActivityController<?> c : OPEN) c.close();
        OPEN.clear();
    }

    /** The intent as the system hands it to the started screen: through a Parcel. */
    static Intent relay(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        copy.setExtrasClassLoader(Fx.class.getClassLoader());
        return copy;
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static String nextName(Activity a) {
        Intent i = next(a);
        return i == null ? null : i.getComponent().getShortClassName();
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static String snack(Activity a) {
        TextView t = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The shown dialog holding this text, or null. */
    static Dialog shown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            ArrayList<View> found = new ArrayList<>();
            d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return d;
        }
        return null;
    }

    static void pick(int position) {
        ListView list = dialog().findViewById(R.id.listViewDialogFilter);
        list.performItemClick(null, position, position);
        idle();
    }

    static void type(Dialog d, String text) {
        ((TextView) d.findViewById(R.id.editTextAddAuthorDialog)).setText(text);
    }

    /** The row view at the position, after scrolling the list to it. */
    static View row(Activity a, int listId, int position) {
        RecyclerView rv = a.findViewById(listId);
        rv.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        if (h == null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
            rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            h = rv.findViewHolderForAdapterPosition(position);
        }
        return h.itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int count(Activity a, int listId) {
        return ((RecyclerView) a.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Taps the item of the popup menu shown last (the app's PopupMenu list). */
    static List<String> popup(String choose) {
        idle();
        ArrayList<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        ListView lv = findList(roots.get(roots.size() - 1));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) titles.add(lv.getAdapter().getItem(i).toString());
        int at = titles.indexOf(choose);
        if (at >= 0) {
            lv.performItemClick(lv.getChildAt(at), at, at);
            idle();
        }
        return titles;
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
