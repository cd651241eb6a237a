package app.theme;

import android.content.res.Configuration;

import app.core.AppPrefs;

import app.themecore.ThemeColors;

import app.util.AppContext;

public class ThemeManager implements app.themecore.ThemeProvider {
    private ColorTheme current;

    /**
     * Returns one of two fixed values, chosen by whether the globally current theme is in light
     * mode.
     */
    public static int getNavigationColor(int baseColor) {
        return app.themecore.ThemeManager.getInstance().getCurrentTheme().isLightMode() ? -2132219672 : 452984831;
    }

    public static int getFallbackColor(int baseColor) {
        return -6184543;
    }

    public static boolean isUnset(int baseColor) {
        return baseColor == -1;
    }

    @Override
    public void setTheme(ThemeColors theme) {
        // Any ThemeColors that is not a ColorTheme throws ClassCastException here.
        ColorTheme themeColor = (ColorTheme) theme;
        current = themeColor;
        AppPrefs.getInstance().setDayNight(themeColor.isDarkMode());
        // Only a light theme replaces the cached light theme and saves its base color as the skin.
        if (themeColor.isLightMode()) {
            lightTheme = current;
            AppPrefs.getInstance().setAppSkin(themeColor.getBaseColor());
        }
        app.themecore.ThemeManager.getInstance().setCurrentTheme(themeColor);
    }

    @Override
    public ThemeColors getTheme() {
        // The result is cached after the first call, so later system night-mode changes take
        // effect only through setTheme.
        if (current == null) {
            // Theme mode 0 follows the system night mode
            if (AppPrefs.getInstance().getThemeMode() == 0) {
                boolean isNightMode = (AppContext.getInstance().getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                // Takes the themes from the provider registered with the global manager, which
                // need not be this instance.
                ThemeManager themeManager = (ThemeManager) app.themecore.ThemeManager.getInstance().getThemeProvider();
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
