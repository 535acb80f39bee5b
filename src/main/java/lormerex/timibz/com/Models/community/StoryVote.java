package lormerex.timibz.com.Models.community;

/**
 * Firestore model of one user's vote on a story. Only whether the document exists is read.
 */
public class StoryVote {

    private String userId;

    public StoryVote() {
    }

    public StoryVote(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
