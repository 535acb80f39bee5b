package lormerex.timibz.com.accounts;

import static lormerex.timibz.com.accounts.AccountsHelp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import lormerex.timibz.com.CommunityStories.AddStoryActivity;
import lormerex.timibz.com.CommunityStories.CommunityStoriesChatActivity;
import lormerex.timibz.com.CommunityStories.ReadersActivity;
import lormerex.timibz.com.Models.NotificationModel;
import lormerex.timibz.com.Models.Reader;
import lormerex.timibz.com.Models.community.CommunityStory;
import lormerex.timibz.com.Profile.EditProfileActivity;
import lormerex.timibz.com.Profile.EditUsernameActivity;
import lormerex.timibz.com.Profile.ProfileActivity;
import lormerex.timibz.com.R;
import lormerex.timibz.com.TestSupport;

/** Job 6 of issue 7: the profile screen and the screens it opens; issue 9 item 3 (a reader tapped after a search). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static final String BOB = "bobUid";
    private String me;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().clear().apply();
        me = account(newEmail());
        user(me, "Ann Lee", "@annlee1234", 3, 0);
        loginPrefs("Ann Lee", "@annlee1234", 3);
        user(BOB, "Bob Ray", "@bobray5678", 2, 0);
        story("s1", me, "approved", "Mine approved", 1, 0);
        story("s2", me, "pending", "Mine pending", 0, 0);
        story("s3", BOB, "approved", "His approved", 1, 1);
        story("s4", BOB, "rejected", "His rejected", 0, 0);
    }

    private static ActivityController<ProfileActivity> profile(String uid) {
        return start(ProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id", uid));
    }

    private static View story(ProfileActivity a, String title) {
        RecyclerView list = a.findViewById(R.id.recyclerViewStoriesProfile);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (texts(row(list, i)).contains(title + "\n")) return row(list, i);
        }
        throw new AssertionError("no row " + title);
    }

    private static int storyCount(ProfileActivity a) {
        return ((RecyclerView) a.findViewById(R.id.recyclerViewStoriesProfile)).getAdapter().getItemCount();
    }

    @Test
    public void job6_ownProfileShowsEveryStatusAndOwnerControlsOtherShowsApprovedAndRead() throws Exception {
        try (ActivityController<ProfileActivity> c = profile(me)) {
            assertShows(c.get(), "Ann Lee\n@annlee1234\n");
            assertEquals(2, storyCount(c.get()));
            assertShows(story(c.get(), "Mine approved"), "Published");
            assertShows(story(c.get(), "Mine pending"), "In Review");
            assertTrue(story(c.get(), "Mine pending").findViewById(R.id.imageViewDeleteRowUserCommunity).isShown());
            assertTrue(c.get().findViewById(R.id.imageViewLogoutProfile).isShown());
            assertFalse(c.get().findViewById(R.id.buttonReadProfile).isShown());
        }
        try (ActivityController<ProfileActivity> c = profile(BOB)) {
            assertShows(c.get(), "Bob Ray\n@bobray5678\n");
            assertEquals(1, storyCount(c.get()));
            View row = story(c.get(), "His approved");
            assertFalse(row.findViewById(R.id.imageViewDeleteRowUserCommunity).isShown());
            assertFalse(row.findViewById(R.id.imageViewEditRowUserCommunity).isShown());
            assertFalse(c.get().findViewById(R.id.imageViewLogoutProfile).isShown());
            assertEquals("Read", text(c.get(), R.id.buttonReadProfile));
            click(row);
            Intent open = nextStarted(c.get());
            assertEquals("EpisodeListActivity", startedClass(open));
            assertEquals("s3 " + BOB, open.<CommunityStory>getParcelableExtra("story").getStoryId() + " " + open.getStringExtra("user_id"));
        }
    }

    /** Opens the editor the profile starts with button (type null: the name editor), types value, taps update. */
    private static void edit(ProfileActivity a, int button, String type, String value) {
        click(a, button);
        Intent intent = nextStarted(a);
        assertEquals(type, intent.getStringExtra("type"));
        boolean name = type == null;
        try (ActivityController<?> e = start(name ? EditProfileActivity.class : EditUsernameActivity.class, intent)) {
            type((Activity) e.get(), name ? R.id.editTextNameEditProfile : R.id.editTextUsernameEditProfile, value);
            click((Activity) e.get(), name ? R.id.buttonUpdateName : R.id.buttonUpdateUsername);
        }
    }

    private static void toast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job6_editNameUsernameAndWebsiteAndBusinessEmailOnceInvited() throws Exception {
        try (ActivityController<ProfileActivity> p = profile(me)) {
            ProfileActivity a = p.get();
            edit(a, R.id.imageViewEditNameProfile, null, "Al");
            toast("Name must be more than 2 characters long.");
            edit(a, R.id.imageViewEditNameProfile, null, "Ann Marie");
            assertEquals("Ann Marie", userDoc(me).getName());
            assertShows(a, "Ann Marie\n");

            edit(a, R.id.imageViewEditUsernameProfile, "Username", "@bobray5678");
            toast("This username already exists.");
            edit(a, R.id.imageViewEditUsernameProfile, "Username", "@annie");
            assertEquals("@annie 2 2", userDoc(me).getUserName() + " " + userDoc(me).getDiamond() + " " + prefs.getInt("diamonds", 0));
            assertShows(a, "@annie\n");
            prefs.edit().putInt("diamonds", 0).apply();
            edit(a, R.id.imageViewEditUsernameProfile, "Username", "@anna");
            toast("You need at least one diamond to update your username.");

            edit(a, R.id.imageViewEditWebsiteProfile, "Website", "ann.example");
            toast("You need to send one invite to add website.");
            edit(a, R.id.imageViewEditBusinessEmailProfile, "Email", "ann@biz.example");
            toast("You need to send one invite to add email.");
            prefs.edit().putInt("total_invites", 1).apply();
            edit(a, R.id.imageViewEditWebsiteProfile, "Website", "ann.example");
            edit(a, R.id.imageViewEditBusinessEmailProfile, "Email", "ann@biz.example");
            assertEquals("@annie ann.example ann@biz.example", userDoc(me).getUserName() + " " + userDoc(me).getWebsite() + " " + userDoc(me).getBusinessEmail());
            assertShows(a, "ann.example\nann@biz.example\n");
        }
    }

    private ActivityController<ReadersActivity> readers(ProfileActivity a, int button, String type) {
        click(a, button);
        Intent open = nextStarted(a);
        assertEquals(type + " " + me, open.getStringExtra("type") + " " + open.getStringExtra("userId"));
        return start(ReadersActivity.class, open);
    }

    /** Types into the search box, lets the 1 s pause pass and waits for the filter's rows. */
    private static RecyclerView search(ReadersActivity r, String query, int rows) throws InterruptedException {
        type(r, R.id.editTextSearchReader, query);
        Thread.sleep(600); // the pause is measured with System.currentTimeMillis()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        RecyclerView list = r.findViewById(R.id.recyclerViewReaders);
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() != rows; i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    private void seedReaders() {
        set("Users/" + me + "/Readers/zed", new Reader("zed", "Zed Ames", "@zedames1111", ""));
        set("Users/" + me + "/Readers/bea", new Reader("bea", "Bea Cole", "@beacole2222", ""));
        set("Users/" + me + "/Readings/" + BOB, new Reader(BOB, "Bob Ray", "@bobray5678", ""));
    }

    @Test
    public void job6_readersAndReadingsListsSearchAndATapOpensThatProfile() throws Exception {
        seedReaders();
        try (ActivityController<ProfileActivity> p = profile(me)) {
            try (ActivityController<ReadersActivity> r = readers(p.get(), R.id.linearLayoutReadersProfile, "Readers")) {
                RecyclerView list = r.get().findViewById(R.id.recyclerViewReaders);
                assertEquals("Readers", text(r.get(), R.id.textViewReaders));
                assertEquals("Bea Cole\n@beacole2222\nZed Ames\n@zedames1111\n", texts(row(list, 0)) + texts(row(list, 1)));
                click(row(list, 1));
                assertEquals("zed", nextStarted(r.get()).getStringExtra("user_id"));
                search(r.get(), "COLE", 1);
                search(r.get(), "", 2);
            }
            try (ActivityController<ReadersActivity> r = readers(p.get(), R.id.linearLayoutReadingsProfile, "Readings")) {
                RecyclerView list = r.get().findViewById(R.id.recyclerViewReaders);
                assertEquals(1, list.getAdapter().getItemCount());
                assertEquals("Bob Ray\n@bobray5678\n", texts(row(list, 0)));
            }
        }
    }

    /** Failed before the mend of issue 9 item 3: the position was looked up in the unfiltered list (Bea). */
    @Test
    public void readerTappedAfterASearchOpensThatReader() throws Exception {
        seedReaders();
        try (ActivityController<ProfileActivity> p = profile(me);
             ActivityController<ReadersActivity> r = readers(p.get(), R.id.linearLayoutReadersProfile, "Readers")) {
            click(row(search(r.get(), "zed", 1), 0));
            Intent open = nextStarted(r.get());
            assertEquals("ProfileActivity zed", startedClass(open) + " " + open.getStringExtra("user_id"));
        }
    }

    @Test
    public void job6_editAndDeleteAStoryOfTheOwnProfile() throws Exception {
        FirebaseFirestore.getInstance().document("Users/" + me).update("stories", 2);
        try (ActivityController<ProfileActivity> p = profile(me)) {
            ProfileActivity a = p.get();
            click(story(a, "Mine approved").findViewById(R.id.imageViewEditRowUserCommunity));
            Intent edit = nextStarted(a);
            assertEquals("edit", edit.getStringExtra("story_type"));
            try (ActivityController<AddStoryActivity> e = start(AddStoryActivity.class, edit)) {
                type(e.get(), R.id.editTextNameAddStory, "Mine renamed");
                click(e.get(), R.id.buttonNext);
            }
            assertEquals("Mine renamed", doc("Stories/s1", CommunityStory.class).getStoryTitle());
            assertShows(story(a, "Mine renamed"), "In Review");

            View delete = story(a, "Mine pending").findViewById(R.id.imageViewDeleteRowUserCommunity);
            click(delete);
            answerDialog(R.id.buttonNoDialogLogout);
            assertTrue(doc("Stories/s2").exists());
            click(delete);
            answerDialog(R.id.buttonYesDialogLogout);
            assertFalse(doc("Stories/s2").exists());
            assertEquals(1, storyCount(a));
            assertEquals(1, userDoc(me).getStories());
            assertEquals("1", text(a, R.id.textViewStoriesProfile));
        }
    }

    @Test
    public void job6_readAnotherUserWritesTheRelationCountersAndNotification() {
        try (ActivityController<ProfileActivity> p = profile(BOB)) {
            click(p.get(), R.id.buttonReadProfile);
            assertEquals("Ann Lee", doc("Users/" + BOB + "/Readers/" + me, Reader.class).getName());
            assertEquals("Bob Ray", doc("Users/" + me + "/Readings/" + BOB, Reader.class).getName());
            assertEquals("1 1", userDoc(me).getReadings() + " " + userDoc(BOB).getReaders());
            QuerySnapshot sent = result(FirebaseFirestore.getInstance().document("Users/" + BOB).collection("Notifications").get());
            assertEquals(1, sent.size());
            NotificationModel n = sent.getDocuments().get(0).toObject(NotificationModel.class);
            assertEquals("reading " + me + " Ann Lee false false",
                    n.getNotificationType() + " " + n.getUserId() + " " + n.getUserProfileName() + " " + n.isReadingStatus() + " " + n.isRead());
            assertEquals("Reading", text(p.get(), R.id.buttonReadProfile));
            assertFalse(p.get().findViewById(R.id.buttonReadProfile).isEnabled());
            assertEquals("1", text(p.get(), R.id.textViewReadersProfile));
        }
    }

    @Test
    public void job6_logoutSignsOutClearsTheAccountAndResetsTheCommunityScreen() {
        user(me, "Ann Lee", "@annlee1234", 3, 2);
        set("Users/" + me + "/Notifications/n1", new NotificationModel("n1", BOB, "reading", "Bob Ray", "", "", "", "", "", false, false, "@bobray5678"));
        try (ActivityController<CommunityStoriesChatActivity> cc = start(CommunityStoriesChatActivity.class, null)) {
            CommunityStoriesChatActivity community = cc.get();
            assertTrue(community.findViewById(R.id.imageViewNotificationBadgeCommunityChat).isShown());
            assertEquals("3 2", text(community, R.id.badge) + " " + text(community, R.id.badgeInvites));
            try (ActivityController<ProfileActivity> p = profile(me)) {
                click(p.get(), R.id.imageViewLogoutProfile);
                answerDialog(R.id.buttonYesDialogLogout);
                assertTrue(p.get().isFinishing());
            }
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            assertFalse(prefs.contains("diamonds") || prefs.contains("user_name") || prefs.contains("profile_name"));
            for (int id : new int[]{R.id.imageViewNotificationBadgeCommunityChat, R.id.badge, R.id.badgeInvites}) {
                assertFalse(community.findViewById(id).isShown());
            }
        }
    }

    @Test
    public void profileVotesFollowTheCommunityRules() throws Exception {
        put("Stories/s3/Downvote/" + me, "userId", me);
        try (ActivityController<ProfileActivity> p = profile(BOB)) {
            click(story(p.get(), "His approved").findViewById(R.id.linearLayoutUpVote));
            assertTrue(doc("Stories/s3/Upvote/" + me).exists());
            assertFalse(doc("Stories/s3/Downvote/" + me).exists());
            CommunityStory stored = doc("Stories/s3", CommunityStory.class);
            assertEquals("2 0", stored.getUpvotes() + " " + stored.getDownvotes());
            View row = story(p.get(), "His approved");
            assertEquals("2 0", texts(row.findViewById(R.id.textViewupVote)).trim() + " " + texts(row.findViewById(R.id.textViewDownVote)).trim());
        }
        FirebaseAuth.getInstance().signOut();
        try (ActivityController<ProfileActivity> p = profile(BOB)) {
            click(story(p.get(), "His approved").findViewById(R.id.linearLayoutDownVote));
            assertShows(p.get(), "Login to like story.");
            assertEquals(0, doc("Stories/s3", CommunityStory.class).getDownvotes());
            assertFalse(p.get().findViewById(R.id.buttonReadProfile).isShown());
        }
    }
}
