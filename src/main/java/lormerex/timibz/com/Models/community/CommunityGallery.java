package lormerex.timibz.com.Models.community;

/**
 * Firestore model of a cover picture offered in the gallery.
 */
public class CommunityGallery {

    private String coverUrl;

    public CommunityGallery() {
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
