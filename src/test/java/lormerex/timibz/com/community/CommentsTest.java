package lormerex.timibz.com.community;

import static lormerex.timibz.com.community.Fx.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Date;
import java.util.List;

import lormerex.timibz.com.CommunityStories.CommentActivity;
import lormerex.timibz.com.CommunityStories.CommunityStoriesChatActivity;
import lormerex.timibz.com.Models.Comment;
import lormerex.timibz.com.Models.community.CommunityStory;
import lormerex.timibz.com.R;
import lormerex.timibz.com.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the thoughts (comments) of a story, and pinning one of them. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        prefs().edit().putBoolean("is_show_hint", false).commit();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    static void putComment(String id, String user, String text, long date) {
        put("Stories/s1/Comments/" + id, "commentId", id, "userId", user, "storyId", "s1", "userName", user, "userImage", "",
                "authorId", "own", "comment", text, "pinned", false, "commentDate", new Date(date));
    }

    /** Opens the story's thoughts from the community screen. */
    static CommentActivity openComments() {
        CommunityStoriesChatActivity feed = start(CommunityStoriesChatActivity.class, null);
        click(row(feed, R.id.storiesRecycleView, 0).findViewById(R.id.linearLayoutComments));
        return start(CommentActivity.class, next(feed));
    }

    static List<String> more(CommentActivity a, int position, String choose) {
        click(row(a, R.id.recyclerViewComments, position).findViewById(R.id.imageViewMoreRowComment));
        return popup(choose);
    }

    static Comment comment(String id) {
        return doc("Stories/s1/Comments/" + id).toObject(Comment.class);
    }

    @Test
    public void sendsEditsDeletesAndReportsThoughtsLive() {
        putStory("s1", "Night Bus", "own", 3, "approved");
        putComment("c0", "zed", "First!", 1000);
        String uid = signIn("ann", 0, 3, false, false);
        CommentActivity a = openComments();
        assertEquals("Night Bus Thoughts", text(a.getWindow().getDecorView(), R.id.textViewCommentsTitle));
        assertEquals(1, count(a, R.id.recyclerViewComments));

        ((EditText) a.findViewById(R.id.editTextComment)).setText("Loved it");
        click(a, R.id.imageViewSend);
        assertEquals(2, count(a, R.id.recyclerViewComments));
        assertEquals("Loved it", text(row(a, R.id.recyclerViewComments, 1), R.id.textViewCommentRowComment));
        assertEquals(1, doc("Stories/s1").toObject(CommunityStory.class).getComments());
        putComment("c2", "bob", "Me too", 3000);
        assertEquals(3, count(a, R.id.recyclerViewComments));

        String mine = docs("Stories/s1/Comments").stream().filter(d -> uid.equals(d.getString("userId")))
                .findFirst().get().getId();
        assertEquals(List.of("Edit", "Delete"), more(a, 1, "Edit"));
        type(dialog(), "Loved it a lot");
        click(dialog().findViewById(R.id.buttonYesDialogLogout));
        assertEquals("Loved it a lot", comment(mine).getComment());
        assertEquals("Loved it a lot", text(row(a, R.id.recyclerViewComments, 1), R.id.textViewCommentRowComment));
        more(a, 1, "Delete");
        assertFalse(doc("Stories/s1/Comments/" + mine).exists());
        assertEquals(0, doc("Stories/s1").toObject(CommunityStory.class).getComments());
        assertEquals(2, count(a, R.id.recyclerViewComments));

        assertEquals(List.of("Report"), more(a, 0, "Report"));
        assertEquals("Reported comment.", ShadowToast.getTextOfLatestToast());
        List<DocumentSnapshot> reports = docs("CommentReports");
        assertEquals(1, reports.size());
        assertEquals("c0", reports.get(0).getString("commentId"));
        assertEquals("First!", reports.get(0).getString("comment"));
    }

    @Test
    public void pinningASecondThoughtUnpinsTheFirstAndShowsTheMark() {
        putStory("s1", "Night Bus", signIn("own", 0, 3, false, false), 3, "approved");
        putComment("a", "zed", "Thought A", 1000);
        putComment("b", "bob", "Thought B", 2000);
        CommentActivity a = openComments();

        assertEquals(List.of("Report", "Pin"), more(a, 1, "Pin"));
        assertEquals("Comment pinned successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("Thought B", text(row(a, R.id.recyclerViewComments, 0), R.id.textViewCommentRowComment));
        assertEquals(View.VISIBLE, row(a, R.id.recyclerViewComments, 0).findViewById(R.id.textViewPinnedRowComment).getVisibility());

        more(a, 1, "Pin");
        assertTrue(comment("a").isPinned());
        assertFalse(comment("b").isPinned());
        assertEquals("Thought A", text(row(a, R.id.recyclerViewComments, 0), R.id.textViewCommentRowComment));
        assertEquals(View.VISIBLE, row(a, R.id.recyclerViewComments, 0).findViewById(R.id.textViewPinnedRowComment).getVisibility());
        assertEquals(View.GONE, row(a, R.id.recyclerViewComments, 1).findViewById(R.id.textViewPinnedRowComment).getVisibility());
    }
}
