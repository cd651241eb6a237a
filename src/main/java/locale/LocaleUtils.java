package locale;

import java.util.Locale;

/**
 * The locale a LocaleSource stands for: English while it is enabled, the system's otherwise.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    public static Locale getLocale(LocaleHelper.LocaleSource source) {
        return source != null && source.isEnabled() ? Locale.ENGLISH : LocaleHelper.getSystemLocale();
    }
}
