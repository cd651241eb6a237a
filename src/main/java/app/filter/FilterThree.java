package app.filter;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A horizontal motion blur: every pixel becomes the mean of a stretch of its row.
 */
public class FilterThree extends FilterItem {

    public FilterThree(Context context, int iconRes) {
        super(context, iconRes);
    }

    @Override
    public Bitmap blur(Bitmap bitmap, int intensity) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = readPixels(bitmap);
        int radius = scaledLength(bitmap, intensity, 0.05f);
        if (radius > 0) {
            pixels = boxPass(pixels, width, height, radius, true);
        }
        return toBitmap(pixels, width, height);
    }
}
