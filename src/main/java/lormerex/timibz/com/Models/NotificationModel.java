/*
 * Mutable notification record shaped for Cloud Firestore object mapping. It holds the user, story
 * and episode ids, display strings, two independent read flags and a creation time. Firestore's
 * mapping uses the empty constructor and the getter and setter pairs. The full constructor sets
 * every field except createdTime, which stays null until Firestore fills it in on write.
 */
package lormerex.timibz.com.Models;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

public class NotificationModel {
    private String notificationId;
    private String userId;
    private String notificationType;
    private String userProfileName;
    private String userImage;
    private String notificationTitle;
    private String storyId;
    private String episodeId;
    private String storyTitle;
   private boolean isRead;
   private boolean readingStatus;
   private String username;

    /**
     * When an object whose createdTime is null is written to Firestore, this annotation makes the
     * server store its own timestamp; a non-null value is written as given.
     */
    @ServerTimestamp
    Date createdTime;

    /**
     * Firestore's toObject needs a public no-argument constructor; here strings start null and
     * both flags false.
     */
    public NotificationModel() {
    }

    /**
     * Arguments map one to one onto fields in the listed order; isRead and readingStatus are
     * separate flags and nothing keeps them in step.
     */
    public NotificationModel(String notificationId,
                             String userId, String notificationType,
                             String userProfileName, String userImage,
                             String notificationTitle,
                             String storyId, String episodeId, String storyTitle,
                             boolean isRead,boolean readingStatus, String username) {

        this.notificationId = notificationId;
        this.userId = userId;
        this.notificationType = notificationType;
        this.userProfileName = userProfileName;
        this.userImage = userImage;
        this.notificationTitle = notificationTitle;
        this.storyId = storyId;
        this.episodeId = episodeId;
        this.storyTitle = storyTitle;
        this.isRead = isRead;
        this.readingStatus = readingStatus;
        this.username = username;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getUserProfileName() {
        return userProfileName;
    }

    public void setUserProfileName(String userProfileName) {
        this.userProfileName = userProfileName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getStoryTitle() {
        return storyTitle;
    }

    public void setStoryTitle(String storyTitle) {
        this.storyTitle = storyTitle;
    }


    /**
     * Returns null for objects built by either constructor until a setter or a Firestore read
     * supplies a value.
     */
    public java.util.Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(java.util.Date createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Bean naming turns isReadingStatus and setReadingStatus into the property readingStatus.
     */
    public boolean isReadingStatus() {
        return readingStatus;
    }

    public void setReadingStatus(boolean readingStatus) {
        this.readingStatus = readingStatus;
    }

    /**
     * Bean naming strips the is prefix, so Firestore maps this flag under the key read, paired
     * with setRead below rather than with the field name isRead.
     */
    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
