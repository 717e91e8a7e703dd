package au.com.ci.zerorisk.tracker.model;

/**
 * A row of the SOS contacts list: a contact type's title and what a tap opens (a text, the
 * emergency services, or the map of types with several items).
 */
public class SOSContactsListItem extends ListItem {

    private final Object object;

    public SOSContactsListItem(String title, Object object) {
        super(title, null);
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
