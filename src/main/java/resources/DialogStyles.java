/*
 * Mirrors one style resource id, a bottom animation.
 */
package resources;

import com.prisario.gallery.R;

public abstract class DialogStyles {
    public static int bottomAnimation = R.style.bottomAnimation;
}
