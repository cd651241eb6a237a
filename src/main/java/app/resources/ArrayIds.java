/*
 * Static alias for the array resource holding the subtitle sources.
 */
package app.resources;

import com.prisario.gallery.R;

public abstract class ArrayIds {
    public static int subtitleSources = R.array.subtitle_sources;
}
