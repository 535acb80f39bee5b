/*
 * Covers the episode list of story s1 and the episode reader. putStoryWithEpisodes stores the
 * episodes and their messages out of order, so the assertions show that screens sort episodes by
 * creation date and lines by messageId. The list tests cover the owner's add row and edit button
 * and another user's report. They also cover the rules that block adding or editing by story
 * status and diamonds. The edit tests save episode e1, including saves that fail partway through
 * TestSupport.refuse and are retried. The reader test steps forward and back between the two
 * episodes.
 */
package lormerex.timibz.com.community;

import static lormerex.timibz.com.R.id.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import java.util.*;
import lormerex.timibz.com.CommunityStories.*;
import lormerex.timibz.com.Models.community.*;
import lormerex.timibz.com.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A story's episode list (and its rules) and the episode reader. */
@RunWith(RobolectricTestRunner.class)
public class EpisodesTest extends Fx {

    static final int EPISODES = recyclerViewEpisodes, CHAT = recyclerViewChatDetail;

    /**
     * Builds an author map as episodes store it; only position 0 is marked selected, so the
     * narrator is selected and the second speaker is not.
     */
    static Object speaker(String name, int position) {
        return map("authorName", name, "position", position, "color", "#1565C0", "selected", position == 0);
    }

    /** Story s1 with episodes e1 (older) and e2 of three lines each, stored out of order. */
    static void putStoryWithEpisodes(String owner, String status) {
        putStory("s1", "Night Bus", owner, 3, status);
        put("Episodes/e2", "episodeId", "e2", "storyId", "s1", "userId", owner, "authorList",
                List.of(speaker("Narrator", 0), speaker("Bob", 1)), "episodeCreationDate", new Date(2000));
        put("Episodes/e1", "episodeId", "e1", "storyId", "s1", "userId", owner, "authorList",
                List.of(speaker("Narrator", 0), speaker("Ann", 1)), "episodeCreationDate", new Date(1000));
        for (String e : new String[]{"e1", "e2"}) {
            // Message ids become e11, e12, e13 and so on; message 1 is spoken by Ann and the
            // others by the narrator, which the reader checks on its first row.
            for (int m : new int[]{2, 3, 1}) {
                put("Episodes/" + e + "/Messages/" + e + m, "messageId", m, "message", e + " line " + m, "type", "text",
                        "author", m == 1 ? speaker("Ann", 1) : speaker("Narrator", 0));
            }
        }
    }

    /**
     * Opens the list directly with the story parcel and user_id extras so the owner's view can be
     * reopened after each rewrite of s1.
     */
    EpisodeListActivity ownersList(String owner) {
        closeScreens();
        return start(EpisodeListActivity.class, new Intent(RuntimeEnvironment.getApplication(), EpisodeListActivity.class)
                .putExtra("story", doc("Stories/s1", CommunityStory.class)).putExtra("user_id", owner));
    }

    @Test
    public void ownerAddsAndEditsOthersReport() {
        String owner = signIn("own", 2, 0, false, false);
        putStoryWithEpisodes(owner, "approved");
        EpisodeListActivity list = fromFeed(EpisodeListActivity.class, relativeLayout2);
        // The owner sees both episodes plus an add row at the end; another user sees only the two
        // episodes.
        assertEquals(3, count(list, EPISODES));
        assertEquals("Episode No 2", rowText(list, EPISODES, 1, textViewEpisodeNoRowEpisode));
        clickRow(list, EPISODES, 2, linearLayoutAddEpisodeRowEpisode);
        Intent add = next(list);
        // Adding passes type add, origin update_story and the three distinct speakers of both
        // episodes: Narrator, Bob and Ann.
        assertEquals("add/update_story", add.getStringExtra("type") + "/" + add.getStringExtra("from"));
        assertEquals(3, add.<Author>getParcelableArrayListExtra("authors").size());
        // Row 1 is e2, the newer episode, because e1 is sorted first by date.
        clickRow(list, EPISODES, 1, imageViewEditRowEpisode);
        Intent edit = next(list);
        assertEquals("edit/e2", edit.getStringExtra("type") + "/" + edit.getStringExtra("episodeId"));

        closeScreens();
        signIn("other", 0, 0, false, false);
        list = fromFeed(EpisodeListActivity.class, relativeLayout2);
        assertEquals(2, count(list, EPISODES));
        // For a non-owner the check icon opens the report dialog; picking the second reason stores
        // reason Content with episode e1 and episode name 1.
        clickRow(list, EPISODES, 0, imageViewCheckRowFilter);
        assertEquals(View.VISIBLE, dialog().findViewById(textViewTitle).getVisibility());
        pick(1);
        assertEquals("Report sent.", snack(list));
        DocumentSnapshot report = docs("Reports").get(0);
        assertEquals("Content|e1|1", report.getString("reason") + "|" + report.getString("episodeId") + "|"
                + report.getString("episodeName"));
        // A second report of the same episode is refused, and no document is added.
        clickRow(list, EPISODES, 0, imageViewCheckRowFilter);
        assertEquals("You have already reported this episode.", snack(list));
        assertEquals(1, docs("Reports").size());
    }

    @Test
    public void blockedByStatusAndDiamonds() {
        String owner = signIn("own", 1, 0, false, false);
        // Each case rewrites s1 with one status. Signed in with 1 as the second argument, an
        // approved story still blocks adding because 2 diamonds are needed.
        String[][] cases = {{"pending", "Please wait for the approval of the story."},
                {"rejected", "Your story has been rejected you can't add more episodes for this story."},
                {"approved", "You need 2 diamonds to add a new episode."}};
        for (String[] c : cases) {
            putStoryWithEpisodes(owner, c[0]);
            EpisodeListActivity list = ownersList(owner);
            clickRow(list, EPISODES, 2, linearLayoutAddEpisodeRowEpisode);
            assertEquals(c[1], snack(list));
            assertNull(next(list));
        }
        // Editing is also blocked while the story is pending, with its own message.
        putStoryWithEpisodes(owner, "pending");
        EpisodeListActivity list = ownersList(owner);
        clickRow(list, EPISODES, 0, imageViewEditRowEpisode);
        assertEquals("Stories can't be edited while In Review.", snack(list));
        assertNull(next(list));    }

    @Test
    public void savingAnEditSendsToReview() {
        String owner = signIn("own", 4, 0, false, false);
        putStoryWithEpisodes(owner, "approved");
        EpisodeListActivity list = ownersList(owner);
        clickRow(list, EPISODES, 0, imageViewEditRowEpisode);
        // The edit intent from the list opens the editor on e1 with its three stored lines.
        AddEpisodeActivity ed = start(AddEpisodeActivity.class, next(list));
        assertEquals(3, count(ed, recyclerViewAddEpisode));
        for (int n = 4; n <= 50; n++) send(ed, "Line " + n);
        click(ed, textViewDone);
        assertEquals("Story updated successfully.", toast());
        assertEquals(50, docs("Episodes/e1/Messages").size());
        // Saving an edit puts the story back to pending.
        assertEquals("pending", doc("Stories/s1", CommunityStory.class).getStatus());

    }

    @Test
    public void failedEditSavesKeepTheLines() {
        String owner = signIn("own", 4, 0, false, false);
        putStoryWithEpisodes(owner, "approved");
        // The owner's user document is removed first, and the final save below still succeeds
        // without it.
        FirebaseFirestore.getInstance().document("Users/" + owner).delete();
        EpisodeListActivity list = ownersList(owner);
        clickRow(list, EPISODES, 0, imageViewEditRowEpisode);
        AddEpisodeActivity ed = start(AddEpisodeActivity.class, next(list));
        for (int n = 4; n <= 50; n++) send(ed, "Line " + n);
        String lines = "Episodes/e1/Messages";
        // First the messages collection path is refused, then every message path; the dialog must
        // close both times.
        TestSupport.refuse(path -> path.equals(lines));
        click(ed, textViewDone);
        assertFalse(dialog().isShowing());
        TestSupport.refuse(path -> path.startsWith(lines + "/"));
        click(ed, textViewDone);
        assertFalse(dialog().isShowing());
        // Now only the new lines fail while e11, e12 and e13 go through; the toast names the
        // messages path and the editor stays open.
        TestSupport.refuse(path -> path.startsWith(lines + "/") && !path.matches(".*/e1[123]"));
        // Cleared so the toast read next is the one from this save.
        ShadowToast.reset();
        click(ed, textViewDone);
        assertTrue(toast().startsWith("Could not reach the service for " + lines));
        assertFalse(ed.isFinishing());
        // With refusals cleared the retry stores all 50 lines, so the failed saves lost none of
        // the typed lines.
        TestSupport.refuse(path -> false);
        click(ed, textViewDone);
        assertEquals("Story updated successfully.", toast());
        assertEquals(50, docs(lines).size());
    }

    @Test
    public void readsEpisodesInOrder() {
        putStoryWithEpisodes("own", "approved");
        EpisodeListActivity list = fromFeed(EpisodeListActivity.class, relativeLayout2);
        clickRow(list, EPISODES, 0, linearLayoutEpisodeRowEpisode);
        CommunityStoryChatDetailActivity reader = start(CommunityStoryChatDetailActivity.class, next(list));
        assertEquals("Night Bus", text(reader, textViewStoryTitleChatDetail));
        assertEquals("Episode 1", text(reader, textViewEpisodeChatDetail));
        assertEquals(3, count(reader, CHAT));
        // Lines show in messageId order 1, 2, 3, although they were stored as 2, 3, 1.
        for (int m = 1; m <= 3; m++) assertEquals("e1 line " + m, rowText(reader, CHAT, m - 1, txt_msg));
        assertEquals("Ann", rowText(reader, CHAT, 0, txt_person));
        // Previous is disabled on the first episode and Next on the last, so the reader never
        // steps past either end.
        assertFalse(reader.findViewById(buttonPreviousEpisode).isEnabled());

        click(reader, buttonNextEpisode);
        assertEquals("Episode 2", text(reader, textViewEpisodeChatDetail));
        assertEquals(3, count(reader, CHAT));
        assertEquals("e2 line 1", rowText(reader, CHAT, 0, txt_msg));
        assertFalse(reader.findViewById(buttonNextEpisode).isEnabled());
        click(reader, buttonPreviousEpisode);
        assertEquals("e1 line 1", rowText(reader, CHAT, 0, txt_msg));
    }
}
