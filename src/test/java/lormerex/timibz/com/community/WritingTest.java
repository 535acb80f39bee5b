package lormerex.timibz.com.community;

import static lormerex.timibz.com.community.Fx.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.List;

import lormerex.timibz.com.CommunityStories.AddEpisodeActivity;
import lormerex.timibz.com.CommunityStories.AddStoryActivity;
import lormerex.timibz.com.CommunityStories.AuthorListActivity;
import lormerex.timibz.com.CommunityStories.CommunityGalleryActivity;
import lormerex.timibz.com.CommunityStories.CommunityStoriesChatActivity;
import lormerex.timibz.com.Models.User;
import lormerex.timibz.com.Models.community.CommunityStory;
import lormerex.timibz.com.R;
import lormerex.timibz.com.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: adding a story and writing its episode. */
@RunWith(RobolectricTestRunner.class)
public class WritingTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        prefs().edit().putBoolean("is_show_hint", false).commit();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    private static void setText(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void addsStoryWithGalleryCoverLanguageAndCategoryThenOpensTheEditor() {
        String uid = signIn("ann", 2, 0, false, false);
        for (int i = 0; i < 25; i++) put(String.format("CommunityCovers/c%02d", i), "coverUrl", "https://covers/" + i + ".jpg");
        CommunityStoriesChatActivity feed = start(CommunityStoriesChatActivity.class, null);
        click(feed, R.id.imageViewAddStory);
        AddStoryActivity add = start(AddStoryActivity.class, next(feed));
        click(add, R.id.buttonNext);
        assertEquals("Please enter story title.", ShadowToast.getTextOfLatestToast());

        click(add, R.id.cardViewAddStoryCover);
        ShadowActivity.IntentForResult pickCover = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(1000, pickCover.requestCode);
        CommunityGalleryActivity gallery = start(CommunityGalleryActivity.class, pickCover.intent);
        assertEquals(20, count(gallery, R.id.recyclerViewCommunityGallery));
        ((RecyclerView) gallery.findViewById(R.id.recyclerViewCommunityGallery)).scrollBy(0, 100000);
        idle();
        assertEquals(25, count(gallery, R.id.recyclerViewCommunityGallery));
        click(row(gallery, R.id.recyclerViewCommunityGallery, 22).findViewById(R.id.imageViewRowGallery));
        assertTrue(gallery.isFinishing());
        shadowOf(add).receiveResult(pickCover.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        idle();
        assertEquals(View.VISIBLE, add.findViewById(R.id.imageViewAddTransparentCoverAddStory).getVisibility());

        setText(add, R.id.editTextNameAddStory, "Night Bus");
        click(add, R.id.buttonNext);
        assertEquals("Please enter description.", ShadowToast.getTextOfLatestToast());
        setText(add, R.id.editTextDescriptionAddStory, "A late ride.");
        click(add, R.id.buttonNext);
        assertEquals("Please select language.", ShadowToast.getTextOfLatestToast());
        click(add, R.id.editTextLanguageAddStory);
        pick(2);
        click(add, R.id.editTextCategoryAddStory);
        pick(3);
        click(add, R.id.buttonNext);

        Intent toEditor = next(add);
        assertEquals(".CommunityStories.AddEpisodeActivity", toEditor.getComponent().getShortClassName());
        assertEquals("add", toEditor.getStringExtra("type"));
        assertEquals("new_story", toEditor.getStringExtra("from"));
        CommunityStory story = toEditor.getParcelableExtra("story");
        assertEquals("Night Bus", story.getStoryTitle());
        assertEquals("https://covers/22.jpg", story.getStoryCover());
        assertEquals("English", story.getLanguage());
        assertEquals("Horror", story.getCategory());
        assertEquals(uid, story.getUserId());
        assertEquals("pending", story.getStatus());
        assertTrue(add.isFinishing());
        assertFalse(doc("Stories/" + story.getStoryId()).exists());
    }

    private static void addSpeaker(Activity ed, String name, String hex) {
        click(ed, R.id.buttonAddAuthor);
        Dialog d = dialog();
        type(d, name);
        click(d.findViewById(R.id.editTextColorAddAuthorDialog));
        click(dialog().getWindow().getDecorView().findViewWithTag(hex));
        click(d.findViewById(R.id.buttonYesDialogLogout));
    }

    private static void send(Activity ed, String line) {
        setText(ed, R.id.editTextAddEpisode, line);
        click(ed, R.id.imageViewSend);
    }

    @Test
    public void writesTheFirstEpisodeWithSpeakersAndSavesTheStory() {
        String uid = signIn("ann", 4, 0, false, true);
        put("Users/" + uid + "/Readers/r1", "userId", "r1", "name", "Rea");
        CommunityStory story = new CommunityStory("s9", "Night Bus", "A late ride.", "https://covers/1.jpg", "English",
                "Horror", 0, uid, "ann", 0, 0, "approved", "", "", "new_story", 0);
        AddEpisodeActivity ed = start(AddEpisodeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddEpisodeActivity.class).putExtra("story", story).putExtra("type", "add").putExtra("from", "new_story"));

        addSpeaker(ed, "Ann", "#1565C0");
        addSpeaker(ed, "Bob", "#2E7D32");
        assertEquals(3, count(ed, R.id.recyclerViewAuthorsAddEpisode));
        send(ed, "It was late.");
        click(row(ed, R.id.recyclerViewAuthorsAddEpisode, 1).findViewById(R.id.buttonAuthorRowAuthor));
        for (int n = 1; n <= 47; n++) send(ed, "Line " + n);
        assertEquals(48, count(ed, R.id.recyclerViewAddEpisode));
        click(ed, R.id.textViewDone);
        assertEquals("Story cannot be less than 50 lines.", snack(ed));

        row(ed, R.id.recyclerViewAddEpisode, 1).performLongClick();
        assertEquals(List.of("Edit", "Delete"), popup("Edit"));
        type(dialog(), "Ann speaks.");
        click(dialog().findViewById(R.id.buttonYesDialogLogout));
        assertEquals("Ann speaks.", text(row(ed, R.id.recyclerViewAddEpisode, 1), R.id.txt_msg));
        row(ed, R.id.recyclerViewAddEpisode, 2).performLongClick();
        popup("Delete");
        assertEquals(47, count(ed, R.id.recyclerViewAddEpisode));

        click(ed, R.id.imageViewAuthorAddEpisode);
        AuthorListActivity people = start(AuthorListActivity.class, next(ed));
        assertEquals(View.GONE, row(people, R.id.recyclerViewAuthorList, 0).findViewById(R.id.imageViewEditRowAuthor).getVisibility());
        click(row(people, R.id.recyclerViewAuthorList, 1).findViewById(R.id.imageViewEditRowAuthor));
        type(dialog(), "Anna");
        click(dialog().findViewById(R.id.buttonYesDialogLogout));
        click(row(people, R.id.recyclerViewAuthorList, 2).findViewById(R.id.imageViewDeleteRowAuthor));
        click(dialog().findViewById(R.id.buttonYesDialogLogout));
        assertEquals(2, count(people, R.id.recyclerViewAuthorList));
        assertEquals(2, count(ed, R.id.recyclerViewAuthorsAddEpisode));
        assertEquals("Anna", text(row(ed, R.id.recyclerViewAuthorsAddEpisode, 1), R.id.buttonAuthorRowAuthor));
        assertEquals("Anna", text(row(ed, R.id.recyclerViewAddEpisode, 1), R.id.txt_person));

        for (int n = 48; n <= 50; n++) send(ed, "Line " + n);
        click(ed, R.id.textViewDone);
        assertEquals("Your story has been sent for review.", ShadowToast.getTextOfLatestToast());
        assertTrue(ed.isFinishing());
        assertEquals("approved", doc("Stories/s9").toObject(CommunityStory.class).getStatus());
        User user = doc("Users/" + uid).toObject(User.class);
        assertEquals(2, user.getDiamond());
        assertEquals(1, user.getStories());
        assertEquals(2, prefs().getInt("diamonds", 0));
        List<DocumentSnapshot> episodes = docs("Episodes");
        assertEquals(1, episodes.size());
        assertEquals("s9", episodes.get(0).getString("storyId"));
        assertEquals(50, docs("Episodes/" + episodes.get(0).getId() + "/Messages").size());
        List<DocumentSnapshot> notes = docs("Users/r1/Notifications");
        assertEquals(1, notes.size());
        assertEquals("new_story", notes.get(0).getString("notificationType"));
    }
}
