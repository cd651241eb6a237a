package style;

import com.prisario.gallery.R;

/**
 * Labels of the slideshow settings, indexed by the stored values (AppPrefs slideMode and
 * slideAnimType).
 */
public abstract class StyleNames {
    public static final int[] slideModeNames = {R.string.slide_mode_order, R.string.slide_mode_random, R.string.slide_mode_repeat, R.string.slide_mode_reverse};
    public static final int[] slideAnimNames = {R.string.slide_anim_none, R.string.slide_anim_fade, R.string.slide_anim_slide, R.string.slide_anim_zoom, R.string.slide_anim_rotate, R.string.slide_anim_random};
}
