package lormerex.timibz.com.Models.eventbus;

/**
 * Event that carries the adapter position of the row that was clicked.
 */
public class EventBusCommentClick {
    private int position;

    public EventBusCommentClick(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
