package app.shortcut;

import android.app.Activity;

import com.prisario.gallery.entity.GroupEntity;

import util.BackgroundExecutor;

/**
 * Pins a home-screen shortcut for an album, keyed by the album's folder, that opens the app.
 */
public abstract class ShortcutCreator {

    public static void create(Activity activity, GroupEntity group) {
        final String id = group.getPath() != null ? group.getPath() : activity.getPackageName();
        final ShortcutManager shortcutManager = new ShortcutManager(activity);
        BackgroundExecutor.getInstance().execute(() -> shortcutManager.addShortcut(id, null));
    }
}
