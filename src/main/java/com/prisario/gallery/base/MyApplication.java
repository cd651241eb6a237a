package com.prisario.gallery.base;

import android.app.Application;
import android.content.res.Configuration;

import app.base.AppInitializer;
import app.config.ConfigHelper;
import app.core.AppPrefs;
import app.core.TimeFormatUtil;

import com.prisario.base.activity.BApplication;

/**
 * Application class that runs AppInitializer after the base module setup. On a configuration
 * change it resets the time formatting, switches between the light and dark theme to match the
 * system when theme mode is 0, updates ConfigHelper, then calls the base handler.
 */
public class MyApplication extends BApplication {

    @Override
    public void initModules(Application application) {
        super.initModules(application);
        new AppInitializer().initialize(application);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TimeFormatUtil.reset();
        // theme mode 0 follows the system's night mode
        if (AppPrefs.getInstance().getThemeMode() == 0) {
            // 0x30 masks the night bits of uiMode and 32 (0x20) is night-yes, so any other night
            // state picks the light theme.
            boolean dark = (newConfig.uiMode & 0x30) == 32;
            app.theme.ThemeManager themeManager = app.theme.ThemeManager.getInstance();
            themeManager.setCurrentTheme(dark ? themeManager.getDarkTheme() : themeManager.getLightTheme());

        }
        // Runs before the base class handles the change.
        ConfigHelper.update(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }
}
