// Stand-in for the maker's app-wall (gift/promo) library (not served); it has no gifts to show.
package o4;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a gift icon into a view, or the default icon when there is no URL.
 */
public class ImageBinder {

    public static void bindImage(ImageView view, String url, int defaultRes) {
        if (url == null || url.isEmpty()) {
            view.setImageResource(defaultRes);
        } else {
            Glide.with(view).load(url).placeholder(defaultRes).error(defaultRes).into(view);
        }
    }
}
