package lormerex.timibz.com.Models.community;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.ArrayList;
import java.util.Date;

/**
 * Firestore model of one episode of a story. The messages live in the episode's Messages
 * subcollection; the episode holds the speakers used in them.
 */
public class Episode {

    private String episodeId;
    private String storyId;
    private String userId;
    private ArrayList<Author> authorList;

    /**
     * Left null by the constructors so that Firestore fills in the server time on write.
     */
    @ServerTimestamp
    Date episodeCreationDate;

    /**
     * Starts with an empty author list, so the add tile appended to the episode list has one too.
     */
    public Episode() {
        authorList = new ArrayList<>();
    }

    /**
     * The last argument is not stored: nothing in the app reads it, and the only caller passes
     * false.
     */
    public Episode(String episodeId, String storyId, String userId, ArrayList<Author> authorList, boolean unused) {
        this.episodeId = episodeId;
        this.storyId = storyId;
        this.userId = userId;
        this.authorList = authorList;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ArrayList<Author> getAuthorList() {
        return authorList;
    }

    public void setAuthorList(ArrayList<Author> authorList) {
        this.authorList = authorList;
    }

    public Date getEpisodeCreationDate() {
        return episodeCreationDate;
    }

    public void setEpisodeCreationDate(Date episodeCreationDate) {
        this.episodeCreationDate = episodeCreationDate;
    }
}
