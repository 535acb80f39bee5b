package lormerex.timibz.com.Models.eventbus;

/**
 * Event that carries the adapter position of the row that was clicked.
 */
public class EventBusEditAuthorClick {
    private int position;

    public EventBusEditAuthorClick(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
