/*
 * Drives the community feed screen under Robolectric, seeding stories and users through Fx and
 * checking list counts, row text, stored documents and the intents each tap starts. Every test
 * starts its own screens, which Fx closes afterwards, and each tap or write is followed by idle so
 * pending service work has finished before an assertion. Filters open a dialog from the filter
 * icon and pick a list position; some positions then need a second pick, or typed text confirmed
 * with yes.
 */
package lormerex.timibz.com.community;

import static lormerex.timibz.com.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import java.util.*;
import lormerex.timibz.com.CommunityStories.*;
import lormerex.timibz.com.Models.User;
import lormerex.timibz.com.Models.community.CommunityStory;
import lormerex.timibz.com.R;
import lormerex.timibz.com.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The community screen (the app's start), and who may add a story. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends Fx {

    private static final int LIST = storiesRecycleView;

    /**
     * Opens the filter dialog and taps the option at that list position; the number is an index
     * into the dialog's ListView, not a named choice.
     */
    private void filter(CommunityStoriesChatActivity a, int option) {
        click(a, imageViewFilterStory);
        pick(option);
    }

    @Test
    public void pagesAndFiltersApprovedStories() {
        // Nine approved stories with upvotes n and date 10000 - n*1000, so s9 has the most upvotes
        // and the oldest date; s5 is the only author Zed, s8 and s9 are the only Horror stories
        // and s7 is the only Spanish one.
        for (int n = 1; n <= 9; n++) {
            putStory("s" + n, "Title " + n, "u" + n, n == 5 ? "Zed" : "Writer", n, n >= 8 ? "Horror" : "Comedy",
                    n == 7 ? "Spanish" : "English", 10000L - n * 1000L, "approved");
        }
        // A pending story with 100 upvotes, far more than any other, must never appear: counts
        // below stop at 9, never 10.
        putStory("p", "Pending one", "u0", 100, "pending");
        CommunityStoriesChatActivity a = start(CommunityStoriesChatActivity.class, null);
        // The first page holds 7 of the 9 approved stories; scrolling far past the end loads the
        // other 2.
        assertEquals(7, count(a, LIST));
        assertEquals("Title 9", rowText(a, LIST, 0, storyTitle));
        ((RecyclerView) a.findViewById(LIST)).scrollBy(0, 100000);
        idle();
        assertEquals(9, count(a, LIST));

        filter(a, 1);
        // This option puts Title 1 first, the story with the newest date and the fewest upvotes.
        assertEquals("Title 1", rowText(a, LIST, 0, storyTitle));
        filter(a, 2);
        assertEquals(7, count(a, LIST));
        filter(a, 3);
        // A second pick inside the option; the two rows left match the two Horror stories, with
        // Title 9 first.
        pick(3);
        assertEquals(2, count(a, LIST));
        assertEquals("Title 9", rowText(a, LIST, 0, storyTitle));
        filter(a, 5);
        // Leaves only Title 7, the single Spanish story.
        pick(1);
        assertEquals(1, count(a, LIST));
        assertEquals("Title 7", rowText(a, LIST, 0, storyTitle));
        filter(a, 4);
        // The lower-case "zed" still finds author Zed, so the author search ignores case.
        type(dialog(), "zed");
        yes();
        assertEquals(1, count(a, LIST));
        assertEquals("Title 5", rowText(a, LIST, 0, storyTitle));
        filter(a, 6);
        // Upper-case text still finds Title 3, so the title search ignores case too.
        type(dialog(), "TITLE 3");
        yes();
        assertEquals(1, count(a, LIST));
        assertEquals("Title 3", rowText(a, LIST, 0, storyTitle));
    }

    @Test
    public void failedSearchesCloseTheProgress() {
        putStory("s1", "Title 1", "u1", 1, "approved");
        CommunityStoriesChatActivity a = start(CommunityStoriesChatActivity.class, null);
        // From here every read under Stories fails; for both text searches the latest dialog must
        // be closed, not left spinning.
        TestSupport.refuse(path -> path.startsWith("Stories"));
        for (int option : new int[]{4, 6}) {
            filter(a, option);
            type(dialog(), "title");
            yes();
            assertFalse(dialog().isShowing());
        }
    }

    @Test
    public void votesUpAndDown() {
        putStory("s1", "Vote me", "w1", 5, "approved");
        CommunityStoriesChatActivity a = start(CommunityStoriesChatActivity.class, null);
        // Signed out, an upvote only shows a snackbar and writes nothing.
        clickRow(a, LIST, 0, linearLayoutUpVote);
        assertEquals("Login to like story.", snack(a));

        String uid = signIn("ann", 0, 0, false, false);
        // Screens are closed and restarted so the feed is built again with the signed-in user.
        closeScreens();
        a = start(CommunityStoriesChatActivity.class, null);
        clickRow(a, LIST, 0, linearLayoutUpVote);
        assertTrue(doc("Stories/s1/Upvote/" + uid).exists());
        // The upvote leaves a marker document named by the user's uid and raises the count from 5
        // to 6.
        assertEquals(6, doc("Stories/s1", CommunityStory.class).getUpvotes());

        // A downvote after an upvote moves the marker: upvotes fall back from 6 to 5 and downvotes
        // go from 0 to 1.
        clickRow(a, LIST, 0, linearLayoutDownVote);
        assertTrue(doc("Stories/s1/Downvote/" + uid).exists());
        assertFalse(doc("Stories/s1/Upvote/" + uid).exists());
        CommunityStory s = doc("Stories/s1", CommunityStory.class);
        assertEquals(5, s.getUpvotes());
        assertEquals(1, s.getDownvotes());
    }

    @Test
    public void topBarHintsAndPushRouter() {
        // Fx turns hints off before each test; this one turns them back on to see the first-run
        // dialogs.
        prefs().edit().putBoolean("is_show_hint", true).commit();
        String uid = signIn("ann", 1, 2, false, false);
        // An unread notification, which makes the bell badge visible below.
        put("Users/" + uid + "/Notifications/n1", "notificationId", "n1", "read", false, "notificationType", "reading");
        CommunityStoriesChatActivity a = start(CommunityStoriesChatActivity.class, null);

        // first-run hints and welcome sound
        Dialog hint = ShadowDialog.getShownDialogs().get(0);
        // Dismissing the first hint brings up a second dialog; afterwards both hint flags are
        // false and version_code is stored as 1.
        hint.dismiss();
        idle();
        assertNotSame(hint, dialog());
        assertTrue(dialog().isShowing());
        assertFalse(prefs().getBoolean("is_show_hint", true) || prefs().getBoolean("is_show_invite_hint", true));
        assertEquals(1, prefs().getInt("version_code", -1));

        // rewarded video
        click(a, diamond);
        assertEquals("Watch reward video to earn diamond.", text(dialog().getWindow().getDecorView(), textViewTitleDialogLogout));
        // Confirming the reward dialog adds one diamond: 1 from signIn becomes 2, both in the
        // Users document and on the badge.
        yes();
        assertEquals("You have been rewarded one diamond.", toast());
        assertEquals(2, doc("Users/" + uid, User.class).getDiamond());
        assertEquals("2", text(a, badge));

        click(a, imageViewTotalInvites);
        // The invite text ends with the signed-in name, here "ann".
        assertTrue(next(a).getStringExtra(Intent.EXTRA_TEXT).endsWith("get a bonus: ann"));
        click(a, star);
        assertEquals("market://details?id=lormerex.timibz.com", next(a).getData().toString());
        click(a, oldStories);
        assertEquals(".StoriesCategoryGridviewActivity", nextName(a));
        click(a, imageViewShareCommunity);
        Intent share = next(a);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(a.getString(R.string.share_story_message_en),
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        click(a, imageViewAboutCommunity);
        // The about screen is started from the intent the icon launched, to read its text.
        CommunityStoryInfoActivity info = start(CommunityStoryInfoActivity.class, next(a));
        assertEquals(a.getString(R.string.community_about_text), text(info, textViewCommunityInfo));

        View bell = a.findViewById(imageViewNotificationBadgeCommunityChat);
        assertEquals(View.VISIBLE, bell.getVisibility());
        // Tapping the bell hides the badge and opens the notification list.
        click(bell);
        assertEquals(View.GONE, bell.getVisibility());
        assertEquals(".Notifications.NotificationActivity", nextName(a));

        // the push router
        Intent push = new Intent(RuntimeEnvironment.getApplication(), CommunityStoriesChatActivity.class)
                .putExtra("data_type", "new_episode").putExtra("user_id", "w1").putExtra("story_id", "s1");
        // Starting the feed with push extras makes it start another screen at once; data_type
        // new_episode leads to the episode list.
        Intent episodes = next(start(CommunityStoriesChatActivity.class, push));
        // The story is written after routing and before the episode list starts, so that screen
        // reads "Pushed" when it opens.
        putStory("s1", "Pushed", "w1", 1, "approved");
        assertEquals("Pushed", text(start(EpisodeListActivity.class, episodes), textViewEpisodeList));
        // Same push with data_type read routes to the profile of user_id w1.
        push.putExtra("data_type", "read");
        Intent profile = next(start(CommunityStoriesChatActivity.class, push));
        assertEquals(".Profile.ProfileActivity", profile.getComponent().getShortClassName());
        assertEquals("w1", profile.getStringExtra("user_id"));
    }

    @Test
    public void addStoryNeedsVerifiedUserAndDiamonds() {
        CommunityStoriesChatActivity a = start(CommunityStoriesChatActivity.class, null);
        // With nobody signed in, the add button sends the user to login.
        click(a, imageViewAddStory);
        assertEquals(".Registration.LoginActivity", nextName(a));
        // An email account is created and the preferences say email sign-up with 5 diamonds, yet
        // login still opens; the same account with facebook sign-up reaches AddStoryActivity.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("eve@mail.com", "secret1");
        idle();
        prefs().edit().putInt("diamonds", 5).putString("sign_up_type", "email").commit();
        click(a, imageViewAddStory);
        assertEquals(".Registration.LoginActivity", nextName(a));
        prefs().edit().putString("sign_up_type", "facebook").commit();
        click(a, imageViewAddStory);
        assertEquals(".CommunityStories.AddStoryActivity", nextName(a));

        signIn("ann", 1, 0, false, false);
        click(a, imageViewAddStory);
        // With 1 diamond no screen starts and a snackbar asks for 2.
        assertNull(next(a));
        assertEquals("You need 2 diamonds to add a new story.", snack(a));
        // An admin with 0 diamonds still reaches AddStoryActivity; a fresh feed is started so it
        // reads the new preferences.
        signIn("boss", 0, 0, true, false);
        click(start(CommunityStoriesChatActivity.class, null), imageViewAddStory);
        assertEquals(".CommunityStories.AddStoryActivity", nextName(a));
    }

    @Test
    public void recycledRowsKeepTheirOwnVoteIcons() {
        String uid = signIn("ann", 0, 0, false, false);
        // Seven stories with upvotes n; the signed-in user has upvoted s1 to s5 only.
        for (int n = 1; n <= 7; n++) {
            putStory("s" + n, "Title " + n, "w" + n, n, "approved");
            if (n < 6) put("Stories/s" + n + "/Upvote/" + uid, "userId", uid);
        }
        RecyclerView rv = start(CommunityStoriesChatActivity.class, null).findViewById(LIST);
        rv.scrollBy(0, 100000); // the vote lookups of the rows passed return after their rows show the top again
        rv.scrollBy(0, -100000);
        idle();
        // Title 7 sits on top with the most upvotes, so rows 0 and 1 are s7 and s6, which this
        // user never upvoted; their icons must stay unclicked even though the recycled views once
        // showed upvoted stories.
        assertEquals("Title 7", text(rv.getChildAt(0), storyTitle));
        for (int i = 0; i < 2; i++) {
            ImageView up = rv.getChildAt(i).findViewById(imageViewUpVote);
            assertEquals(R.drawable.upvote_story_uncliked, shadowOf(up.getDrawable()).getCreatedFromResId());
        }
    }
}
