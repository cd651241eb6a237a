package app.download;

import com.prisario.gallery.R;

/**
 * The texts of the prompt shown when a download needs a newer version of the app.
 */
public abstract class AndroidVersionHelper {
    public static int titleRes = R.string.update_title;
    public static int messageRes = R.string.update_message;
    public static int positiveRes = R.string.update_now;
}
