/*
 * Data model for a report a user files against an episode of a story. It holds the reporting
 * user's id, the reported episode, story and episode user ids, the stated reason, and the story
 * and episode names alongside those ids. The no-argument constructor and the getter/setter pairs
 * follow the shape Firestore's object mapper uses to turn documents into objects and back. The
 * report date is not set by the constructor and is left for the server to fill in.
 */
package lormerex.timibz.com.Models.community;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

public class Report {


    private String reportId;
    private String userId;
    @ServerTimestamp
    Date reportDate;
    private String episodeId;
    private String storyId;
    private String episodeUserId;

    private String reason;

    private String storyName;
    private String episodeName;


    /**
     * Firestore's object mapper needs a public no-argument constructor to build a Report from a
     * document, after which it fills fields through the setters.
     */
    public Report() {
    }

    /**
     * Sets every field except reportDate, which is left null for the server timestamp.
     */
    public Report(String reportId, String userId, String episodeId, String storyId, String episodeUserId,  String reason, String storyName, String episodeName) {
        this.reportId = reportId;
        this.userId = userId;
        this.episodeId = episodeId;
        this.storyId = storyId;
        this.episodeUserId = episodeUserId;
        this.reason = reason;
        this.storyName = storyName;
        this.episodeName = episodeName;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getEpisodeUserId() {
        return episodeUserId;
    }

    public void setEpisodeUserId(String episodeUserId) {
        this.episodeUserId = episodeUserId;
    }

    public Date getReportDate() {
        return reportDate;
    }

    public void setReportDate(Date reportDate) {
        this.reportDate = reportDate;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStoryName() {
        return storyName;
    }

    public void setStoryName(String storyName) {
        this.storyName = storyName;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }
}
