/*
 * Lets code refer to any stored item by the text id it returns.
 */
package meldatia.database;

/**
 * An item stored under an id.
 */
public interface Identifiable {
    String getId();
}
