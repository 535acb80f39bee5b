/*
 * Robolectric tests of the notifications screen for a signed-in Ann who holds three unread
 * notifications from Bob: a read-back prompt, a new story and a new episode of his story s3. Each
 * test opens the screen, lays out rows with row() and reads their texts, taps row views, then
 * checks the Firestore documents the app wrote and the intents it started. One test uses
 * TestSupport.refuse to make chosen paths fail and checks that the progress dialog closes each
 * time.
 */
package lormerex.timibz.com.accounts;

import static lormerex.timibz.com.accounts.AccountsHelp.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import lormerex.timibz.com.CommunityStories.CommunityStoriesChatActivity;
import lormerex.timibz.com.Models.*;
import lormerex.timibz.com.Models.community.CommunityStory;
import lormerex.timibz.com.Notifications.NotificationActivity;
import lormerex.timibz.com.R;
import lormerex.timibz.com.TestSupport;

/** The notifications screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static final String BOB = "bobUid";
    private String me;

    @Before
    public void setUp() {
        // reset signs everyone out, so it has to come before signedInAnn.
        TestSupport.reset();
        me = signedInAnn();
        user(BOB, "Bob Ray", "@bobray5678", 2, 0);
        story("s3", BOB, "approved", "His story", 0, 0);
        // Each entry is id, type, story id and episode id; the story title is filled only when a
        // story id is given, so n1 has none.
        String[][] sent = {{"n1", "reading", "", ""}, {"n2", "new_story", "s3", ""}, {"n3", "new_episode", "s3", "e1"}};
        for (String[] n : sent) {
            set("Users/" + me + "/Notifications/" + n[0], new NotificationModel(n[0], BOB, n[1], "Bob Ray", "", "",
                    n[2], n[3], n[2].isEmpty() ? "" : "His story", false, false, "@bobray5678"));
        }
    }

    /**
     * Reads the notification back from Ann's subcollection, so assertions see what the app stored
     * rather than what the adapter holds.
     */
    private NotificationModel stored(String id) {
        return doc("Users/" + me + "/Notifications/" + id, NotificationModel.class);
    }

    @Test
    public void listsNewestFirstAndOpeningMarksThemReadAndHidesTheBell() {
        // The community screen starts first and stays open, so its bell can be checked before and
        // after the notifications screen runs.
        try (ActivityController<CommunityStoriesChatActivity> cc = start(CommunityStoriesChatActivity.class, null)) {
            View bell = cc.get().findViewById(R.id.imageViewNotificationBadgeCommunityChat);
            assertTrue(bell.isShown());
            try (ActivityController<NotificationActivity> n = start(NotificationActivity.class, null)) {
                RecyclerView list = n.get().findViewById(R.id.recyclerViewNotification);
                // Row 0 holds n3, the last written, and row 2 holds n1.
                assertEquals(3, list.getAdapter().getItemCount());
                assertShows(row(list, 0), "Bob Ray added a new episode.\nHis story\n");
                assertShows(row(list, 1), "Bob Ray posted a new story.\nHis story\n");
                // Only the reading row carries the Read back button, whose label comes after the
                // message.
                assertShows(row(list, 2), "Bob Ray started reading you.\nRead back");
                // Opening the screen alone marks all three as read in Firestore, and that hides
                // the bell on the community screen still open below.
                assertTrue(stored("n1").isRead() && stored("n2").isRead() && stored("n3").isRead());
                assertFalse(bell.isShown());
            }
        }
    }

    @Test
    public void rowsOpenTheProfileReadBackOpenTheStoryOrEpisodeAndDelete() {
        try (ActivityController<NotificationActivity> n = start(NotificationActivity.class, null)) {
            NotificationActivity a = n.get();
            RecyclerView list = a.findViewById(R.id.recyclerViewNotification);
            click(row(list, 2).findViewById(R.id.imageViewProfileNotificationUser));
            Intent open = nextStarted(a);
            // Class and extra are joined into one string so a failure shows both at once.
            assertEquals("ProfileActivity " + BOB, startedClass(open) + " " + open.getStringExtra("user_id"));

            // Read back writes both sides of the follow, raises Ann's readings and Bob's readers
            // counts to 1, sends Bob a reading notification and flags n1 so its button hides.
            click(row(list, 2).findViewById(R.id.buttonReadRowNotification));
            assertEquals("Ann Lee", doc("Users/" + BOB + "/Readers/" + me, Reader.class).getName());
            assertEquals("Bob Ray", doc("Users/" + me + "/Readings/" + BOB, Reader.class).getName());
            assertEquals("1 1", userDoc(me).getReadings() + " " + userDoc(BOB).getReaders());
            // Bob had no notifications before, so the first document in his collection is the one
            // the read back just sent.
            NotificationModel back = result(FirebaseFirestore.getInstance().document("Users/" + BOB).collection("Notifications").get())
                    .getDocuments().get(0).toObject(NotificationModel.class);
            assertEquals("reading " + me + " true", back.getNotificationType() + " " + back.getUserId() + " " + back.isReadingStatus());
            assertTrue(stored("n1").isReadingStatus());
            assertFalse(row(list, 2).findViewById(R.id.buttonReadRowNotification).isShown());

            // Row 1, the new story, opens the story's episode list with Bob's id; row 0, the new
            // episode, opens that episode directly with a one-entry id list and index 0.
            click(row(list, 1).findViewById(R.id.constraintLayoutRowNotification));
            open = nextStarted(a);
            assertEquals("EpisodeListActivity s3 " + BOB, startedClass(open) + " "
                    + open.<CommunityStory>getParcelableExtra("story").getStoryId() + " " + open.getStringExtra("user_id"));
            click(row(list, 0).findViewById(R.id.constraintLayoutRowNotification));
            open = nextStarted(a);
            assertEquals("CommunityStoryChatDetailActivity s3", startedClass(open) + " " + open.<CommunityStory>getParcelableExtra("story").getStoryId());
            assertEquals(Collections.singletonList("e1"), open.getSerializableExtra("episode_id_list"));
            assertEquals(0, open.getIntExtra("selected_episode_index", -1));

            // open(false) shows the delete area without animation, so the click below reaches it
            // at once.
            SwipeRevealLayout swipe = (SwipeRevealLayout) row(list, 0);
            swipe.open(false);
            click(swipe.findViewById(R.id.deleteLayoutNotificationRow));
            assertFalse(doc("Users/" + me + "/Notifications/n3").exists());
            // After n3 is deleted only two rows remain and n2 moves up to row 0.
            assertEquals(2, list.getAdapter().getItemCount());
            assertShows(row(list, 0), "Bob Ray posted a new story.");
        }
    }

    @Test
    public void failuresCloseTheDialogAndQuickDeletesRemoveTheirOwnRows() {
        try (ActivityController<NotificationActivity> n = start(NotificationActivity.class, null)) {
            RecyclerView list = n.get().findViewById(R.id.recyclerViewNotification);
            // One path is refused per pass: opening the episode row needs Stories/s3, and read
            // back needs both follow documents; after each failure the dialog must be closed.
            String[] refused = {"Stories/s3", "Users/" + BOB + "/Readers/" + me, "Users/" + me + "/Readings/" + BOB};
            int[] rows = {0, 2, 2};
            int[] views = {R.id.constraintLayoutRowNotification, R.id.buttonReadRowNotification, R.id.buttonReadRowNotification};
            for (int i = 0; i < refused.length; i++) {
                // refused[i]::equals refuses only that exact path, so every other read and write
                // still succeeds.
                TestSupport.refuse(refused[i]::equals);
                click(row(list, rows[i]).findViewById(views[i]));
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
            // Refusal is turned off before the deletes, so they reach the store.
            TestSupport.refuse(path -> false);

            SwipeRevealLayout first = (SwipeRevealLayout) row(list, 0), second = (SwipeRevealLayout) row(list, 1);
            first.open(false);
            second.open(false);
            // The first delete is clicked without idling, so both deletes are in flight at once;
            // each must remove its own row, leaving n1 alone.
            first.findViewById(R.id.deleteLayoutNotificationRow).performClick();
            click(second.findViewById(R.id.deleteLayoutNotificationRow));
            assertEquals(1, list.getAdapter().getItemCount());
            assertShows(row(list, 0), "Bob Ray started reading you.");
        }
    }
}
