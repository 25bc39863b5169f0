/*
 * Wraps the app's default SharedPreferences for String reads and writes, and commits each write at
 * once so it is on disk before the call returns.
 */
package meldatia.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's preferences, one file for the whole app; every value is a String.
 */
public class DataAgent {
    protected SharedPreferences preferences;

    public DataAgent(Context context) {
        // Every DataAgent in the process gets the same default preferences, so a write through one
        // is seen by all the others.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * The value under key, or "" when there is none.
     */
    public String getPreference(String key) {
        return getPreference(key, "");
    }

    public String getPreference(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putPreference(String key, String value) {
        // commit rather than apply, so the write is finished when this returns; its success flag
        // is not passed back.
        preferences.edit().putString(key, value).commit();
    }
}
