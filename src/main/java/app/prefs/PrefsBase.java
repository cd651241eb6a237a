/*
 * Subclasses pass a file name and call the protected typed getters and setters. Each getter
 * returns the stored value, or the given default when the key is absent.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/** A named SharedPreferences file with typed getters and setters (setters apply at once). */
public abstract class PrefsBase {

    private final String name;
    /**
     * Opened on first access, so the application context from AppContext is only needed once a
     * value is read or written.
     */
    private SharedPreferences preferences;

    protected PrefsBase(String name) {
        this.name = name;
    }

    protected SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = AppContext.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    protected int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    protected void putInt(String key, int value) {
        // apply() updates memory at once and writes to disk in the background. A following get
        // sees the new value, but no success result is returned.
        getPreferences().edit().putInt(key, value).apply();
    }

    protected long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    protected void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    protected boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    protected void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    protected String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    protected void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
