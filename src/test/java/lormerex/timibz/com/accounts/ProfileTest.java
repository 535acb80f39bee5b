/*
 * Robolectric tests of the profile screen and the screens it opens: the name and username editors,
 * the readers and readings lists, the story editor, story votes and logout. Each test starts from
 * a reset service with Ann signed in, Bob as a second user and four stories that are approved,
 * pending or rejected. Tests drive the screens through the AccountsHelp steps, then compare
 * Firestore documents, shared preferences, toasts and started intents with expected values, often
 * joined into one string so a failure shows every field. Some use TestSupport.refuse, or scroll
 * fast, to check failure paths and rows whose lookups return late.
 */
package lormerex.timibz.com.accounts;

import static lormerex.timibz.com.accounts.AccountsHelp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import lormerex.timibz.com.CommunityStories.*;
import lormerex.timibz.com.Models.*;
import lormerex.timibz.com.Models.community.CommunityStory;
import lormerex.timibz.com.Profile.*;
import lormerex.timibz.com.R;
import lormerex.timibz.com.TestSupport;

/** The profile and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Bob's fixed uid, used both as a document id and as the user_id extra the screens pass on.
     */
    private static final String BOB = "bobUid";
    private String me;
    /**
     * The app's default preferences, read here to see the diamonds, invites and login values the
     * screens keep there.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        me = signedInAnn();
        user(BOB, "Bob Ray", "@bobray5678", 2, 0);
        story("s1", me, "approved", "Mine approved", 1, 0);
        story("s2", me, "pending", "Mine pending", 0, 0);
        story("s3", BOB, "approved", "His approved", 1, 1);
        story("s4", BOB, "rejected", "His rejected", 0, 0);
    }

    /**
     * The profile screen shows whichever user the user_id extra names; Ann's own uid gives her own
     * profile.
     */
    private static ActivityController<ProfileActivity> profile(String uid) {
        return start(ProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id", uid));
    }

    private static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Matches the title plus its line break, so "His 1" would not match a row titled "His 10";
     * each try lays the list out again, and a missing title throws.
     */
    private static View storyRow(Activity a, String title) {
        RecyclerView list = list(a, R.id.recyclerViewStoriesProfile);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (texts(row(list, i)).contains(title + "\n")) return row(list, i);
        }
        throw new AssertionError("no row " + title);
    }

    /** Opens the editor button starts (type null: the name editor), types value and taps update. */
    private static void edit(Activity a, int button, String type, String value) {
        // The edit button starts the editor by intent, so the test takes that intent and starts
        // the editor itself with it.
        click(a, button);
        Intent intent = nextStarted(a);
        assertEquals(type, intent.getStringExtra("type"));
        // A null type means the name editor; any other type goes to the username editor, which
        // also edits the website and the business email.
        boolean name = type == null;
        Class<? extends Activity> editor = name ? EditProfileActivity.class : EditUsernameActivity.class;
        // Closing the controller destroys the editor before the next step runs.
        try (ActivityController<?> e = start(editor, intent)) {
            type((Activity) e.get(), name ? R.id.editTextNameEditProfile : R.id.editTextUsernameEditProfile, value);
            click((Activity) e.get(), name ? R.id.buttonUpdateName : R.id.buttonUpdateUsername);
        }
    }

    private static void toast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editNameUsernameAndWebsiteAndBusinessEmailOnceInvited() {
        try (ActivityController<ProfileActivity> p = profile(me)) {
            Activity a = p.get();
            // "Al" has only two characters, so the name rule rejects it.
            edit(a, R.id.imageViewEditNameProfile, null, "Al");
            toast("Name must be more than 2 characters long.");
            edit(a, R.id.imageViewEditNameProfile, null, "Ann Marie");
            assertShows(a, "Ann Marie\n");
            // "@bobray5678" is Bob's handle, so the uniqueness check rejects it.
            edit(a, R.id.imageViewEditUsernameProfile, "Username", "@bobray5678");
            toast("This username already exists.");
            edit(a, R.id.imageViewEditUsernameProfile, "Username", "@annie");
            assertShows(a, "@annie\n");
            // The accepted username change cost one diamond: 3 became 2.
            assertEquals(2, prefs.getInt("diamonds", 0));
            // Diamonds are set to 0 in preferences only, while Firestore still holds 2, so the
            // refusal shows that the check reads preferences.
            prefs.edit().putInt("diamonds", 0).apply();
            edit(a, R.id.imageViewEditUsernameProfile, "Username", "@anna");
            toast("You need at least one diamond to update your username.");
            edit(a, R.id.imageViewEditWebsiteProfile, "Website", "ann.example");
            toast("You need to send one invite to add website.");
            edit(a, R.id.imageViewEditBusinessEmailProfile, "Email", "ann@biz.example");
            toast("You need to send one invite to add email.");
            // One invite recorded in preferences unlocks both the website and the business email.
            prefs.edit().putInt("total_invites", 1).apply();
            edit(a, R.id.imageViewEditWebsiteProfile, "Website", "ann.example");
            edit(a, R.id.imageViewEditBusinessEmailProfile, "Email", "ann@biz.example");
            assertShows(a, "ann.example\nann@biz.example\n");
        }
        User u = userDoc(me);
        // Firestore keeps 2 diamonds, since the third username change was refused before any
        // charge.
        assertEquals("Ann Marie @annie 2 ann.example ann@biz.example",
                u.getName() + " " + u.getUserName() + " " + u.getDiamond() + " " + u.getWebsite() + " " + u.getBusinessEmail());
    }

    @Test
    public void usernameEditorClosesItsDialogAndKeepsTheDiamondsWhenTheServiceFails() {
        // A one-item array, so the lambda below can count accesses to Ann's document.
        int[] writes = {0};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditUsernameActivity.class).putExtra("type", "Username");
        try (ActivityController<EditUsernameActivity> e = start(EditUsernameActivity.class, intent)) {
            type(e.get(), R.id.editTextUsernameEditProfile, "@annie");
            for (String refused : new String[]{"Users", "Users/" + me}) {
                // The first pass refuses the Users collection, where the uniqueness check runs,
                // and the short-circuit leaves the counter untouched; the second lets the first
                // access to Ann's document through and refuses each one after it.
                TestSupport.refuse(path -> path.equals(refused) && (refused.equals("Users") || writes[0]++ > 0));
                click(e.get(), R.id.buttonUpdateUsername);
                // The toast names the refused path, so each pass checks that its own step was the
                // one that failed.
                toast("Could not reach the service for " + refused);
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        }
        TestSupport.refuse(path -> false);
        // Preferences and Firestore both still hold 3, so neither failure charged a diamond.
        assertEquals("3 3", prefs.getInt("diamonds", 0) + " " + userDoc(me).getDiamond());
    }

    private ActivityController<ReadersActivity> readers(Activity a, int button, String type) {
        // Two readers and one reading for Ann, each stored under the other user's id.
        String[][] readers = {{"Readers", "zed", "Zed Ames"}, {"Readers", "bea", "Bea Cole"}, {"Readings", BOB, "Bob Ray"}};
        for (String[] r : readers) set("Users/" + me + "/" + r[0] + "/" + r[1], new Reader(r[1], r[2], "@" + r[1], ""));
        click(a, button);
        Intent open = nextStarted(a);
        // The profile passes the list type and the owner's id to the readers screen.
        assertEquals(type + " " + me, open.getStringExtra("type") + " " + open.getStringExtra("userId"));
        return start(ReadersActivity.class, open);
    }

    /** Types into the search box, lets the 1 s pause pass and waits for the filter's rows. */
    private static RecyclerView search(Activity r, String query, int rows) {
        type(r, R.id.editTextSearchReader, query);
        sleep(600); // the pause is measured with System.currentTimeMillis()
        // Advances the looper clock past the 1 s pause so the delayed filter runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        RecyclerView list = list(r, R.id.recyclerViewReaders);
        // Polls for up to 300 rounds of 10 ms, about 3 s in real time, until the row count reaches
        // rows.
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() != rows; i++) {
            sleep(10);
            TestSupport.idle();
        }
        // A count still wrong after the wait fails here, naming both the expected and the shown
        // count.
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    @Test
    public void readersAndReadingsListsSearchAndATapOpensThatProfile() {
        try (ActivityController<ProfileActivity> p = profile(me)) {
            try (ActivityController<ReadersActivity> r = readers(p.get(), R.id.linearLayoutReadersProfile, "Readers")) {
                RecyclerView list = list(r.get(), R.id.recyclerViewReaders);
                // Bea's row comes before Zed's, though Zed's document was written first.
                assertEquals("Bea Cole\n@bea\nZed Ames\n@zed\n", texts(row(list, 0)) + texts(row(list, 1)));
                click(row(list, 1));
                assertEquals("zed", nextStarted(r.get()).getStringExtra("user_id"));
                // a tap after a search opens the filtered list's row, not the unfiltered list's (Bea)
                click(row(search(r.get(), "AMES", 1), 0));
                Intent open = nextStarted(r.get());
                assertEquals("ProfileActivity zed", startedClass(open) + " " + open.getStringExtra("user_id"));
                // An empty query brings back both readers.
                search(r.get(), "", 2);
            }
            try (ActivityController<ReadersActivity> r = readers(p.get(), R.id.linearLayoutReadingsProfile, "Readings")) {
                RecyclerView list = list(r.get(), R.id.recyclerViewReaders);
                assertEquals(1, list.getAdapter().getItemCount());
                // The username shown is "@" plus Bob's id, because that is how the Reader was
                // written here, not his handle in Users.
                assertEquals("Bob Ray\n@" + BOB + "\n", texts(row(list, 0)));
            }
        }
    }

    @Test
    public void ownProfileListsEveryStatusAndEditsAndDeletesAStory() {
        // The stories counter is set to 2 so the delete below can be seen lowering it to 1.
        FirebaseFirestore.getInstance().document("Users/" + me).update("stories", 2);
        try (ActivityController<ProfileActivity> p = profile(me)) {
            Activity a = p.get();
            assertShows(storyRow(a, "Mine approved"), "Published");
            assertShows(storyRow(a, "Mine pending"), "In Review");
            // On her own profile Ann sees logout and no Read button.
            assertTrue(a.findViewById(R.id.imageViewLogoutProfile).isShown());
            assertFalse(a.findViewById(R.id.buttonReadProfile).isShown());
            click(storyRow(a, "Mine approved").findViewById(R.id.imageViewEditRowUserCommunity));
            Intent edit = nextStarted(a);
            assertEquals("edit", edit.getStringExtra("story_type"));
            try (ActivityController<AddStoryActivity> e = start(AddStoryActivity.class, edit)) {
                type(e.get(), R.id.editTextNameAddStory, "Mine renamed");
                click(e.get(), R.id.buttonNext);
            }
            // Editing an approved story stores the new title and puts the story back under review.
            assertEquals("Mine renamed", doc("Stories/s1", CommunityStory.class).getStoryTitle());
            assertShows(storyRow(a, "Mine renamed"), "In Review");

            // No comes first and the story must survive it; Yes then deletes it, and the existence
            // check runs before each tap.
            for (int answer : new int[]{R.id.buttonNoDialogLogout, R.id.buttonYesDialogLogout}) {
                assertTrue(doc("Stories/s2").exists());
                click(storyRow(a, "Mine pending").findViewById(R.id.imageViewDeleteRowUserCommunity));
                answerDialog(answer);
            }
            assertFalse(doc("Stories/s2").exists());
            // The Firestore counter and the count on screen both drop from 2 to 1.
            assertEquals("1 1", userDoc(me).getStories() + " " + text(a, R.id.textViewStoriesProfile));
        }
    }

    @Test
    public void otherProfileListsApprovedStoriesOpensOneAndReadsTheUser() {
        try (ActivityController<ProfileActivity> p = profile(BOB)) {
            assertShows(p.get(), "Bob Ray\n@bobray5678\n");
            // Only s3 is listed: s4 is rejected, and Ann's stories belong to another profile.
            assertEquals(1, list(p.get(), R.id.recyclerViewStoriesProfile).getAdapter().getItemCount());
            View row = storyRow(p.get(), "His approved");
            // On someone else's profile the rows offer no delete, and there is no logout.
            assertFalse(row.findViewById(R.id.imageViewDeleteRowUserCommunity).isShown());
            assertFalse(p.get().findViewById(R.id.imageViewLogoutProfile).isShown());
            click(row);
            Intent open = nextStarted(p.get());
            assertEquals("EpisodeListActivity s3 " + BOB, startedClass(open) + " "
                    + open.<CommunityStory>getParcelableExtra("story").getStoryId() + " " + open.getStringExtra("user_id"));
            // Reading Bob from his profile writes the same follow documents and counters as a read
            // back from a notification.
            click(p.get(), R.id.buttonReadProfile);
            assertEquals("Ann Lee", doc("Users/" + BOB + "/Readers/" + me, Reader.class).getName());
            assertEquals("Bob Ray", doc("Users/" + me + "/Readings/" + BOB, Reader.class).getName());
            assertEquals("1 1", userDoc(me).getReadings() + " " + userDoc(BOB).getReaders());
            NotificationModel n = result(FirebaseFirestore.getInstance().document("Users/" + BOB).collection("Notifications").get())
                    .getDocuments().get(0).toObject(NotificationModel.class);
            // The new notification names Ann and starts unread, with readingStatus false.
            assertEquals("reading " + me + " Ann Lee false false",
                    n.getNotificationType() + " " + n.getUserId() + " " + n.getUserProfileName() + " " + n.isReadingStatus() + " " + n.isRead());
            // After the read the button reads "Reading" and is disabled, and Bob's readers count
            // shows 1.
            assertEquals("Reading 1", text(p.get(), R.id.buttonReadProfile) + " " + text(p.get(), R.id.textViewReadersProfile));
            assertFalse(p.get().findViewById(R.id.buttonReadProfile).isEnabled());
        }
    }

    @Test
    public void logoutSignsOutClearsTheAccountAndResetsTheCommunityScreen() {
        // totalInvites is 2 so the invites badge has a value that logout has to clear.
        user(me, "Ann Lee", "@annlee1234", 3, 2);
        set("Users/" + me + "/Notifications/n1", new NotificationModel("n1", BOB, "reading", "Bob Ray", "", "", "", "", "", false, false, "@bobray5678"));
        try (ActivityController<CommunityStoriesChatActivity> c = start(CommunityStoriesChatActivity.class, null)) {
            Activity community = c.get();
            assertTrue(community.findViewById(R.id.imageViewNotificationBadgeCommunityChat).isShown());
            // The two badges show Ann's diamonds and invites.
            assertEquals("3 2", text(community, R.id.badge) + " " + text(community, R.id.badgeInvites));
            try (ActivityController<ProfileActivity> p = profile(me)) {
                click(p.get(), R.id.imageViewLogoutProfile);
                answerDialog(R.id.buttonYesDialogLogout);
                assertTrue(p.get().isFinishing());
            }
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            // Logout removes the diamonds, user name and profile name keys.
            assertFalse(prefs.contains("diamonds") || prefs.contains("user_name") || prefs.contains("profile_name"));
            // The community screen still open underneath has to hide the bell and both badges.
            for (int id : new int[]{R.id.imageViewNotificationBadgeCommunityChat, R.id.badge, R.id.badgeInvites}) {
                assertFalse(community.findViewById(id).isShown());
            }
        }
    }

    @Test
    public void profileVotesFollowTheCommunityRules() {
        // Ann has already downvoted s3 before the profile opens.
        put("Stories/s3/Downvote/" + me, "userId", me);
        try (ActivityController<ProfileActivity> p = profile(BOB)) {
            click(storyRow(p.get(), "His approved").findViewById(R.id.linearLayoutUpVote));
            assertTrue(doc("Stories/s3/Upvote/" + me).exists());
            assertFalse(doc("Stories/s3/Downvote/" + me).exists());
            CommunityStory stored = doc("Stories/s3", CommunityStory.class);
            // Upvoting over a downvote moves the vote: upvotes go from 1 to 2 and downvotes from 1
            // to 0.
            assertEquals("2 0", stored.getUpvotes() + " " + stored.getDownvotes());
            assertShows(storyRow(p.get(), "His approved"), "2\n0\n");
        }
        // Signed out, a downvote shows the login message and leaves the counts unchanged.
        FirebaseAuth.getInstance().signOut();
        try (ActivityController<ProfileActivity> p = profile(BOB)) {
            click(storyRow(p.get(), "His approved").findViewById(R.id.linearLayoutDownVote));
            assertShows(p.get(), "Login to like story.");
            assertEquals(0, doc("Stories/s3", CommunityStory.class).getDownvotes());
        }
    }

    @Test
    public void profileRowsShowAndTakeOnlyTheirOwnStoryWhileRecycledOrRemoved() {
        // Seven more of Bob's stories, s5 to s11, each upvoted by Ann except s10.
        for (int n = 5; n <= 11; n++) {
            story("s" + n, BOB, "approved", "His " + n, 0, 0);
            if (n != 10) put("Stories/s" + n + "/Upvote/" + me, "userId", me);
        }
        try (ActivityController<ProfileActivity> p = profile(BOB)) {
            RecyclerView list = list(p.get(), R.id.recyclerViewStoriesProfile);
            list.scrollBy(0, 100000); // the vote lookups of the rows passed return after their rows show the top again
            list.scrollBy(0, -100000);
            TestSupport.idle();
            View top = list.getChildAt(0);
            // The top row is s10, the only story without Ann's vote, so its arrow must show the
            // unclicked drawable.
            assertTrue(texts(top).startsWith("His 10\n"));
            assertEquals(R.drawable.upvote_story_uncliked, shadowOf(((ImageView) top.findViewById(R.id.imageViewUpVote)).getDrawable()).getCreatedFromResId());
        }
        try (ActivityController<ProfileActivity> p = profile(me)) {
            View gone = storyRow(p.get(), "Mine pending"); // tapped while it is being removed
            click(gone.findViewById(R.id.imageViewDeleteRowUserCommunity));
            // Yes confirms the delete while the row view is still held for the taps below.
            answerDialog(R.id.buttonYesDialogLogout);
            // Vote and review taps on the removed row must write no vote for s1, the other story
            // on Ann's profile.
            for (int id : new int[]{R.id.linearLayoutUpVote, R.id.linearLayoutDownVote, R.id.linearLayoutPendingRowUserCommunity}) {
                click(gone.findViewById(id));
            }
            assertFalse(doc("Stories/s1/Upvote/" + me).exists() || doc("Stories/s1/Downvote/" + me).exists());
        }
    }

    @Test
    public void readerRowsShowTheirOwnUserAfterScrolling() {
        // Twenty readers, r10 to r29, stored without a name, so each row's name has to come from
        // that user's Users document.
        for (int i = 10; i < 30; i++) {
            user("r" + i, "Reader " + i, "@r" + i, 0, 0);
            set("Users/" + me + "/Readers/r" + i, new Reader("r" + i, "", "@r" + i, ""));
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReadersActivity.class).putExtra("type", "Readers").putExtra("userId", me);
        try (ActivityController<ReadersActivity> r = start(ReadersActivity.class, open)) {
            RecyclerView list = list(r.get(), R.id.recyclerViewReaders);
            list.scrollBy(0, 100000); // the user lookups of the rows passed return after their rows show the top again
            list.scrollBy(0, -100000);
            TestSupport.idle();
            // The first two rows are r29 and r28, each showing its own user's name after the fast
            // scroll.
            assertEquals("Reader 29\n@r29\nReader 28\n@r28\n", texts(list.getChildAt(0)) + texts(list.getChildAt(1)));
        }
    }
}
