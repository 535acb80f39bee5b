package lormerex.timibz.com.accounts;

import static lormerex.timibz.com.accounts.AccountsHelp.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import lormerex.timibz.com.CommunityStories.CommunityStoriesChatActivity;
import lormerex.timibz.com.Models.NotificationModel;
import lormerex.timibz.com.Models.Reader;
import lormerex.timibz.com.Models.community.CommunityStory;
import lormerex.timibz.com.Notifications.NotificationActivity;
import lormerex.timibz.com.R;
import lormerex.timibz.com.TestSupport;

/** Job 7 of issue 7: the notifications screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static final String BOB = "bobUid";
    private String me;

    @Before
    public void setUp() {
        TestSupport.reset();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().apply();
        me = account(newEmail());
        user(me, "Ann Lee", "@annlee1234", 3, 0);
        loginPrefs("Ann Lee", "@annlee1234", 3, 0);
        user(BOB, "Bob Ray", "@bobray5678", 2, 0);
        story("s3", BOB, "approved", "His approved", 0, 0);
        notification("n1", "reading", "", "");
        notification("n2", "new_story", "s3", "");
        notification("n3", "new_episode", "s3", "e1");
    }

    private void notification(String id, String type, String storyId, String episodeId) {
        set("Users/" + me + "/Notifications/" + id, new NotificationModel(id, BOB, type, "Bob Ray", "", "",
                storyId, episodeId, storyId.isEmpty() ? "" : "His approved", false, false, "@bobray5678"));
    }

    private NotificationModel stored(String id) {
        return doc("Users/" + me + "/Notifications/" + id).toObject(NotificationModel.class);
    }

    private static ActivityController<NotificationActivity> open() {
        ActivityController<NotificationActivity> c = Robolectric.buildActivity(NotificationActivity.class).setup();
        TestSupport.idle();
        return c;
    }

    @Test
    public void job7_listsNewestFirstAndOpeningMarksThemReadAndHidesTheBell() {
        try (ActivityController<CommunityStoriesChatActivity> cc = Robolectric.buildActivity(CommunityStoriesChatActivity.class).setup()) {
            TestSupport.idle();
            View bell = cc.get().findViewById(R.id.imageViewNotificationBadgeCommunityChat);
            assertEquals(View.VISIBLE, bell.getVisibility());
            try (ActivityController<NotificationActivity> n = open()) {
                RecyclerView rv = n.get().findViewById(R.id.recyclerViewNotification);
                assertEquals(3, rv.getAdapter().getItemCount());
                assertShows(row(rv, 0), "Bob Ray added a new episode.\nHis approved\n");
                assertShows(row(rv, 1), "Bob Ray posted a new story.\nHis approved\n");
                assertShows(row(rv, 2), "Bob Ray started reading you.\nRead back");
                for (String id : new String[]{"n1", "n2", "n3"}) assertTrue(stored(id).isRead());
                assertEquals(View.GONE, bell.getVisibility());
            }
        }
    }

    @Test
    public void job7_rowsOpenTheProfileReadBackOpenTheStoryAndDelete() {
        try (ActivityController<NotificationActivity> n = open()) {
            NotificationActivity a = n.get();
            RecyclerView rv = a.findViewById(R.id.recyclerViewNotification);
            row(rv, 2).findViewById(R.id.imageViewProfileNotificationUser).performClick();
            Intent profile = nextStarted(a);
            assertEquals("ProfileActivity", startedClass(profile));
            assertEquals(BOB, profile.getStringExtra("user_id"));

            row(rv, 2).findViewById(R.id.buttonReadRowNotification).performClick();
            TestSupport.idle();
            assertEquals("Ann Lee", doc("Users/" + BOB + "/Readers/" + me).toObject(Reader.class).getName());
            assertEquals("Bob Ray", doc("Users/" + me + "/Readings/" + BOB).toObject(Reader.class).getName());
            assertEquals(1, userDoc(me).getReadings());
            assertEquals(1, userDoc(BOB).getReaders());
            Task<QuerySnapshot> sent = FirebaseFirestore.getInstance().document("Users/" + BOB).collection("Notifications").get();
            TestSupport.idle();
            NotificationModel back = sent.getResult().getDocuments().get(0).toObject(NotificationModel.class);
            assertEquals("reading", back.getNotificationType());
            assertEquals(me, back.getUserId());
            assertTrue(back.isReadingStatus());
            assertTrue(stored("n1").isReadingStatus());
            assertEquals(View.GONE, row(rv, 2).findViewById(R.id.buttonReadRowNotification).getVisibility());

            row(rv, 1).findViewById(R.id.constraintLayoutRowNotification).performClick();
            TestSupport.idle();
            Intent story = nextStarted(a);
            assertEquals("EpisodeListActivity", startedClass(story));
            assertEquals("s3", story.<CommunityStory>getParcelableExtra("story").getStoryId());
            assertEquals(BOB, story.getStringExtra("user_id"));

            row(rv, 0).findViewById(R.id.constraintLayoutRowNotification).performClick();
            TestSupport.idle();
            Intent episode = nextStarted(a);
            assertEquals("CommunityStoryChatDetailActivity", startedClass(episode));
            ArrayList<String> episodes = new ArrayList<>();
            episodes.add("e1");
            assertEquals(episodes, episode.getSerializableExtra("episode_id_list"));
            assertEquals(0, episode.getIntExtra("selected_episode_index", -1));

            SwipeRevealLayout swipe = (SwipeRevealLayout) row(rv, 0);
            swipe.open(false);
            swipe.findViewById(R.id.deleteLayoutNotificationRow).performClick();
            TestSupport.idle();
            assertFalse(doc("Users/" + me + "/Notifications/n3").exists());
            assertEquals(2, rv.getAdapter().getItemCount());
            assertShows(row(rv, 0), "Bob Ray posted a new story.");
        }
    }
}
