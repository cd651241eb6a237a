package app.config;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import locale.LocaleHelper;

/**
 * Keeps the application's own resources in the app's language when the system configuration
 * changes (screens get it through LocaleHelper).
 */
public final class ConfigHelper {

    private ConfigHelper() {
    }

    @SuppressWarnings("deprecation")
    public static void update(Context context, Configuration newConfig) {
        newConfig.setLocale(LocaleHelper.getLocale());
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(LocaleHelper.getLocale());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
