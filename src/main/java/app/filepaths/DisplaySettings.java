package app.filepaths;

import app.verify.SecurityPrefs;

/**
 * Lazily created singleton that takes its layout mode and span count from SecurityPrefs on first
 * use. The setters change only the in-memory values.
 */
public class DisplaySettings {
    private static DisplaySettings instance;

    private int spanCount;
    private int layoutMode;

    private DisplaySettings() {
        this.layoutMode = SecurityPrefs.getInstance().getLockState();
        this.spanCount = SecurityPrefs.getInstance().getAppLockState();
    }

    public static DisplaySettings getInstance() {
        if (instance == null) {
            instance = new DisplaySettings();
        }
        return instance;
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * isNotLayoutThree is always the negation of this. A mode other than 1, 2 or 3 makes all three
     * isLayout checks false.
     */
    public boolean isLayoutThree() {
        return layoutMode == 3;
    }

    public boolean isNotLayoutThree() {
        return layoutMode != 3;
    }

    public boolean isLayoutTwo() {
        return layoutMode == 2;
    }

    public boolean isLayoutOne() {
        return layoutMode == 1;
    }

    public void setLayoutMode(int mode) {
        this.layoutMode = mode;
    }

    public void setSpanCount(int count) {
        this.spanCount = count;
    }
}
