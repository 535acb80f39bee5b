package lormerex.timibz.com.Models;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

/**
 * Firestore model of one entry in a user's Readers or Readings list.
 */
public class Reader {

    private String userId;
    private String name;
    private String userName;
    private String image;

    /**
     * Left null by the constructor so that Firestore fills in the server time on write. The lists
     * are ordered by it.
     */
    @ServerTimestamp
    Date readTime;

    public Reader() {
    }

    public Reader(String userId, String name, String userName, String image) {
        this.userId = userId;
        this.name = name;
        this.userName = userName;
        this.image = image;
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Date getReadTime() {
        return readTime;
    }

    public void setReadTime(Date readTime) {
        this.readTime = readTime;
    }
}
