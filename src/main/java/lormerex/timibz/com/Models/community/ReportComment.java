/*
 * Holds one report against a comment as a Firestore document. The eight-argument constructor fills
 * every string field, Firestore stores them through the getters, and on read it rebuilds the
 * object through the empty constructor and the setters. reportDate is the one field that only
 * Firestore sets.
 */
package lormerex.timibz.com.Models.community;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

/**
 * Firestore model for a report on a comment. userId and userName are the reporter's; authorId is
 * the story author's.
 */
public class ReportComment {

    private String reportCommentId;
    private String userId;
    private String authorId;
    private String userName;
    private String storyId;
    private String commentId;
    private String comment;
    private String storyTitle;

    /**
     * Left null by the constructor so that Firestore fills in the server time on write.
     */
    @ServerTimestamp
    Date reportDate;

    /**
     * Firestore needs this no-argument constructor to rebuild a report on read; all fields stay
     * null until the setters run.
     */
    public ReportComment() {
    }

    /**
     * Sets all eight strings in the order given; any of them may be null, and nothing here checks
     * them.
     */
    public ReportComment(String reportCommentId, String userId, String authorId, String userName, String storyId, String commentId, String comment, String storyTitle) {
        this.reportCommentId = reportCommentId;
        this.userId = userId;
        this.authorId = authorId;
        this.userName = userName;
        this.storyId = storyId;
        this.commentId = commentId;
        this.comment = comment;
        this.storyTitle = storyTitle;
    }

    public String getReportCommentId() {
        return reportCommentId;
    }

    public void setReportCommentId(String reportCommentId) {
        this.reportCommentId = reportCommentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getStoryTitle() {
        return storyTitle;
    }

    public void setStoryTitle(String storyTitle) {
        this.storyTitle = storyTitle;
    }

    /**
     * Null on a report made by the constructor until Firestore supplies the server time, then the
     * stored time once the document is read back.
     */
    public Date getReportDate() {
        return reportDate;
    }

    public void setReportDate(Date reportDate) {
        this.reportDate = reportDate;
    }
}
