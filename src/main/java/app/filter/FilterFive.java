/*
 * Pixelates a bitmap. The block size comes from scaledLength, and blocks are walked row by row
 * from the top-left. Each block's pixels are overwritten with their per-channel mean, and a new
 * bitmap is made from the array.
 */
package app.filter;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A mosaic: the picture is cut into square blocks, each filled with its mean colour.
 */
public class FilterFive extends FilterItem {

    public FilterFive(Context context, int iconRes) {
        super(context, iconRes);
    }

    @Override
    public Bitmap blur(Bitmap bitmap, int intensity) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = readPixels(bitmap);
        // A block is up to 5% of the longer side: a 1000-pixel side at intensity 50 gives
        // round(1000 * 0.05 * 50 / 100) = 25-pixel blocks. A block of 1 or less returns an
        // unchanged copy.
        int block = scaledLength(bitmap, intensity, 0.05f);
        if (block > 1) {
            for (int top = 0; top < height; top += block) {
                for (int left = 0; left < width; left += block) {
                    // Blocks at the right and bottom edges are cut short, and count uses their
                    // real size so the mean stays right.
                    int bottom = Math.min(height, top + block);
                    int right = Math.min(width, left + block);
                    long a = 0, r = 0, g = 0, b = 0;
                    for (int y = top; y < bottom; y++) {
                        for (int x = left; x < right; x++) {
                            int color = pixels[y * width + x];
                            a += color >>> 24;
                            r += (color >> 16) & 0xFF;
                            g += (color >> 8) & 0xFF;
                            b += color & 0xFF;
                        }
                    }
                    int count = (bottom - top) * (right - left);
                    // The sums are longs; each mean fits in 8 bits, and the cast keeps the packed
                    // ARGB bits.
                    int mean = (int) ((a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count));
                    for (int y = top; y < bottom; y++) {
                        for (int x = left; x < right; x++) {
                            pixels[y * width + x] = mean;
                        }
                    }
                }
            }
        }
        return toBitmap(pixels, width, height);
    }
}
