package lormerex.timibz.com.Models.eventbus;

import lormerex.timibz.com.Models.community.Author;

/**
 * Event that carries the edited author, its position in the list and a copy of the author as it
 * was before the edit.
 */
public class EventBusAuthorEdited {
    private Author author;
    private int position;
    private Author oldAuthor;

    public EventBusAuthorEdited(Author author, int position, Author oldAuthor) {
        this.author = author;
        this.position = position;
        this.oldAuthor = oldAuthor;
    }

    public Author getAuthor() {
        return author;
    }

    public int getPosition() {
        return position;
    }

    public Author getOldAuthor() {
        return oldAuthor;
    }
}
