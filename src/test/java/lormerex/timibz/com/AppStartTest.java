/*
 * Robolectric test that writes two approved stories to Firestore, starts the community screen
 * through setup() and idles the main looper so the query results reach the list. It then walks the
 * visible views depth-first, prints their texts and those of any dialog still showing, and checks
 * that the first story's title is among them. Last, it draws the window into a PNG under target,
 * so the start screen can be looked at after a run.
 */
package lormerex.timibz.com;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import lormerex.timibz.com.CommunityStories.CommunityStoriesChatActivity;
import lormerex.timibz.com.Models.community.CommunityStory;

/** Starts the app as the launcher does, prints the texts on the screen and writes target/start-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** The service's side: two approved community stories, as the app's writers store them. */
    @Before
    public void setUp() {
        // reset clears the store, the sign-in and the snackbar queue left by earlier tests, so it
        // has to run before the writes below or it would wipe them.
        TestSupport.reset();
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // Each document is keyed by the same id that the model gets as its first argument, so a
        // path and its story id always agree.
        firestore.collection("Stories").document("welcome1").set(new CommunityStory("welcome1", "The Last Train",
                "Two strangers share the night's last ride.", "", "English", "Thriller", 12, "u1", "Mara", 1, 3,
                "approved", "", "", "new_story", 0));
        firestore.collection("Stories").document("welcome2").set(new CommunityStory("welcome2", "Letters to June",
                "A love story told in text messages.", "", "English", "Romance", 7, "u2", "Tom", 0, 1,
                "approved", "", "", "new_story", 0));
    }

    @Test
    public void launcherShowsTheCommunityScreen() throws Exception {
        try (ActivityController<CommunityStoriesChatActivity> controller =
                     Robolectric.buildActivity(CommunityStoriesChatActivity.class).setup()) {
            // setup() returns once the activity is resumed, but Firestore results are posted to
            // the main looper, so without idle() the list would still be empty here.
            TestSupport.idle();
            View root = controller.get().getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            System.out.println("== screen: " + controller.get().getClass().getSimpleName() + " ==");
            for (String text : texts) System.out.println("  " + text);
            // The list can hold dialogs that were closed since they were shown, so only those
            // still showing are printed.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!dialog.isShowing()) continue;
                List<String> dialogTexts = new ArrayList<>();
                collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
                System.out.println("== dialog on top ==");
                for (String text : dialogTexts) System.out.println("  " + text);
            }
            // The assertion comes after the printing, so a failing run still shows what the screen
            // did contain.
            assertTrue(texts.contains("The Last Train"));

            // Before a layout pass the root can measure 0x0, and Bitmap.createBitmap throws on a
            // zero side, so each side is at least 1 px.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // mkdirs returns false when target already exists; the result is ignored, and
            // FileOutputStream throws if the folder is still missing.
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/start-screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
        }
    }

    private static void collectTexts(View view, List<String> out) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        } else if (view.getContentDescription() != null) {
            out.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }
}
