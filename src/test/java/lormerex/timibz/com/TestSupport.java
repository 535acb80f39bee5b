package lormerex.timibz.com;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.reflect.Field;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What every test starts from: empty services, nobody signed in, sounds that play. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void reset() {
        FirebaseFirestore.getInstance().clearPersistence();
        refuse(path -> false);
        FirebaseAuth.getInstance().signOut();
        GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        forgetSnackbars();
        idle();
    }

    /** From now on the Firestore stand-in fails each read and write of a path that the rule picks, as when offline. */
    public static void refuse(Predicate<String> paths) {
        try {
            Field refused = FirebaseFirestore.class.getDeclaredField("refused");
            refused.setAccessible(true);
            refused.set(FirebaseFirestore.getInstance(), paths);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Material's snackbar queue outlives a test: a bar left showing by the last test would hold back the next one. */
    private static void forgetSnackbars() {
        try {
            Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                    .getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the bar's "Ok", letting it slide away: a bar queued behind it is held only weakly and a GC would drop it. */
    public static void dismissSnackbar(View root) {
        View ok = root.findViewById(com.google.android.material.R.id.snackbar_action);
        if (ok != null) {
            ok.performClick();
            idle();
        }
    }

    /** Runs what the app posted to the main thread: Task results, snapshot listeners, dialogs. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
