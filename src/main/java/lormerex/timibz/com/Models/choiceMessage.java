/*
 * Mutable message record with the same seven fields as TextMessage plus two strings, choiceNo and
 * choiceDescription. It is a separate class, not a subclass, so code that takes a TextMessage does
 * not accept it. The nine-argument constructor fills every field, including completemessage. The
 * empty one leaves messageId at 0 and every string null.
 */
package lormerex.timibz.com.Models;

public class choiceMessage {
    private int messageId;
    private String message;
    private String characterColor;
    private String messageColor;
    private String messagePosition;
    private String characterName;
    private String completemessage;
    /**
     * choiceNo is held as text, so comparing choices as strings orders "10" before "2"; numeric
     * order needs an explicit parse.
     */
    private String choiceNo;
    private String choiceDescription;

    public choiceMessage() {
    }

    /**
     * Arguments follow field declaration order and are stored with no checks, so null strings pass
     * through as given.
     */
    public choiceMessage(int messageId, String message, String characterColor, String messageColor, String messagePosition, String characterName, String completemessage, String choiceNo, String choiceDescription) {
        this.messageId = messageId;
        this.message = message;
        this.characterColor = characterColor;
        this.messageColor = messageColor;
        this.messagePosition = messagePosition;
        this.characterName = characterName;
        this.completemessage = completemessage;
        this.choiceNo = choiceNo;
        this.choiceDescription = choiceDescription;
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

    public String getCharacterName() {
        return characterName;
    }

    public void setCharacterName(String characterName) {
        this.characterName = characterName;
    }

    /**
     * completemessage is set on its own and is not built from message by anything here.
     */
    public String getCompletemessage() {
        return completemessage;
    }

    public void setCompletemessage(String completemessage) {
        this.completemessage = completemessage;
    }

    public String getChoiceNo() {
        return choiceNo;
    }

    public void setChoiceNo(String choiceNo) {
        this.choiceNo = choiceNo;
    }

    /**
     * Returns the stored description unchanged; the empty constructor leaves it null.
     */
    public String getChoiceDescription() {
        return choiceDescription;
    }

    public void setChoiceDescription(String choiceDescription) {
        this.choiceDescription = choiceDescription;
    }
}
