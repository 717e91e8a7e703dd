/*
 * Holds one news post's text, author, place, media links, share count and flags in mutable fields;
 * all are settable, while the user, location, content and the two media fields are readable.
 */
package au.com.ci.zerorisk.tracker.model;

/**
 * One post of the news feed: its text, and a video link or an image path under the server's stores.
 */
public class News {

    private String title;
    private String user;
    private String location;
    private String content;
    /**
     * Video and image are separate fields; a post may carry either, both or neither, as nothing
     * here ties them together.
     */
    private String videoContent;
    private String imageContent;
    /**
     * A primitive, so a post whose share count was never set reads 0 rather than missing.
     */
    private int numberOfShares;
    /**
     * The creation date is kept as the string it was given; no format is parsed or checked here.
     */
    private String createDate;
    private boolean promotedPost;
    private boolean emergencyPost;


    public void setTitle(String title) {
        this.title = title;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVideoContent() {
        return videoContent;
    }

    public void setVideoContent(String videoContent) {
        this.videoContent = videoContent;
    }

    public String getImageContent() {
        return imageContent;
    }

    public void setImageContent(String imageContent) {
        this.imageContent = imageContent;
    }

    public void setNumberOfShares(int numberOfShares) {
        this.numberOfShares = numberOfShares;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setPromotedPost(boolean promotedPost) {
        this.promotedPost = promotedPost;
    }

    public void setEmergencyPost(boolean emergencyPost) {
        this.emergencyPost = emergencyPost;
    }
}
