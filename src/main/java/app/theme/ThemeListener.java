package app.theme;

/**
 * A screen or view that restyles itself when the theme in use changes.
 */
public interface ThemeListener {
    void onSkinChanged(ThemeColors theme);
}
