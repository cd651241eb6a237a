package data;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/**
 * Whether the gallery lists folders that are hidden from the media scanner (".nomedia" or a name
 * starting with a dot). Off unless the stored choice says otherwise.
 */
public class HiddenFolderManager {
    private static final HiddenFolderManager instance = new HiddenFolderManager();

    public static HiddenFolderManager getInstance() {
        return instance;
    }

    public boolean isShowHidden() {
        SharedPreferences prefs = AppContext.getInstance().getContext().getSharedPreferences("hidden_folder", Context.MODE_PRIVATE);
        return prefs.getBoolean("show_hidden", false);
    }
}
