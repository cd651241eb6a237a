package app.filter;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A soft, gaussian-like blur: three box blurs in a row, each along the rows and the columns.
 */
public class FilterOne extends FilterItem {

    public FilterOne(Context context, int iconRes) {
        super(context, iconRes);
    }

    @Override
    public Bitmap blur(Bitmap bitmap, int intensity) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = readPixels(bitmap);
        int radius = scaledLength(bitmap, intensity, 0.02f);
        if (radius > 0) {
            for (int pass = 0; pass < 3; pass++) {
                pixels = boxPass(pixels, width, height, radius, true);
                pixels = boxPass(pixels, width, height, radius, false);
            }
        }
        return toBitmap(pixels, width, height);
    }
}
