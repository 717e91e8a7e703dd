package au.com.ci.zerorisk.tracker.model;

/**
 * A safety tip: its title and the path of its page on the server.
 */
public class SafetyTip {

    private String title;
    private String url;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
