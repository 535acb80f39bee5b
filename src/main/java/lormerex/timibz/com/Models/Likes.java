/*
 * Holds one like count as a String rather than a number; the constructor sets it, and getLikes and
 * setLikes read and replace it.
 */
package lormerex.timibz.com.Models;

public class Likes{
    String story_likes;
    public Likes(String story_likes) {
        this.story_likes = story_likes;
    }

    public String getLikes() {
        return story_likes;
    }
    public void setLikes(String story_likes) {
        this.story_likes = story_likes;
    }

}
