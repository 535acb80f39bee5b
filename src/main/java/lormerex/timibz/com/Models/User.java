/*
 * Mutable user profile that Cloud Firestore can map and that can also be written to an Android
 * Parcel. Profile strings, counters such as diamond, readers, readings, stories and totalInvites,
 * and two flags are set through the full constructor or the setters. writeToParcel and the Parcel
 * constructor must list the fields in exactly the same order, because a parcel carries values
 * without names. CREATOR is what the platform calls to rebuild an object. signUpDate takes a
 * server timestamp from Firestore and is left out of the parcel.
 */
package lormerex.timibz.com.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

public class User implements Parcelable {


    private String userId;
    private String name;
    private String email;
    private String profileImage;
    private String userName;
    private String profileImageThumbnail;

    private String signUpType;
    /**
     * Bean naming maps this flag under the key trusted through isTrusted and setTrusted.
     */
    private boolean isTrusted;

    private int diamond;
    private String type;
    private int readers;
    private int readings;
    private int stories;
   /**
    * Mapped under notificationEnabled through isNotificationEnabled and setNotificationEnabled.
    */
   private boolean isNotificationEnabled;
    private String website;
    private String businessEmail;
    private int totalInvites;
    private String referBy;

    public int getReaders() {
        return readers;
    }

    public void setReaders(int readers) {
        this.readers = readers;
    }

    public int getReadings() {
        return readings;
    }

    public void setReadings(int readings) {
        this.readings = readings;
    }

    public int getStories() {
        return stories;
    }

    public void setStories(int stories) {
        this.stories = stories;
    }

    /**
     * Sets every field except signUpDate, which stays null until Firestore fills it when the
     * object is written.
     */
    public User(String userId,
                String name,
                String email,
                String profileImage,
                String userName,
                String profileImageThumbnail,
                String signUpType,
                boolean isTrusted,
                int diamond,
                String type, int readers, int readings, int stories,
                boolean isNotificationEnabled, String website, String businessEmail,
                int totalInvites,String referBy) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.profileImage = profileImage;
        this.userName = userName;
        this.profileImageThumbnail = profileImageThumbnail;
        this.signUpType = signUpType;
        this.isTrusted = isTrusted;
        this.diamond = diamond;
        this.type = type;
        this.readers = readers;
        this.readings = readings;
        this.stories = stories;
        this.isNotificationEnabled = isNotificationEnabled;
        this.website = website;
        this.businessEmail = businessEmail;
        this.totalInvites = totalInvites;
        this.referBy = referBy;
    }

    /**
     * Firestore's object mapping needs this public no-argument constructor; here numbers start at
     * 0, flags false and strings null.
     */
    public User() {
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProfileImageThumbnail() {
        return profileImageThumbnail;
    }

    public void setProfileImageThumbnail(String profileImageThumbnail) {
        this.profileImageThumbnail = profileImageThumbnail;
    }

    /**
     * A null signUpDate is replaced by the server's time when the object is written to Firestore;
     * a non-null date is stored as given.
     */
    @ServerTimestamp
    Date signUpDate;

    public Date getSignUpDate() {
        return signUpDate;
    }

    public void setSignUpDate(Date signUpDate) {
        this.signUpDate = signUpDate;
    }

    public String getSignUpType() {
        return signUpType;
    }

    public void setSignUpType(String signUpType) {
        this.signUpType = signUpType;
    }

    public boolean isTrusted() {
        return isTrusted;
    }

    public void setTrusted(boolean trusted) {
        isTrusted = trusted;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isNotificationEnabled() {
        return isNotificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        isNotificationEnabled = notificationEnabled;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getBusinessEmail() {
        return businessEmail;
    }

    public void setBusinessEmail(String businessEmail) {
        this.businessEmail = businessEmail;
    }

    public int getTotalInvites() {
        return totalInvites;
    }

    public void setTotalInvites(int totalInvites) {
        this.totalInvites = totalInvites;
    }

    public String getReferBy() {
        return referBy;
    }

    public void setReferBy(String referBy) {
        this.referBy = referBy;
    }

    /**
     * Reads values back in the exact sequence writeToParcel wrote them. A field read out of order
     * or as the wrong type shifts every later value. signUpDate is never read, so a copy rebuilt
     * from a parcel has it null.
     */
    protected User(Parcel in) {
        userId = in.readString();
        name = in.readString();
        email = in.readString();
        profileImage = in.readString();
        userName = in.readString();
        profileImageThumbnail = in.readString();
        signUpType = in.readString();
        // A boolean travels as one byte, and any non-zero byte reads as true, matching the 1 or 0
        // written.
        isTrusted = in.readByte() != 0;
        diamond = in.readInt();
        type = in.readString();
        readers = in.readInt();
        readings = in.readInt();
        stories = in.readInt();
        isNotificationEnabled = in.readByte() != 0;
        website = in.readString();
        businessEmail = in.readString();
        totalInvites = in.readInt();
        referBy = in.readString();

    }

    /**
     * The platform looks up this static field by the name CREATOR to rebuild Users from a parcel
     * and to allocate typed arrays of them.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new User[size];
        }
    };

    /**
     * 0 means the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcelOut, int flags) {
        parcelOut.writeString(userId);
        parcelOut.writeString(name);
        parcelOut.writeString(email);
        parcelOut.writeString(profileImage);
        parcelOut.writeString(userName);
        parcelOut.writeString(profileImageThumbnail);
        parcelOut.writeString(signUpType);
        // Writes true as 1 and false as 0.
        parcelOut.writeByte((byte) (isTrusted ? 1 : 0));
        parcelOut.writeInt(diamond);
        parcelOut.writeString(type);
        parcelOut.writeInt(readers);
        parcelOut.writeInt(readings);
        parcelOut.writeInt(stories);
        parcelOut.writeByte((byte) (isNotificationEnabled ? 1 : 0));
        parcelOut.writeString(website);
        parcelOut.writeString(businessEmail);
        parcelOut.writeInt(totalInvites);
        // Written last, so any field added after it must also be read last in the Parcel
        // constructor.
        parcelOut.writeString(referBy);
    }
}
