package prefs;

import app.prefs.PrefsBase;

/**
 * The chosen path option (0 to 2), which the path dialog writes and the settings screen shows, and
 * whether the custom sticker tool still shows its hint.
 */
public class PreferenceManager extends PrefsBase {
    private static volatile PreferenceManager instance;

    private PreferenceManager() {
        super("path_sp");
    }

    public static PreferenceManager getInstance() {
        if (instance == null) {
            synchronized (PreferenceManager.class) {
                if (instance == null) {
                    instance = new PreferenceManager();
                }
            }
        }
        return instance;
    }

    public int getSelectedIndex() {
        return getInt("selected_index", 0);
    }

    public void setSelectedIndex(int index) {
        putInt("selected_index", index);
    }

    public boolean isShowCutoutHint() {
        return getBoolean("show_cutout_hint", true);
    }

    public void setShowCutoutHint(boolean show) {
        putBoolean("show_cutout_hint", show);
    }
}
