package app.filter;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A strong box blur: every pixel becomes the plain mean of a wide square around it.
 */
public class FilterTwo extends FilterItem {

    public FilterTwo(Context context, int iconRes) {
        super(context, iconRes);
    }

    @Override
    public Bitmap blur(Bitmap bitmap, int intensity) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = readPixels(bitmap);
        int radius = scaledLength(bitmap, intensity, 0.06f);
        if (radius > 0) {
            pixels = boxPass(pixels, width, height, radius, true);
            pixels = boxPass(pixels, width, height, radius, false);
        }
        return toBitmap(pixels, width, height);
    }
}
