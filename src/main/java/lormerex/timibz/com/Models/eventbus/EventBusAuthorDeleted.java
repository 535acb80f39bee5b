package lormerex.timibz.com.Models.eventbus;

import lormerex.timibz.com.Models.community.Author;

/**
 * Event that carries the author that was deleted.
 */
public class EventBusAuthorDeleted {
    private Author author;

    public EventBusAuthorDeleted(Author author) {
        this.author = author;
    }

    public Author getAuthor() {
        return author;
    }
}
