/*
 * Supplies the locale through LocaleUtils and is enabled only while the English-language
 * preference is on.
 */
package app.base;

import java.util.Locale;

import locale.LocaleHelper;
import locale.LocaleUtils;

public final class LocaleProvider implements LocaleHelper.LocaleSource {
    @Override
    public Locale getLocale() {
        return LocaleUtils.getLocale(this);
    }

    @Override
    public final boolean isEnabled() {
        return AppInitializer.isFeatureEnabled();
    }
}
