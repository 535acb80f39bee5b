package lormerex.timibz.com.Models;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

/**
 * Firestore model of a comment on a story. userName and userImage are the commenter's; authorId is
 * the story author's.
 */
public class Comment {

    private String commentId;
    private String userId;
    private String storyId;
    private String userName;
    private String userImage;
    private String authorId;
    private String comment;
    private boolean pinned;

    /**
     * Left null by the constructor so that Firestore fills in the server time on write. Comments
     * are listed in this order.
     */
    @ServerTimestamp
    Date commentDate;

    public Comment() {
    }

    public Comment(String commentId, String userId, String storyId, String userName, String userImage, String authorId, String comment, boolean pinned) {
        this.commentId = commentId;
        this.userId = userId;
        this.storyId = storyId;
        this.userName = userName;
        this.userImage = userImage;
        this.authorId = authorId;
        this.comment = comment;
        this.pinned = pinned;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Bean naming stores this as the property "pinned".
     */
    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public Date getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(Date commentDate) {
        this.commentDate = commentDate;
    }
}
