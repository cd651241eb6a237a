/*
 * A static registry that CommonDialog's show and dismiss report to; dismissAll closes each dialog
 * and empties the registry.
 */
package app.dialogkit;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the CommonDialogs that are showing, so that one call can close them all.
 */
public abstract class DialogManager {
    private static final List<Dialog> showing = new ArrayList<>();

    static void add(Dialog dialog) {
        if (!showing.contains(dialog)) {
            showing.add(dialog);
        }
    }

    static void remove(Dialog dialog) {
        showing.remove(dialog);
    }

    public static void dismissAll() {
        // Iterates over a copy because dismiss calls remove on the list; a dismiss that throws is
        // logged, and the rest still close.
        for (Dialog dialog : new ArrayList<>(showing)) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showing.clear();
    }
}
