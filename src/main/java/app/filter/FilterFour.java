/*
 * Applies a radial zoom blur. Each output pixel averages SAMPLES pixels taken along the line from
 * it toward the image centre. The samples are read from the untouched input array, so results
 * never feed back.
 */
package app.filter;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A zoom blur: every pixel becomes the mean of the pixels on the line from it towards the
 * centre, so the picture seems to rush out of its middle.
 */
public class FilterFour extends FilterItem {

    private static final int SAMPLES = 12;

    public FilterFour(Context context, int iconRes) {
        super(context, iconRes);
    }

    @Override
    public Bitmap blur(Bitmap bitmap, int intensity) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = readPixels(bitmap);
        // Strength is at most 0.25, so the farthest sample sits about 23% of the way to the
        // centre; an intensity of 0 or below returns a plain copy.
        float strength = 0.25f * intensity / 100f;
        if (strength <= 0) {
            return toBitmap(pixels, width, height);
        }
        int[] out = new int[pixels.length];
        float centerX = (width - 1) / 2f;
        float centerY = (height - 1) / 2f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = 0; k < SAMPLES; k++) {
                    float shrink = 1f - strength * k / SAMPLES;
                    // Example: width 101 puts centerX at 50; for x = 0 at strength 0.25 and k =
                    // 11, 50 - 50 * 0.771 = 11.46, which rounds to 11. k = 0 is the pixel itself.
                    int sampleX = clamp(Math.round(centerX + (x - centerX) * shrink), width);
                    int sampleY = clamp(Math.round(centerY + (y - centerY) * shrink), height);
                    int color = pixels[sampleY * width + sampleX];
                    a += color >>> 24;
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                }
                out[y * width + x] = ((a / SAMPLES) << 24) | ((r / SAMPLES) << 16) | ((g / SAMPLES) << 8) | (b / SAMPLES);
            }
        }
        return toBitmap(out, width, height);
    }
}
