/*
 * Static alias for the panel slide offset dimension resource id.
 */
package app.resources;

import com.prisario.gallery.R;

public abstract class Dimens {
    public static int panelSlideOffset = R.dimen.panel_slide_offset;
}
