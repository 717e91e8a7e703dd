package au.com.ci.zerorisk.tracker.model;

import java.util.HashMap;
import java.util.List;

/**
 * A training course: its title and its videos, each a map with "title" and "url".
 */
public class Training {

    private String title;
    private List<HashMap<String, String>> details;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<HashMap<String, String>> getDetails() {
        return details;
    }

    /**
     * Raw, because Utils.parseTraining hands over Jackson's untyped list, whose entries are the
     * detail maps.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setDetails(List details) {
        this.details = details;
    }
}
