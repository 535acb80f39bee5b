/*
 * Mutable message record with an int id, the text, two color strings, a position string, a speaker
 * name and a separate completemessage string. The six-argument constructor sets everything except
 * completemessage, which only setCompletemessage fills. The empty constructor leaves the id at 0
 * and every string null.
 */
package lormerex.timibz.com.Models;

public class TextMessage {
    private int messageId;
    private String message;
    /**
     * Colors and position are free-form strings and are not validated here.
     */
    private String characterColor;
    private String messageColor;
    private String messagePosition;
    private String characterName;
    private String completemessage;

    public TextMessage() {
    }

    public String getCharacterName() {
        return characterName;
    }

    public void setCharacterName(String characterName) {
        this.characterName = characterName;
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

    public String getCharacterColor() {
        return characterColor;
    }

    public void setCharacterColor(String characterColor) {
        this.characterColor = characterColor;
    }

    public String getMessageColor() {
        return messageColor;
    }

    public void setMessageColor(String messageColor) {
        this.messageColor = messageColor;
    }

    public String getMessagePosition() {
        return messagePosition;
    }

    public void setMessagePosition(String messagePosition) {
        this.messagePosition = messagePosition;
    }

    /**
     * Declared after the accessors; objects built here keep completemessage null until the setter
     * is called.
     */
    public TextMessage(int messageId, String message, String characterColor, String messageColor, String messagePosition, String characterName) {
        this.messageId = messageId;
        this.message = message;
        this.characterColor = characterColor;
        this.messageColor = messageColor;
        this.messagePosition = messagePosition;
        this.characterName = characterName;
    }

    /**
     * completemessage is independent of message, and nothing in this class derives one from the
     * other.
     */
    public String getCompletemessage() {
        return completemessage;
    }

    public void setCompletemessage(String completemessage) {
        this.completemessage = completemessage;
    }
}
