package lormerex.timibz.com.Models.community;

/**
 * One choice in a filter list, with whether it is the selected one.
 */
public class StoryFilter {

    private String filter;
    private boolean selected;

    public StoryFilter(String filter, boolean selected) {
        this.filter = filter;
        this.selected = selected;
    }

    public String getFilter() {
        return filter;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
