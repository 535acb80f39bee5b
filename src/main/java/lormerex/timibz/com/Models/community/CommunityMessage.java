/*
 * Plain Firestore value class: Firestore writes it through the getters and reads it back through
 * the empty constructor and the setters, with the Author kept as a nested map inside the same
 * document.
 */
package lormerex.timibz.com.Models.community;

/**
 * Firestore model of one chat line of an episode. messageId gives the order of the lines.
 */
public class CommunityMessage {

    private int messageId;
    private String message;
    private String type;
    private Author author;

    /**
     * Firestore needs this no-argument constructor to build the object on read; the fields stay
     * null or 0 until the setters run.
     */
    public CommunityMessage() {
    }

    /**
     * Takes the full line at once; messageId is not checked for uniqueness or order here.
     */
    public CommunityMessage(int messageId, String message, String type, Author author) {
        this.messageId = messageId;
        this.message = message;
        this.type = type;
        this.author = author;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }
}
