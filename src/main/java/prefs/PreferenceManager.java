package prefs;

import app.prefs.PrefsBase;

/**
 * The chosen path option (0 to 2), which the path dialog writes and the settings screen shows;
 * whether the custom sticker tool still shows its hint; the collage screen's three spacings (0 to
 * 100) and whether its guide is still to be shown.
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

    public int getFirstSpacing() {
        return getInt("collage_first_spacing", 20);
    }

    public void setFirstSpacing(int spacing) {
        putInt("collage_first_spacing", spacing);
    }

    public int getSecondSpacing() {
        return getInt("collage_second_spacing", 20);
    }

    public void setSecondSpacing(int spacing) {
        putInt("collage_second_spacing", spacing);
    }

    public int getThirdSpacing() {
        return getInt("collage_third_spacing", 0);
    }

    public void setThirdSpacing(int spacing) {
        putInt("collage_third_spacing", spacing);
    }

    public boolean isShowCollageGuide() {
        return getBoolean("show_collage_guide", true);
    }

    public void setShowCollageGuide(boolean show) {
        putBoolean("show_collage_guide", show);
    }
}
