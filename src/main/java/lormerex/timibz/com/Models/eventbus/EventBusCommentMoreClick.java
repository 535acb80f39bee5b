package lormerex.timibz.com.Models.eventbus;

import android.view.View;

/**
 * Event that carries the adapter position of the row and the view that was clicked, which
 * subscribers use as the anchor of a popup menu.
 */
public class EventBusCommentMoreClick {
    private int position;
    private View view;

    public EventBusCommentMoreClick(int position, View view) {
        this.position = position;
        this.view = view;
    }

    public int getPosition() {
        return position;
    }

    public View getView() {
        return view;
    }
}
