/*
 * Walks the path of a new story: the feed's add button leads to AddStoryActivity, a cover comes
 * from CommunityGalleryActivity with its result handed back by hand, and AddEpisodeActivity then
 * gathers speakers and lines and saves them. Other tests check that the cover gallery keeps paging
 * after a stop or a failed read, and that a refused write closes the progress dialog. The
 * assertions read the intents passed between screens and the documents saved for the story, the
 * user, the episode, its messages and readers' notifications.
 */
package lormerex.timibz.com.community;

import static lormerex.timibz.com.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import java.util.*;
import lormerex.timibz.com.CommunityStories.*;
import lormerex.timibz.com.Models.User;
import lormerex.timibz.com.Models.community.CommunityStory;
import lormerex.timibz.com.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Adding a story and writing its first episode. */
@RunWith(RobolectricTestRunner.class)
public class WritingTest extends Fx {

    private static final int GRID = recyclerViewCommunityGallery, LINES = recyclerViewAddEpisode,
            SPEAKERS = recyclerViewAuthorsAddEpisode, PEOPLE = recyclerViewAuthorList;

    @Test
    public void addsStoryThenOpensTheEditor() {
        // Two diamonds, exactly what the feed requires before it opens the add screen.
        String uid = signIn("ann", 2, 0, false, false);
        // Covers c00 to c24, zero-padded so text order of the ids matches number order; cover i
        // has url i.
        for (int i = 0; i < 25; i++) put(String.format("CommunityCovers/c%02d", i), "coverUrl", "https://covers/" + i + ".jpg");
        CommunityStoriesChatActivity feed = start(CommunityStoriesChatActivity.class, null);
        click(feed, imageViewAddStory);
        AddStoryActivity add = start(AddStoryActivity.class, next(feed));
        click(add, buttonNext);
        // Next with an empty title only shows a toast.
        assertEquals("Please enter story title.", toast());

        click(add, cardViewAddStoryCover);
        // Gives the intent started for a result, which becomes the gallery's intent.
        ShadowActivity.IntentForResult pickCover = shadowOf(add).getNextStartedActivityForResult();
        CommunityGalleryActivity gallery = start(CommunityGalleryActivity.class, pickCover.intent);
        // The gallery loads 20 covers first; scrolling to the end adds the remaining 5 for 25.
        assertEquals(20, count(gallery, GRID));
        ((RecyclerView) gallery.findViewById(GRID)).scrollBy(0, 100000);
        idle();
        assertEquals(25, count(gallery, GRID));
        clickRow(gallery, GRID, 22, imageViewRowGallery);
        // The screens are built separately, so the gallery's result code and intent are handed to
        // the add screen by hand.
        shadowOf(add).receiveResult(pickCover.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        idle();

        setText(add, editTextNameAddStory, "Night Bus");
        setText(add, editTextDescriptionAddStory, "A late ride.");
        click(add, buttonNext);
        assertEquals("Please select language.", toast());
        click(add, editTextLanguageAddStory);
        // Position 2 in the language list and position 3 in the category list, which the saved
        // story shows as English and Horror.
        pick(2);
        click(add, editTextCategoryAddStory);
        pick(3);
        click(add, buttonNext);

        Intent toEditor = next(add);
        assertEquals(".CommunityStories.AddEpisodeActivity", toEditor.getComponent().getShortClassName());
        assertEquals("add", toEditor.getStringExtra("type"));
        assertEquals("new_story", toEditor.getStringExtra("from"));
        CommunityStory story = toEditor.getParcelableExtra("story");
        // The story passed on carries the chosen cover 22, pending status and the signed-in uid.
        assertEquals("Night Bus|https://covers/22.jpg|English|Horror|pending|" + uid, story.getStoryTitle() + "|"
                + story.getStoryCover() + "|" + story.getLanguage() + "|" + story.getCategory() + "|" + story.getStatus()
                + "|" + story.getUserId());
        assertTrue(add.isFinishing());
    }

    @Test
    public void galleryPagesAfterAStopOrAFailure() {
        // 45 covers: two full pages of 20 and a last page of 5.
        for (int i = 0; i < 45; i++) put(String.format("CommunityCovers/c%02d", i), "coverUrl", "https://covers/" + i + ".jpg");
        try (ActivityController<CommunityGalleryActivity> c = Robolectric.buildActivity(CommunityGalleryActivity.class).setup()) {
            idle();
            RecyclerView grid = c.get().findViewById(GRID);
            grid.scrollBy(0, 100000);
            // The screen is stopped while the page loaded by the scroll is pending; after restart
            // the grid holds 40, two pages.
            c.pause().stop();
            idle();
            c.restart().resume();
            idle();
            assertEquals(40, count(c.get(), GRID));

            // Reads of covers now fail; the scroll's failed page load must hide the load-more
            // indicator.
            TestSupport.refuse(path -> path.startsWith("CommunityCovers"));
            grid.scrollBy(0, 100000);
            idle();
            assertEquals(View.GONE, c.get().findViewById(constraintLayoutLoadMoreStories).getVisibility());
            // A predicate false for every path lifts the refusal.
            TestSupport.refuse(path -> false);
            // Scrolling up a little first lets the scroll to the end start a fresh page load,
            // adding the last 5 for 45.
            grid.scrollBy(0, -10);
            grid.scrollBy(0, 100000);
            idle();
            assertEquals(45, count(c.get(), GRID));
        }
    }

    @Test
    public void storyScreensWithoutAUserDocument() {
        String uid = signIn("ann", 2, 0, false, false);
        // The Users document is gone, so both screens must work from the preferences and the
        // intent alone.
        FirebaseFirestore.getInstance().document("Users/" + uid).delete();
        CommunityStory story = new CommunityStory("s9", "Night Bus", "A late ride.", "https://covers/1.jpg", "English",
                "Horror", 0, uid, "ann", 0, 0, "approved", "", "", "new_story", 0);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AddStoryActivity.class).putExtra("story", story);
        AddStoryActivity edit = start(AddStoryActivity.class, new Intent(open).putExtra("story_type", "edit"));
        // In edit mode, refused story writes close the dialog and show a toast naming the path.
        TestSupport.refuse(path -> path.startsWith("Stories/"));
        click(edit, buttonNext);
        assertFalse(dialog().isShowing());
        assertEquals("Could not reach the service for Stories/s9", toast());

        AddStoryActivity add = start(AddStoryActivity.class, new Intent(open).putExtra("story_type", "add"));
        click(add, cardViewAddStoryCover);
        // The cover result is passed straight in with result code 1000 and an image_url extra.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, 1000,
                new Intent().putExtra("image_url", "https://covers/2.jpg"));
        setText(add, editTextNameAddStory, "Night Bus");
        setText(add, editTextDescriptionAddStory, "A late ride.");
        // Language and category are set as plain text rather than through the pick dialogs.
        setText(add, editTextLanguageAddStory, "English");
        setText(add, editTextCategoryAddStory, "Horror");
        click(add, buttonNext);
        // The story passed in was approved, yet adding creates it as pending.
        assertEquals("pending", next(add).<CommunityStory>getParcelableExtra("story").getStatus());
    }

    /**
     * Opens the add-speaker dialog, types the name, opens the colour picker and taps the swatch
     * tagged with hex; d is kept because the colour picker has since become the latest dialog.
     */
    private static void addSpeaker(Activity editor, String name, String hex) {
        click(editor, buttonAddAuthor);
        Dialog d = dialog();
        type(d, name);
        click(d.findViewById(editTextColorAddAuthorDialog));
        click(dialog().getWindow().getDecorView().findViewWithTag(hex));
        click(d.findViewById(buttonYesDialogLogout));
    }

    @Test
    public void writesAndSavesTheFirstEpisode() {
        // A trusted user with 4 diamonds and one reader, r1, who should be notified.
        String uid = signIn("ann", 4, 0, false, true);
        put("Users/" + uid + "/Readers/r1", "userId", "r1", "name", "Rea");
        CommunityStory story = new CommunityStory("s9", "Night Bus", "A late ride.", "https://covers/1.jpg", "English",
                "Horror", 0, uid, "ann", 0, 0, "approved", "", "", "new_story", 0);
        AddEpisodeActivity ed = start(AddEpisodeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddEpisodeActivity.class).putExtra("story", story).putExtra("type", "add").putExtra("from", "new_story"));

        addSpeaker(ed, "Ann", "#1565C0");
        addSpeaker(ed, "Bob", "#2E7D32");
        send(ed, "It was late.");
        // Selects speaker row 1 for the lines that follow; 1 + 47 lines make 48, short of the 50
        // needed.
        clickRow(ed, SPEAKERS, 1, buttonAuthorRowAuthor);
        for (int n = 1; n <= 47; n++) send(ed, "Line " + n);
        click(ed, textViewDone);
        assertEquals("Story cannot be less than 50 lines.", snack(ed));

        row(ed, LINES, 1).performLongClick();
        // A long press on a line offers Edit and Delete; Edit opens a dialog for the new text.
        assertEquals(List.of("Edit", "Delete"), popup("Edit"));
        type(dialog(), "Ann speaks.");
        yes();
        assertEquals("Ann speaks.", rowText(ed, LINES, 1, txt_msg));
        row(ed, LINES, 2).performLongClick();
        popup("Delete");
        // Deleting row 2 takes the count from 48 to 47.
        assertEquals(47, count(ed, LINES));

        click(ed, imageViewAuthorAddEpisode);
        AuthorListActivity people = start(AuthorListActivity.class, next(ed));
        // The first person row cannot be edited.
        assertEquals(View.GONE, row(people, PEOPLE, 0).findViewById(imageViewEditRowAuthor).getVisibility());
        clickRow(people, PEOPLE, 1, imageViewEditRowAuthor);
        type(dialog(), "Anna");
        yes();
        clickRow(people, PEOPLE, 2, imageViewDeleteRowAuthor);
        yes();
        assertEquals(2, count(people, PEOPLE));
        assertEquals(2, count(ed, SPEAKERS));
        assertEquals("Anna", rowText(ed, LINES, 1, txt_person));

        // Three more lines bring the count from 47 to 50, enough to save.
        for (int n = 48; n <= 50; n++) send(ed, "Line " + n);
        click(ed, textViewDone);
        assertEquals("Your story has been sent for review.", toast());
        assertTrue(ed.isFinishing());
        assertEquals("approved", doc("Stories/s9", CommunityStory.class).getStatus());
        User user = doc("Users/" + uid, User.class);
        // Saving costs 2 diamonds, 4 down to 2, and counts one story.
        assertEquals(2, user.getDiamond());
        assertEquals(1, user.getStories());
        List<DocumentSnapshot> episodes = docs("Episodes");
        assertEquals(1, episodes.size());
        assertEquals("s9", episodes.get(0).getString("storyId"));
        // One episode for s9 holding all 50 lines as Messages documents.
        assertEquals(50, docs("Episodes/" + episodes.get(0).getId() + "/Messages").size());
        // The one reader of this user gets one new_story notification.
        List<DocumentSnapshot> notes = docs("Users/r1/Notifications");
        assertEquals(1, notes.size());
        assertEquals("new_story", notes.get(0).getString("notificationType"));
    }

    @Test
    public void failedEpisodeSaveClosesTheDialog() {
        String uid = signIn("ann", 4, 0, false, true);
        CommunityStory story = new CommunityStory("s9", "Night Bus", "A late ride.", "https://covers/1.jpg", "English",
                "Horror", 0, uid, "ann", 0, 0, "approved", "", "", "new_story", 0);
        AddEpisodeActivity ed = start(AddEpisodeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddEpisodeActivity.class).putExtra("story", story).putExtra("type", "add").putExtra("from", "new_story"));
        for (int n = 1; n <= 50; n++) send(ed, "Line " + n);
        // Only message writes fail; the dialog must close and the editor stay open.
        TestSupport.refuse(path -> path.contains("/Messages/"));
        click(ed, textViewDone);
        assertFalse(dialog().isShowing());
        assertFalse(ed.isFinishing());
    }
}
