/*
 * Mutable pair of a category name and an int categoryImageIndex, with a getter and setter for each
 * and an empty constructor that leaves the name null and the index 0.
 */
package lormerex.timibz.com.Models;

public class StoryCategory {
    private String categoryName;
    private int categoryImageIndex;

    public StoryCategory() {
    }

    public StoryCategory(String categoryName, int categoryImageIndex) {
        this.categoryName = categoryName;
        this.categoryImageIndex = categoryImageIndex;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Returns the stored index unchanged; no range check is made here.
     */
    public int getCategoryImageIndex() {
        return categoryImageIndex;
    }

    public void setCategoryImageIndex(int categoryImageIndex) {
        this.categoryImageIndex = categoryImageIndex;
    }
}
