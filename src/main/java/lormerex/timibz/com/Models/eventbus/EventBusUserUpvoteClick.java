package lormerex.timibz.com.Models.eventbus;

/**
 * Event that carries the adapter position of the row that was clicked.
 */
public class EventBusUserUpvoteClick {
    private int position;

    public EventBusUserUpvoteClick(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
