package lormerex.timibz.com.community;

import static lormerex.timibz.com.community.Fx.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lormerex.timibz.com.CommunityStories.CommunityStoriesChatActivity;
import lormerex.timibz.com.CommunityStories.CommunityStoryChatDetailActivity;
import lormerex.timibz.com.CommunityStories.EpisodeListActivity;
import lormerex.timibz.com.Models.community.Author;
import lormerex.timibz.com.R;
import lormerex.timibz.com.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5 and 6: a story's episode list and the episode reader. */
@RunWith(RobolectricTestRunner.class)
public class EpisodesTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        prefs().edit().putBoolean("is_show_hint", false).commit();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    static List<Object> speakers(String... names) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            list.add(map("authorName", names[i], "position", i % 2, "color", "#1565C0", "selected", i == 0));
        }
        return list;
    }

    /** A story of "owner" with episodes e1 (older) and e2, each with messages given out of order. */
    static void putStoryWithEpisodes(String owner, String status) {
        putStory("s1", "Night Bus", owner, 3, status);
        put("Episodes/e2", "episodeId", "e2", "storyId", "s1", "userId", owner, "authorList", speakers("Narrator", "Bob"),
                "episodeCreationDate", new Date(2000));
        put("Episodes/e1", "episodeId", "e1", "storyId", "s1", "userId", owner, "authorList", speakers("Narrator", "Ann"),
                "episodeCreationDate", new Date(1000));
        for (String e : new String[]{"e1", "e2"}) {
            for (int m : new int[]{2, 3, 1}) {
                put("Episodes/" + e + "/Messages/" + e + "m" + m, "messageId", m, "message", e + " line " + m, "type", "text",
                        "author", speakers("Narrator", "Ann").get(m % 2));
            }
        }
    }

    /** Opens the story's episode list from the community screen. */
    static EpisodeListActivity openEpisodes() {
        CommunityStoriesChatActivity feed = start(CommunityStoriesChatActivity.class, null);
        click(row(feed, R.id.storiesRecycleView, 0).findViewById(R.id.relativeLayout2));
        return start(EpisodeListActivity.class, next(feed));
    }

    @Test
    public void ownerAddsAndEditsEpisodesOthersReportOnce() {
        String owner = signIn("own", 2, 0, false, false);
        putStoryWithEpisodes(owner, "approved");
        EpisodeListActivity list = openEpisodes();
        assertEquals("Night Bus", text(list.getWindow().getDecorView(), R.id.textViewEpisodeList));
        assertEquals(3, count(list, R.id.recyclerViewEpisodes));
        assertEquals("Episode No 2", text(row(list, R.id.recyclerViewEpisodes, 1), R.id.textViewEpisodeNoRowEpisode));
        assertEquals(View.VISIBLE, row(list, R.id.recyclerViewEpisodes, 2).findViewById(R.id.linearLayoutAddEpisodeRowEpisode).getVisibility());

        click(row(list, R.id.recyclerViewEpisodes, 2).findViewById(R.id.linearLayoutAddEpisodeRowEpisode));
        Intent add = next(list);
        assertEquals(".CommunityStories.AddEpisodeActivity", add.getComponent().getShortClassName());
        assertEquals("add", add.getStringExtra("type"));
        assertEquals("update_story", add.getStringExtra("from"));
        ArrayList<Author> merged = add.getParcelableArrayListExtra("authors");
        assertEquals(3, merged.size());

        click(row(list, R.id.recyclerViewEpisodes, 1).findViewById(R.id.imageViewEditRowEpisode));
        Intent edit = next(list);
        assertEquals("edit", edit.getStringExtra("type"));
        assertEquals("e2", edit.getStringExtra("episodeId"));
        ArrayList<Author> own = edit.getParcelableArrayListExtra("authors");
        assertEquals("Bob", own.get(1).getAuthorName());

        signIn("other", 0, 0, false, false);
        list = openEpisodes();
        assertEquals(2, count(list, R.id.recyclerViewEpisodes));
        View report = row(list, R.id.recyclerViewEpisodes, 0).findViewById(R.id.imageViewCheckRowFilter);
        assertEquals(View.GONE, row(list, R.id.recyclerViewEpisodes, 0).findViewById(R.id.imageViewEditRowEpisode).getVisibility());
        click(report);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.textViewTitle).getVisibility());
        pick(1);
        assertEquals("Report sent.", snack(list));
        List<DocumentSnapshot> reports = docs("Reports");
        assertEquals(1, reports.size());
        assertEquals("Content", reports.get(0).getString("reason"));
        assertEquals("e1", reports.get(0).getString("episodeId"));
        assertEquals("1", reports.get(0).getString("episodeName"));
        click(report);
        assertEquals("You have already reported this episode.", snack(list));
        assertEquals(1, docs("Reports").size());
    }

    @Test
    public void readsAnEpisodeInOrderAndMovesToTheNext() {
        putStoryWithEpisodes("own", "approved");
        EpisodeListActivity list = openEpisodes();
        click(row(list, R.id.recyclerViewEpisodes, 0).findViewById(R.id.linearLayoutEpisodeRowEpisode));
        CommunityStoryChatDetailActivity reader = start(CommunityStoryChatDetailActivity.class, next(list));
        View top = reader.getWindow().getDecorView();
        assertEquals("Night Bus", text(top, R.id.textViewStoryTitleChatDetail));
        assertEquals("Episode 1", text(top, R.id.textViewEpisodeChatDetail));
        assertEquals(3, count(reader, R.id.recyclerViewChatDetail));
        for (int m = 1; m <= 3; m++) {
            assertEquals("e1 line " + m, text(row(reader, R.id.recyclerViewChatDetail, m - 1), R.id.txt_msg));
        }
        assertEquals("Ann", text(row(reader, R.id.recyclerViewChatDetail, 0), R.id.txt_person));
        assertFalse(reader.findViewById(R.id.buttonPreviousEpisode).isEnabled());

        click(reader, R.id.buttonNextEpisode);
        assertEquals("Episode 2", text(top, R.id.textViewEpisodeChatDetail));
        assertEquals(3, count(reader, R.id.recyclerViewChatDetail));
        assertEquals("e2 line 1", text(row(reader, R.id.recyclerViewChatDetail, 0), R.id.txt_msg));
        assertFalse(reader.findViewById(R.id.buttonNextEpisode).isEnabled());
        click(reader, R.id.buttonPreviousEpisode);
        assertEquals("e1 line 1", text(row(reader, R.id.recyclerViewChatDetail, 0), R.id.txt_msg));
    }
}
