/*
 * Holds only the key given at construction, which getKey returns and subclasses can read directly.
 */
package meldatia.view.fragment;

/**
 * An event that a Face passes to the Components watching its key (see Face.notifyEvent and
 * Component.watchEvent).
 */
public class DataEvent {
    protected String key;

    public DataEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
