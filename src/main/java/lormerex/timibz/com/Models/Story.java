/*
 * Mutable record for one story: text fields, several int fields for images, progress and counts,
 * and a category string. A full constructor takes every field in declaration order, and an empty
 * one leaves the ints at 0 and the strings null; each field has a getter and a setter. Stories
 * order by ascending storyId through compareTo, so sorting a list of them puts the lowest id
 * first.
 */
package lormerex.timibz.com.Models;

public class Story implements Comparable{

    private String storytype;
    private int storyId;
    private String storyTitle;
    private String storyLanguage;
    private String storyDescription;
    private String storyPath;
    private int storyProgress;
    private int storyMainImage;
    private int storyBackgroundImage;
    private int storyFullScreenImage;
    /**
     * storyLikeDislike is a String kept apart from the numeric storyLikes count, and this class
     * never keeps the two in step.
     */
    private String storyLikeDislike;
    private int storyLikes;
    private int storyTaps;
    private String storyCategory;

    /**
     * Each argument is assigned to the field of the same name with no checks, so zero or negative
     * ints and null strings are stored as given.
     */
    public Story(String storytype, int storyId, String storyTitle,
                 String storyLanguage, String storyDescription, String storyPath,
                 int storyProgress, int storyMainImage, int storyBackgroundImage,
                 int storyFullScreenImage, String storyLikeDislike, int storyLikes,
                 int storyTaps, String storyCategory) {

        this.storytype = storytype;
        this.storyId = storyId;
        this.storyTitle = storyTitle;
        this.storyLanguage = storyLanguage;
        this.storyDescription = storyDescription;
        this.storyPath = storyPath;
        this.storyProgress = storyProgress;
        this.storyMainImage = storyMainImage;
        this.storyBackgroundImage = storyBackgroundImage;
        this.storyFullScreenImage = storyFullScreenImage;
        this.storyLikeDislike = storyLikeDislike;
        this.storyLikes = storyLikes;
        this.storyTaps = storyTaps;
        this.storyCategory = storyCategory;
    }
    /**
     * Leaves storyId, progress, the three image ints, likes and taps at 0, and every string field
     * null.
     */
    public Story(){}
    /**
     * The getter and setter keep the field's lowercase spelling, so bean-style mapping sees the
     * property as storytype, not storyType.
     */
    public String getStorytype() {
        return storytype;
    }
    public void setStorytype(String storytype) {
        this.storytype = storytype;
    }
    public int getStoryId() {
        return storyId;
    }
    public void setStoryId(int storyId) {
        this.storyId = storyId;
    }
    public String getStoryTitle() {
        return storyTitle;
    }
    public void setStoryTitle(String storyTitle) {
        this.storyTitle = storyTitle;
    }
    public String getStoryLanguage() {
        return storyLanguage;
    }
    public void setStoryLanguage(String storyLanguage) {
        this.storyLanguage = storyLanguage;
    }
    public String getStoryDescription() {
        return storyDescription;
    }
    public void setStoryDescription(String storyDescription) {
        this.storyDescription = storyDescription;
    }
    public String getStoryPath() {
        return storyPath;
    }
    public void setStoryPath(String storyPath) {
        this.storyPath = storyPath;
    }
    public int getStoryProgress() {
        return storyProgress;
    }
    public void setStoryProgress(int storyProgress) {
        this.storyProgress = storyProgress;
    }
    public int getStoryMainImage() {
        return storyMainImage;
    }
    public void setStoryMainImage(int storyMainImage) {
        this.storyMainImage = storyMainImage;
    }
    public int getStoryBackgroundImage() {
        return storyBackgroundImage;
    }
    public void setStoryBackgroundImage(int storyBackgroundImage) {
        this.storyBackgroundImage = storyBackgroundImage;
    }
    public int getStoryFullScreenImage() {
        return storyFullScreenImage;
    }
    public void setStoryFullScreenImage(int storyFullScreenImage) {
        this.storyFullScreenImage = storyFullScreenImage;
    }
    public String getStoryLikeDislike() {
        return storyLikeDislike;
    }
    public void setStoryLikeDislike(String storyLikeDislike) {
        this.storyLikeDislike = storyLikeDislike;
    }
    public int getStoryLikes() {
        return storyLikes;
    }
    public void setStoryLikes(int storyLikes) {
        this.storyLikes = storyLikes;
    }
    public int getStoryTaps() {
        return storyTaps;
    }
    public void setStoryTaps(int storyTaps) {
        this.storyTaps = storyTaps;
    }
    public String getStoryCategory() {
        return storyCategory;
    }
    public void setStoryCategory(String storyCategory) {
        this.storyCategory = storyCategory;
    }
    /**
     * The raw Comparable forces a cast: any argument that is not a Story throws
     * ClassCastException, and null throws NullPointerException. The result is this id minus the
     * other. Ids 3 and 7 give 3 - 7 = -4, so 3 sorts before 7, and equal ids give 0.
     */
    public int compareTo(Object ob) {
        int id = ((Story)ob).getStoryId();
        return this.storyId - id;
    }

}
