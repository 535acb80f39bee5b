package lormerex.timibz.com.community;

import static lormerex.timibz.com.community.Fx.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;

import lormerex.timibz.com.CommunityStories.CommunityStoriesChatActivity;
import lormerex.timibz.com.R;
import lormerex.timibz.com.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the community screen pages the approved stories and filters them. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        prefs().edit().putBoolean("is_show_hint", false).commit();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    private String first(CommunityStoriesChatActivity a) {
        return text(row(a, R.id.storiesRecycleView, 0), R.id.storyTitle);
    }

    @Test
    public void listsApprovedStoriesSevenAtATimeAndFilters() {
        for (int n = 1; n <= 9; n++) {
            FirebaseFirestore.getInstance().collection("Stories").document("s" + n).set(story("s" + n, "Title " + n, "u" + n,
                    n == 5 ? "Zed" : "Writer", n, n >= 8 ? "Horror" : "Comedy", n == 7 ? "Spanish" : "English", 10000L - n * 1000L,
                    "approved"));
        }
        putStory("p", "Pending one", "u0", 100, "pending");
        CommunityStoriesChatActivity a = start(CommunityStoriesChatActivity.class, null);

        assertEquals(7, count(a, R.id.storiesRecycleView));
        assertEquals("Title 9", first(a));
        RecyclerView rv = a.findViewById(R.id.storiesRecycleView);
        rv.scrollBy(0, 100000);
        idle();
        assertEquals(9, count(a, R.id.storiesRecycleView));

        click(a, R.id.imageViewFilterStory);
        pick(1);
        assertEquals(7, count(a, R.id.storiesRecycleView));
        assertEquals("Title 1", first(a));

        click(a, R.id.imageViewFilterStory);
        pick(2);
        assertEquals(7, count(a, R.id.storiesRecycleView));

        click(a, R.id.imageViewFilterStory);
        pick(3);
        pick(3);
        assertEquals(2, count(a, R.id.storiesRecycleView));
        assertEquals("Title 9", first(a));

        click(a, R.id.imageViewFilterStory);
        pick(5);
        pick(1);
        assertEquals(1, count(a, R.id.storiesRecycleView));
        assertEquals("Title 7", first(a));

        click(a, R.id.imageViewFilterStory);
        pick(4);
        type(dialog(), "zed");
        click(dialog().findViewById(R.id.buttonYesDialogLogout));
        assertEquals(1, count(a, R.id.storiesRecycleView));
        assertEquals("Title 5", first(a));

        click(a, R.id.imageViewFilterStory);
        pick(6);
        type(dialog(), "TITLE 3");
        click(dialog().findViewById(R.id.buttonYesDialogLogout));
        assertEquals(1, count(a, R.id.storiesRecycleView));
        assertEquals("Title 3", first(a));
    }
}
