package app.filter;

import android.graphics.Bitmap;

/**
 * An image filter of the editor: the icon and name its pickers show, and what it does to a picture.
 */
public interface Filter {

    int getIconRes();

    String getName();

    /**
     * Returns the filtered picture, of the source's size. The source is never changed: a filter that
     * changes nothing may return it as it is, any other returns a new bitmap.
     */
    Bitmap apply(Bitmap source);
}
