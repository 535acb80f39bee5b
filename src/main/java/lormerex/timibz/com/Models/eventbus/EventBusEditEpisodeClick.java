package lormerex.timibz.com.Models.eventbus;

/**
 * Event that carries the adapter position of the row that was clicked.
 */
public class EventBusEditEpisodeClick {
    private int position;

    public EventBusEditEpisodeClick(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
