package effect;

import android.graphics.Bitmap;

import app.filter.Filter;

/**
 * The "none" option, first in the filter list: it leaves the picture as it is and has no intensity.
 */
public class NoneFilter implements Filter {

    @Override
    public int getIconRes() {
        // The picker shows its own "none" icon and label for the first option.
        return 0;
    }

    @Override
    public String getName() {
        return "None";
    }

    @Override
    public Bitmap apply(Bitmap source) {
        return source;
    }
}
