package app.filepaths;

import app.verify.SecurityPrefs;

/**
 * Lazily created singleton that takes its lock state (when to lock again) and lock style from
 * SecurityPrefs on first use. The setters change only the in-memory values.
 */
public class DisplaySettings {
    private static DisplaySettings instance;

    private int lockStyle;
    private int lockState;

    private DisplaySettings() {
        this.lockState = SecurityPrefs.getInstance().getLockState();
        this.lockStyle = SecurityPrefs.getInstance().getAppLockState();
    }

    public static DisplaySettings getInstance() {
        if (instance == null) {
            instance = new DisplaySettings();
        }
        return instance;
    }

    public int getLockStyle() {
        return lockStyle;
    }

    /**
     * isRelockEnabled is always the negation of this. A state other than 1, 2 or 3 makes all three
     * isRelock checks false.
     */
    public boolean isRelockNever() {
        return lockState == 3;
    }

    public boolean isRelockEnabled() {
        return lockState != 3;
    }

    public boolean isRelockOnExit() {
        return lockState == 2;
    }

    public boolean isRelockAlways() {
        return lockState == 1;
    }

    public void setLockState(int lockState) {
        this.lockState = lockState;
    }

    public void setLockStyle(int lockStyle) {
        this.lockStyle = lockStyle;
    }
}
