package lormerex.timibz.com.Models.eventbus;

/**
 * Event that carries the adapter position of the row that was clicked.
 */
public class EventBusDeleteNotificationClick {
    private int position;

    public EventBusDeleteNotificationClick(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
