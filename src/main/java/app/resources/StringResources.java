/*
 * Static aliases for the default album name and insufficient space string ids.
 */
package app.resources;

import com.prisario.gallery.R;

public abstract class StringResources {
    public static int defaultAlbumName = R.string.default_album_name;
    public static int insufficientSpace = R.string.insufficient_space;
}
