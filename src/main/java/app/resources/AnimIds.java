/*
 * Static aliases for animation resource ids, for calls that take an anim id.
 */
package app.resources;

import com.prisario.gallery.R;

public abstract class AnimIds {
    public static int activity_enter = R.anim.activity_enter;
    public static int activity_exit = R.anim.activity_exit;
    public static int bottom_bar_in = R.anim.bottom_bar_in;
    public static int bottom_bar_out = R.anim.bottom_bar_out;
    /**
     * The camel-case names map to resources named in snake case, for example enterAnim to
     * R.anim.enter_anim.
     */
    public static int enterAnim = R.anim.enter_anim;
    public static int exitAnim = R.anim.exit_anim;
    public static int hideBottom = R.anim.hide_bottom;
    public static int showBottom = R.anim.show_bottom;
}
