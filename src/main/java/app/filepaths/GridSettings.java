/*
 * Lazily created singleton that reads the grid column count and album display mode from AppPrefs
 * once; the setters change only the in-memory values.
 */
package app.filepaths;

import app.core.AppPrefs;

public class GridSettings {
    private static GridSettings instance;
    private int displayMode;
    private int columnCount;

    private GridSettings() {
        // A nonzero auto-column value wins; otherwise the stored count is capped at 5, so a stored
        // 7 becomes 5.
        if (AppPrefs.getInstance().getImageAutoColumn() != 0) {
            columnCount = AppPrefs.getInstance().getImageAutoColumn();
        } else {
            columnCount = Math.min(AppPrefs.getInstance().getImageColumn(), 5);
        }
        displayMode = AppPrefs.getInstance().getAlbumColumn();
    }

    public static GridSettings getInstance() {
        if (instance == null) {
            instance = new GridSettings();
        }
        return instance;
    }

    public int getDisplayMode() {
        // A stored mode of 1 is reported as 3.
        if (displayMode == 1) {
            return 3;
        }
        return displayMode;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    public void setColumnCount(int count) {
        this.columnCount = count;
    }
}
