package lormerex.timibz.com.community;

import static lormerex.timibz.com.community.Fx.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;

import lormerex.timibz.com.CommunityStories.CommunityStoriesChatActivity;
import lormerex.timibz.com.CommunityStories.CommunityStoryInfoActivity;
import lormerex.timibz.com.CommunityStories.EpisodeListActivity;
import lormerex.timibz.com.R;
import lormerex.timibz.com.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2 and 8: the community screen (the app's start). */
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

    @Test
    public void votesUpAndDownSignedInAndAsksSignedOutToLogin() {
        putStory("s1", "Vote me", "w1", 5, "approved");
        CommunityStoriesChatActivity a = start(CommunityStoriesChatActivity.class, null);
        click(row(a, R.id.storiesRecycleView, 0).findViewById(R.id.linearLayoutUpVote));
        assertEquals("Login to like story.", snack(a));
        assertFalse(doc("Stories/s1/Upvote/x").exists());

        String uid = signIn("ann", 0, 0, false, false);
        a = start(CommunityStoriesChatActivity.class, null);
        View row = row(a, R.id.storiesRecycleView, 0);
        click(row.findViewById(R.id.linearLayoutUpVote));
        assertTrue(doc("Stories/s1/Upvote/" + uid).exists());
        assertEquals(6, doc("Stories/s1").toObject(lormerex.timibz.com.Models.community.CommunityStory.class).getUpvotes());
        assertEquals("6", text(row(a, R.id.storiesRecycleView, 0), R.id.textViewupVote));

        click(row(a, R.id.storiesRecycleView, 0).findViewById(R.id.linearLayoutDownVote));
        assertTrue(doc("Stories/s1/Downvote/" + uid).exists());
        assertFalse(doc("Stories/s1/Upvote/" + uid).exists());
        lormerex.timibz.com.Models.community.CommunityStory s =
                doc("Stories/s1").toObject(lormerex.timibz.com.Models.community.CommunityStory.class);
        assertEquals(5, s.getUpvotes());
        assertEquals(1, s.getDownvotes());
    }

    @Test
    public void rewardInviteRateOldShareAboutBellHintsAndPushRouter() {
        prefs().edit().putBoolean("is_show_hint", true).commit();
        String uid = signIn("ann", 1, 2, false, false);
        put("Users/" + uid + "/Notifications/n1", "notificationId", "n1", "read", false, "notificationType", "reading");
        CommunityStoriesChatActivity a = start(CommunityStoriesChatActivity.class, null);

        // first run: the special story hint, then the invite hint; the welcome sound once per version
        Dialog hint = shown(a.getString(R.string.community_special_hint));
        assertNull(shown(a.getString(R.string.community_invite_hint)));
        hint.dismiss();
        idle();
        assertTrue(shown(a.getString(R.string.community_invite_hint)).isShowing());
        assertFalse(prefs().getBoolean("is_show_hint", true));
        assertFalse(prefs().getBoolean("is_show_invite_hint", true));
        assertEquals(1, prefs().getInt("version_code", -1));

        // rewarded video: one diamond more, kept in the preferences and the user's document
        assertEquals("1", ((TextView) a.findViewById(R.id.badge)).getText().toString());
        assertEquals("2", ((TextView) a.findViewById(R.id.badgeInvites)).getText().toString());
        click(a, R.id.diamond);
        assertEquals("Watch reward video to earn diamond.",
                ((TextView) dialog().findViewById(R.id.textViewTitleDialogLogout)).getText().toString());
        click(dialog().findViewById(R.id.buttonYesDialogLogout));
        assertEquals("You have been rewarded one diamond.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, prefs().getInt("diamonds", 0));
        assertEquals(2, doc("Users/" + uid).toObject(lormerex.timibz.com.Models.User.class).getDiamond());
        assertEquals("2", ((TextView) a.findViewById(R.id.badge)).getText().toString());

        click(a, R.id.imageViewTotalInvites);
        Intent invite = next(a);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).endsWith("get a bonus: ann"));

        click(a, R.id.star);
        assertEquals("market://details?id=lormerex.timibz.com", next(a).getData().toString());

        click(a, R.id.oldStories);
        assertEquals("lormerex.timibz.com.StoriesCategoryGridviewActivity", next(a).getComponent().getClassName());

        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, "Share", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        click(found.get(0));
        Intent share = next(a);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(a.getString(R.string.share_story_message_en),
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        found.clear();
        a.getWindow().getDecorView().findViewsWithText(found, "About", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        click(found.get(0));
        CommunityStoryInfoActivity info = start(CommunityStoryInfoActivity.class, next(a));
        assertEquals(a.getString(R.string.community_about_text),
                ((TextView) info.findViewById(R.id.textViewCommunityInfo)).getText().toString());
        click(info, R.id.back);
        assertTrue(info.isFinishing());

        View bell = a.findViewById(R.id.imageViewNotificationBadgeCommunityChat);
        assertEquals(View.VISIBLE, bell.getVisibility());
        click(bell);
        assertEquals(View.GONE, bell.getVisibility());
        assertEquals(".Notifications.NotificationActivity", next(a).getComponent().getShortClassName());

        // the push router
        putStory("s1", "Pushed", "w1", 1, "approved");
        put("Episodes/e1", "episodeId", "e1", "storyId", "s1", "userId", "w1", "authorList", new ArrayList<>(),
                "episodeCreationDate", new java.util.Date(5));
        Intent push = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommunityStoriesChatActivity.class)
                .putExtra("data_type", "new_episode").putExtra("user_id", "w1")
                .putExtra("story_id", "s1").putExtra("episode_id", "e1");
        CommunityStoriesChatActivity routed = start(CommunityStoriesChatActivity.class, push);
        EpisodeListActivity episodes = start(EpisodeListActivity.class, next(routed));
        assertEquals("Pushed", text(episodes.getWindow().getDecorView(), R.id.textViewEpisodeList));
        assertEquals("Episode No 1", text(row(episodes, R.id.recyclerViewEpisodes, 0), R.id.textViewEpisodeNoRowEpisode));

        push.putExtra("data_type", "read");
        Intent profile = next(start(CommunityStoriesChatActivity.class, push));
        assertEquals(".Profile.ProfileActivity", profile.getComponent().getShortClassName());
        assertEquals("w1", profile.getStringExtra("user_id"));
    }
}
