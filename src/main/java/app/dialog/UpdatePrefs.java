package app.dialog;

import android.content.Context;

import util.AppContext;

/**
 * Remembers that the user followed the "update the app" prompt to the store.
 */
public final class UpdatePrefs {

    private UpdatePrefs() {
    }

    public static void markUpdateClicked() {
        AppContext.getInstance().getContext().getSharedPreferences("update_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("update_clicked", true).apply();
    }
}
