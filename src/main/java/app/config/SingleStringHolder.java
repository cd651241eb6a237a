/*
 * Process-wide holder of the most recent download URL, created once through double-checked locking
 * on a volatile field. setLast overwrites key 0, and isSameAsLast compares against that key and
 * returns false before any set.
 */
package app.config;

import android.util.SparseArray;

public class SingleStringHolder {

    private final SparseArray values;
    private static volatile SingleStringHolder instance;

    private SingleStringHolder() {
        values = new SparseArray<>();
    }

    public static SingleStringHolder getInstance() {
        if (instance == null) {
            synchronized (SingleStringHolder.class) {
                if (instance == null) instance = new SingleStringHolder();
            }
        }
        return instance;
    }

    public boolean isSameAsLast(String lastValue) {
        return values.size() > 0 && ((String) values.get(0)).equals(lastValue);
    }

    public void setLast(String lastValue) {
        values.put(0, lastValue);
    }

}
