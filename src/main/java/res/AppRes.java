/*
 * Mirrors one drawable resource id, the dialog background, as a static int.
 */
package res;

import com.prisario.gallery.R;

public abstract class AppRes {
    public static int dialogBackground = R.drawable.dialog_background;
}
