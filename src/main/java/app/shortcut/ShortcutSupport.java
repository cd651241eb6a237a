package app.shortcut;

import androidx.core.content.pm.ShortcutManagerCompat;

import util.AppContext;

/**
 * Whether the launcher lets the app pin shortcuts to the home screen.
 */
public class ShortcutSupport {

    private static final ShortcutSupport instance = new ShortcutSupport();

    public static ShortcutSupport getInstance() {
        return instance;
    }

    public boolean isSupported() {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(AppContext.getInstance().getContext());
    }
}
