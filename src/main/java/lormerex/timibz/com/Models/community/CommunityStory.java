/*
 * Keeps one community story in two forms: Firestore builds it through the empty constructor and
 * the setters and stores it through the getters, while the Parcel constructor and writeToParcel
 * carry the same values, plus the client-only vote flags, to the next screen. The two Parcel
 * methods share one fixed sequence of twelve strings, three ints, one long and four bytes. A field
 * added to one must be added at the same place in the other, or every later read gets the wrong
 * value. The four vote flags are the only state the document itself never stores.
 */
package lormerex.timibz.com.Models.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

/**
 * Firestore document model of a community story that also travels between screens as a
 * Parcelable. Every stored field is written to the Parcel, because a new story is saved after it
 * has been passed to the next screen.
 */
public class CommunityStory implements Parcelable {

    private String storyId;
    private String storyTitle;
    private String storyDes;
    private String storyCover;
    private String language;
    private String category;
    /**
     * A plain int, so a document that lacks this field leaves it at 0 rather than null, as it does
     * for downvotes and comments.
     */
    private int upvotes;
    private String userId;
    private String authorName;
    private int downvotes;
    private int comments;
    private String status;
    private String rejectedMessage;
    private String userProfileImage;
    private String reviewFor;

    /**
     * Left null by the constructor so that Firestore fills in the server time on write.
     */
    @ServerTimestamp
    Date storyDate;

    /**
     * Vote state of the signed-in user, kept on the client only.
     */
    private boolean upvoted;
    private boolean downvoted;
    private boolean upvoteLoaded;
    private boolean downvoteLoaded;

    /**
     * Firestore needs this no-argument constructor to rebuild the object when a document is read;
     * it leaves every field null, 0 or false.
     */
    public CommunityStory() {
    }

    /**
     * The last argument is not stored: nothing in the app reads it, and the only caller passes 0.
     */
    public CommunityStory(String storyId, String storyTitle, String storyDes, String storyCover,
                          String language, String category, int upvotes, String userId,
                          String authorName, int downvotes, int comments, String status,
                          String rejectedMessage, String userProfileImage, String reviewFor, int unused) {
        // Copies the fifteen stored values; storyDate stays null and all four vote flags stay
        // false.
        this.storyId = storyId;
        this.storyTitle = storyTitle;
        this.storyDes = storyDes;
        this.storyCover = storyCover;
        this.language = language;
        this.category = category;
        this.upvotes = upvotes;
        this.userId = userId;
        this.authorName = authorName;
        this.downvotes = downvotes;
        this.comments = comments;
        this.status = status;
        this.rejectedMessage = rejectedMessage;
        this.userProfileImage = userProfileImage;
        this.reviewFor = reviewFor;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getStoryTitle() {
        return storyTitle;
    }

    public void setStoryTitle(String storyTitle) {
        this.storyTitle = storyTitle;
    }

    public String getStoryDes() {
        return storyDes;
    }

    public void setStoryDes(String storyDes) {
        this.storyDes = storyDes;
    }

    public String getStoryCover() {
        return storyCover;
    }

    public void setStoryCover(String storyCover) {
        this.storyCover = storyCover;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getUpvotes() {
        return upvotes;
    }

    public void setUpvotes(int upvotes) {
        this.upvotes = upvotes;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getDownvotes() {
        return downvotes;
    }

    public void setDownvotes(int downvotes) {
        this.downvotes = downvotes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRejectedMessage() {
        return rejectedMessage;
    }

    public void setRejectedMessage(String rejectedMessage) {
        this.rejectedMessage = rejectedMessage;
    }

    public String getUserProfileImage() {
        return userProfileImage;
    }

    public void setUserProfileImage(String userProfileImage) {
        this.userProfileImage = userProfileImage;
    }

    public String getReviewFor() {
        return reviewFor;
    }

    public void setReviewFor(String reviewFor) {
        this.reviewFor = reviewFor;
    }

    /**
     * Null on a story made by the long constructor until Firestore supplies the server time; a
     * story read back from Firestore or from a Parcel carries the stored date.
     */
    public Date getStoryDate() {
        return storyDate;
    }

    public void setStoryDate(Date storyDate) {
        this.storyDate = storyDate;
    }

    @Exclude
    public boolean isUpvoted() {
        return upvoted;
    }

    public void setUpvoted(boolean upvoted) {
        this.upvoted = upvoted;
    }

    /**
     * Excluded from the stored document for the same reason as isUpvoted.
     */
    @Exclude
    public boolean isDownvoted() {
        return downvoted;
    }

    public void setDownvoted(boolean downvoted) {
        this.downvoted = downvoted;
    }

    /**
     * Excluded from the stored document, like the other vote flags.
     */
    @Exclude
    public boolean isUpvoteLoaded() {
        return upvoteLoaded;
    }

    public void setUpvoteLoaded(boolean upvoteLoaded) {
        this.upvoteLoaded = upvoteLoaded;
    }

    /**
     * Excluded from the stored document, like the other vote flags.
     */
    @Exclude
    public boolean isDownvoteLoaded() {
        return downvoteLoaded;
    }

    public void setDownvoteLoaded(boolean downvoteLoaded) {
        this.downvoteLoaded = downvoteLoaded;
    }

    /**
     * Reads must follow writeToParcel's exact order and types.
     */
    protected CommunityStory(Parcel in) {
        // A string that was written as null is read back as null, so unset fields survive the
        // round trip unchanged.
        storyId = in.readString();
        storyTitle = in.readString();
        storyDes = in.readString();
        storyCover = in.readString();
        language = in.readString();
        category = in.readString();
        // Three ints sit among the strings, at the seventh, tenth and eleventh places, and must be
        // read with readInt at exactly those places.
        upvotes = in.readInt();
        userId = in.readString();
        authorName = in.readString();
        downvotes = in.readInt();
        comments = in.readInt();
        status = in.readString();
        rejectedMessage = in.readString();
        userProfileImage = in.readString();
        reviewFor = in.readString();
        // -1 stands for a null date.
        long time = in.readLong();
        // A date of 1700000000000 ms is written as that long and rebuilt as an equal Date; a null
        // date, written as -1, comes back null, so a new story passed on unsaved still gets the
        // server time when Firestore stores it.
        storyDate = time == -1 ? null : new Date(time);
        // Any nonzero byte means true; the writer only ever emits 1 or 0.
        upvoted = in.readByte() != 0;
        downvoted = in.readByte() != 0;
        upvoteLoaded = in.readByte() != 0;
        downvoteLoaded = in.readByte() != 0;
    }

    /**
     * Android finds this static field by its name to rebuild the story from a Parcel; newArray
     * lets it size typed arrays of stories.
     */
    public static final Creator<CommunityStory> CREATOR = new Creator<CommunityStory>() {
        @Override
        public CommunityStory createFromParcel(Parcel in) {
            return new CommunityStory(in);
        }

        @Override
        public CommunityStory[] newArray(int size) {
            return new CommunityStory[size];
        }
    };

    /**
     * 0 says the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcelOut, int flags) {
        // Writes in the same order the Parcel constructor reads.
        parcelOut.writeString(storyId);
        parcelOut.writeString(storyTitle);
        parcelOut.writeString(storyDes);
        parcelOut.writeString(storyCover);
        parcelOut.writeString(language);
        parcelOut.writeString(category);
        parcelOut.writeInt(upvotes);
        parcelOut.writeString(userId);
        parcelOut.writeString(authorName);
        parcelOut.writeInt(downvotes);
        parcelOut.writeInt(comments);
        parcelOut.writeString(status);
        parcelOut.writeString(rejectedMessage);
        parcelOut.writeString(userProfileImage);
        parcelOut.writeString(reviewFor);
        // A null date is encoded as -1, because a long cannot hold null.
        parcelOut.writeLong(storyDate == null ? -1 : storyDate.getTime());
        // Each flag is written as a single byte, 1 for true and 0 for false.
        parcelOut.writeByte((byte) (upvoted ? 1 : 0));
        parcelOut.writeByte((byte) (downvoted ? 1 : 0));
        parcelOut.writeByte((byte) (upvoteLoaded ? 1 : 0));
        parcelOut.writeByte((byte) (downvoteLoaded ? 1 : 0));
    }
}
