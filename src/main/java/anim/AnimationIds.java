/*
 * Exposes the dialog animation style resource id as a reassignable static field.
 */
package anim;

import com.prisario.gallery.R;

public abstract class AnimationIds {
    public static int dialogAnimation = R.style.dialogAnimation;
}
