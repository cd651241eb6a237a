package tip;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.core.GalleryConstants;
import app.ids.StringIds;
import util.ToastUtils;

/**
 * The trash screen's one-time tip: the first time the trash is shown (and items are kept for a
 * limited time) the user is told how many days deleted items stay before they are removed.
 */
public class TipHelper {
    private static final String PREFS = "tip_helper";
    private static final String KEY_TRASH_TIP = "trash_tip_shown";

    private final Activity activity;

    public TipHelper(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (GalleryConstants.trashTime < 0) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_TRASH_TIP, false)) {
            return;
        }
        prefs.edit().putBoolean(KEY_TRASH_TIP, true).apply();
        ToastUtils.show(activity, activity.getString(StringIds.trashKeepDaysHint, String.valueOf(GalleryConstants.trashTime)));
    }
}
