package app.theme;

import app.core.AppPrefs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import util.AppContext;
import util.ScreenUtils;

/**
 * The app's theme: builds the light and dark themes, keeps the one in use (from the saved
 * day/night choice, or the system's night mode in theme mode 0) and tells the registered
 * ThemeListeners when it changes.
 */
public class ThemeManager {
    private static final ThemeManager instance = new ThemeManager();

    private final List<ThemeListener> listeners = new CopyOnWriteArrayList<>();
    private ColorTheme current;

    public static ThemeManager getInstance() {
        return instance;
    }

    public ColorTheme getCurrentTheme() {
        return (ColorTheme) getTheme();
    }

    /**
     * Makes the theme current without saving it, and tells every listener.
     */
    public void setCurrentTheme(ColorTheme theme) {
        current = theme;
        for (ThemeListener listener : listeners) {
            listener.onSkinChanged(theme);
        }
    }

    public void addListener(ThemeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ThemeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns one of two fixed values, chosen by whether the globally current theme is in light
     * mode.
     */
    public static int getNavigationColor(int baseColor) {
        return getInstance().getCurrentTheme().isLightMode() ? -2132219672 : 452984831;
    }

    public static int getFallbackColor(int baseColor) {
        return -6184543;
    }

    public static boolean isUnset(int baseColor) {
        return baseColor == -1;
    }

    public void setTheme(ThemeColors colors) {
        // Any ThemeColors that is not a ColorTheme throws ClassCastException here.
        ColorTheme themeColor = (ColorTheme) colors;
        current = themeColor;
        AppPrefs.getInstance().setDayNight(themeColor.isDarkMode());
        // Only a light theme replaces the cached light theme and saves its base color as the skin.
        if (themeColor.isLightMode()) {
            lightTheme = current;
            AppPrefs.getInstance().setAppSkin(themeColor.getBaseColor());
        }
        setCurrentTheme(themeColor);
    }

    public ThemeColors getTheme() {
        // The result is cached after the first call, so later system night-mode changes take
        // effect only through setTheme or setCurrentTheme.
        if (current == null) {
            // Theme mode 0 follows the system night mode
            if (AppPrefs.getInstance().getThemeMode() == 0) {
                boolean isNightMode = ScreenUtils.isNightMode(AppContext.getInstance().getContext().getResources().getConfiguration());
                ThemeManager themeManager = this;
                this.current = isNightMode ? themeManager.getDarkTheme() : themeManager.getLightTheme();
            } else {
                current = AppPrefs.getInstance().isDayNight() ? getDarkTheme() : getLightTheme();
            }
        }
        return current;
    }

    private ColorTheme lightTheme = null;
    private ColorTheme darkTheme = null;


    /**
     * Created lazily once. setMode comes before setBaseColor so the accent is computed for the
     * right mode.
     */
    public ColorTheme getLightTheme() {
        if (lightTheme == null) {
            ColorTheme theme = new ColorTheme();
            theme.setMode(-1);
            theme.setBaseColor(-1);

            lightTheme = theme;
        }

        return lightTheme;
    }

    public ColorTheme getDarkTheme() {
        if (darkTheme == null) {
            darkTheme = new ColorTheme();
            darkTheme.setMode(-15526890);
            darkTheme.setBaseColor(-15526890);
        }

        return darkTheme;
    }
}
