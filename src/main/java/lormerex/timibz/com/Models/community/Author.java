package lormerex.timibz.com.Models.community;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A speaker in an episode. Stored in Firestore inside episodes and messages, and passed between
 * screens as a Parcelable. Position 0 puts the speaker's messages on the left, any other value on
 * the right. The color is a "#RRGGBB" string.
 */
public class Author implements Parcelable {

    private String authorName;
    private int position;
    private String color;
    private boolean selected;

    public Author() {
    }

    public Author(String authorName, int position, String color, boolean selected) {
        this.authorName = authorName;
        this.position = position;
        this.color = color;
        this.selected = selected;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Reads must follow writeToParcel's exact order and types.
     */
    protected Author(Parcel in) {
        authorName = in.readString();
        position = in.readInt();
        color = in.readString();
        selected = in.readByte() != 0;
    }

    public static final Creator<Author> CREATOR = new Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel in) {
            return new Author(in);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcelOut, int flags) {
        parcelOut.writeString(authorName);
        parcelOut.writeInt(position);
        parcelOut.writeString(color);
        parcelOut.writeByte((byte) (selected ? 1 : 0));
    }
}
