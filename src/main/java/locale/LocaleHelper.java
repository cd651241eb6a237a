package locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Applies the app's own language to its screens. While the registered LocaleSource is enabled,
 * every screen is shown in the source's locale; otherwise in the system's. A screen created in
 * another language than the current one is recreated when it comes back to the front.
 */
public final class LocaleHelper {

    /**
     * Where the app's language comes from, and whether it applies at all.
     */
    public interface LocaleSource {
        Locale getLocale();

        boolean isEnabled();
    }

    private static LocaleSource provider;
    private static final Map<Activity, Locale> createdLocales = new WeakHashMap<>();

    private LocaleHelper() {
    }

    public static void setProvider(LocaleSource source) {
        provider = source;
    }

    /**
     * The language the app's screens use now.
     */
    public static Locale getLocale() {
        LocaleSource source = provider;
        if (source != null && source.isEnabled() && source.getLocale() != null) {
            return source.getLocale();
        }
        return getSystemLocale();
    }

    static Locale getSystemLocale() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        return configuration.getLocales().isEmpty() ? Locale.getDefault() : configuration.getLocales().get(0);
    }

    /**
     * A context whose resources use the app's language.
     */
    public static Context wrap(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getLocale());
        return context.createConfigurationContext(configuration);
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        applyTo(activity.getResources(), getLocale());
        createdLocales.put(activity, getLocale());
    }

    public static void onResume(Activity activity) {
        Locale created = createdLocales.get(activity);
        if (created != null && !created.equals(getLocale())) {
            createdLocales.put(activity, getLocale());
            activity.recreate();
        }
    }

    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
        configuration.setLocale(getLocale());
        applyTo(activity.getResources(), getLocale());
    }

    public static void onDestroy(Activity activity) {
        createdLocales.remove(activity);
    }

    @SuppressWarnings("deprecation")
    private static void applyTo(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        if (!locale.equals(configuration.locale)) {
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
