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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import lormerex.timibz.com.CommunityStories.CommunityStoriesChatActivity;

/** Starts the app as the launcher does, prints the texts on the screen and writes target/start-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void launcherShowsTheCommunityScreen() throws Exception {
        try (ActivityController<CommunityStoriesChatActivity> controller =
                     Robolectric.buildActivity(CommunityStoriesChatActivity.class).setup()) {
            TestSupport.idle();
            View root = controller.get().getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            System.out.println("== screen: " + controller.get().getClass().getSimpleName() + " ==");
            for (String text : texts) System.out.println("  " + text);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                List<String> dialogTexts = new ArrayList<>();
                collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
                System.out.println("== dialog on top ==");
                for (String text : dialogTexts) System.out.println("  " + text);
            }
            assertTrue(root.findViewById(R.id.storiesRecycleView).isShown());

            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/start-screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
        }
    }

    private static void collectTexts(View view, List<String> out) {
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
