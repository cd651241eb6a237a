// Stand-in for the maker's ad SDK (not served): shows no ad and hands control straight back.
package app.dialog;

import android.app.Activity;

/**
 * The SDK's exit dialog with an ad in it. The stand-in shows nothing and answers "exit".
 */
public class OptionDialog {

    public static void show(Activity activity, OptionDialogConfig config) {
        if (config.getOnOptionSelected() != null) {
            config.getOnOptionSelected().onSelected(1);
        }
    }
}
