package lormerex.timibz.com.Models.eventbus;

/**
 * Event that carries the adapter position of the row that was clicked.
 */
public class EventBusUserDownvoteClick {
    private int position;

    public EventBusUserDownvoteClick(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
