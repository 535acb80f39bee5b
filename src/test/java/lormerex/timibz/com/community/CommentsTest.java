/*
 * Exercises the comment screen of story s1, opened from the feed. The tests cover posting, the
 * live list and the per-row menu offered to a commenter, the story owner, the account signed in as
 * boss and a user without enough invites. They also cover pinning. Comments are written straight
 * into Stories/s1/Comments with putComment, and the tests read documents back to check the stored
 * text, the story's comments count, reports and the pinned flag. TestSupport.refuse makes chosen
 * paths fail so the tests can check that the dialog closes and the error is toasted.
 */
package lormerex.timibz.com.community;

import static lormerex.timibz.com.R.id.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;
import com.google.firebase.firestore.DocumentSnapshot;
import java.util.*;
import lormerex.timibz.com.CommunityStories.CommentActivity;
import lormerex.timibz.com.Models.Comment;
import lormerex.timibz.com.Models.community.CommunityStory;
import lormerex.timibz.com.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The thoughts (comments) of a story: sending, live list, the menus of each role, pinning. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends Fx {

    static final int LIST = recyclerViewComments, TEXT = textViewCommentRowComment, MARK = textViewPinnedRowComment;

    /**
     * Stores a comment whose id, userId and userName are the given values, with authorId own.
     * commentDate is in milliseconds, and the tests expect older comments in earlier rows, so a at
     * 1000 sits above b at 2000.
     */
    static void putComment(String id, String user, String text, long date) {
        put("Stories/s1/Comments/" + id, "commentId", id, "userId", user, "storyId", "s1", "userName", user, "userImage", "",
                "authorId", "own", "comment", text, "pinned", false, "commentDate", new Date(date));
    }

    /**
     * Earlier screens are closed so the returned activity is the one just opened from the feed.
     */
    CommentActivity openComments() {
        closeScreens();
        return fromFeed(CommentActivity.class, linearLayoutComments);
    }

    /**
     * Taps the row's more icon and returns the labels of its popup menu, choosing the given one;
     * tests pass null when they only need the labels.
     */
    static List<String> more(CommentActivity a, int position, String choose) {
        clickRow(a, LIST, position, imageViewMoreRowComment);
        return popup(choose);
    }

    static boolean pinned(String id) {
        return doc("Stories/s1/Comments/" + id, Comment.class).isPinned();
    }

    @Test
    public void sendsEditsDeletesAndReportsLive() {
        putStory("s1", "Night Bus", "own", 3, "approved");
        putComment("c0", "zed", "First!", 1000);
        String uid = signIn("ann", 0, 3, false, false);
        CommentActivity a = openComments();
        assertEquals(1, count(a, LIST));
        setText(a, editTextComment, "Loved it");
        click(a, imageViewSend);
        // The sent comment is listed after c0, and the story's comments count rises to 1.
        assertEquals(2, count(a, LIST));
        assertEquals("Loved it", rowText(a, LIST, 1, TEXT));
        assertEquals(1, doc("Stories/s1", CommunityStory.class).getComments());
        putComment("c2", "bob", "Me too", 3000);
        // A comment written directly to the store appears without reopening, so the list follows
        // changes live.
        assertEquals(3, count(a, LIST));

        // The sent comment's id is generated, so it is found by the signed-in user's id.
        String mine = docs("Stories/s1/Comments").stream().filter(d -> uid.equals(d.getString("userId"))).findFirst().get().getId();
        // A commenter's own comment offers only Edit and Delete.
        assertEquals(List.of("Edit", "Delete"), more(a, 1, "Edit"));
        type(dialog(), "Loved it a lot");
        yes();
        assertEquals("Loved it a lot", doc("Stories/s1/Comments/" + mine, Comment.class).getComment());
        more(a, 1, "Delete");
        assertFalse(doc("Stories/s1/Comments/" + mine).exists());
        // Deleting brings the story count back to 0 and removes the row.
        assertEquals(0, doc("Stories/s1", CommunityStory.class).getComments());
        assertEquals(2, count(a, LIST));

        // Another user's comment offers only Report, and the stored report keeps that comment's id
        // and text.
        assertEquals(List.of("Report"), more(a, 0, "Report"));
        assertEquals("Reported comment.", toast());
        DocumentSnapshot report = docs("CommentReports").get(0);
        assertEquals("c0/First!", report.getString("commentId") + "/" + report.getString("comment"));
    }

    @Test
    public void pinningAnotherUnpinsTheFirst() {
        putStory("s1", "Night Bus", signIn("own", 0, 3, false, false), 3, "approved");
        putComment("a", "zed", "Thought A", 1000);
        putComment("b", "bob", "Thought B", 2000);
        CommentActivity a = openComments();
        // As story owner the user may pin; the pinned comment moves to row 0 and shows the marker.
        assertEquals(List.of("Report", "Pin"), more(a, 1, "Pin"));
        assertEquals("Comment pinned successfully.", toast());
        assertEquals("Thought B", rowText(a, LIST, 0, TEXT));
        assertEquals(View.VISIBLE, row(a, LIST, 0).findViewById(MARK).getVisibility());

        // B moved up, so row 1 is now A; pinning A unpins B, leaving one pinned comment.
        more(a, 1, "Pin");
        assertTrue(pinned("a"));
        assertFalse(pinned("b"));
        assertEquals("Thought A", rowText(a, LIST, 0, TEXT));
        assertEquals(View.VISIBLE, row(a, LIST, 0).findViewById(MARK).getVisibility());
        assertEquals(View.GONE, row(a, LIST, 1).findViewById(MARK).getVisibility());
    }

    @Test
    public void failedPinsAndDeletesCloseTheDialog() {
        String owner = signIn("own", 0, 3, false, false);
        putStory("s1", "Night Bus", owner, 3, "approved");
        putComment("a", "zed", "Thought A", 1000);
        putComment("b", owner, "Thought B", 2000);
        CommentActivity a = openComments();
        more(a, 1, "Pin");
        // The first pin moved b to row 0, so row 1 is now a; with every comment path refused,
        // pinning a fails and the dialog must close.
        TestSupport.refuse(path -> path.startsWith("Stories/s1/Comments/"));
        more(a, 1, "Pin");
        assertFalse(dialog().isShowing());
        // Refusing only b's path lets the write to a through but fails the part of pinning that
        // touches b.
        TestSupport.refuse(path -> path.equals("Stories/s1/Comments/b"));
        more(a, 1, "Pin");
        assertFalse(dialog().isShowing());
        // Row 0 is still b, the owner's own comment, so deleting it meets the same refusal and
        // both rows stay.
        more(a, 0, "Delete");
        assertFalse(dialog().isShowing());
        assertEquals("Could not reach the service for Stories/s1/Comments/b", toast());
        assertEquals(2, count(a, LIST));
    }

    @Test
    public void menusFollowRolesAndNeedInvites() {
        String owner = signIn("own", 0, 3, false, false);
        putStory("s1", "Night Bus", owner, 3, "approved");
        putComment("c0", "zed", "First!", 1000);
        putComment("c1", owner, "Thanks for reading", 2000);
        CommentActivity a = openComments();
        // The owner gets Report and Pin on others' comments, plus Edit and Delete on their own.
        assertEquals(List.of("Report", "Pin"), more(a, 0, null));
        assertEquals(List.of("Report", "Pin", "Edit", "Delete"), more(a, 1, null));
        // The account signed in as boss, with the fourth flag set, gets Delete on others' comments
        // but no Edit.
        signIn("boss", 0, 0, true, false);
        assertEquals(List.of("Report", "Pin", "Delete"), more(openComments(), 0, null));

        // Signed in with 2 as the third argument, the input is disabled and shows the invite
        // message, send is hidden and the menu is empty.
        signIn("ann", 0, 2, false, false);
        a = openComments();
        TextView input = a.findViewById(editTextComment);
        assertFalse(input.isEnabled());
        assertEquals("You need to send 3 invites to activate comments.", input.getText().toString());
        assertEquals(View.GONE, a.findViewById(imageViewSend).getVisibility());
        assertTrue(more(a, 0, null).isEmpty());
    }
}
