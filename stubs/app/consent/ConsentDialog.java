// Stand-in for the maker's consent SDK (not served): shows no dialog and hands control straight back.
package app.consent;

import android.app.Activity;

import app.adconfig.DialogStyle;

public class ConsentDialog {

    public interface Callback {
        void onResult(boolean isValid, boolean isAutoShow);
    }

    /**
     * Answers at once: no consent was asked, so none is valid.
     */
    public static void show(Activity activity, DialogStyle style, boolean force, boolean autoShow, Callback callback) {
        if (callback != null) {
            callback.onResult(false, false);
        }
    }
}
