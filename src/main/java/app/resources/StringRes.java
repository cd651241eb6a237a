/*
 * Static aliases for string resource ids.
 */
package app.resources;

import com.prisario.gallery.R;

public abstract class StringRes {
    /**
     * The field cannot be named private, which is a Java keyword; it maps to R.string.private_.
     */
    public static int Private = R.string.private_;
    public static int cleaner = R.string.cleaner;
    public static int collage = R.string.collage;
    public static int collageAlbum = R.string.collage_album;
    public static int recents = R.string.recents;
}
