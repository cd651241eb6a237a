package app.filter;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Random;

/**
 * A frosted-glass blur: every pixel takes the colour of a pixel picked at random near it. The
 * random sequence is always the same, so the same picture is frosted the same way every time.
 */
public class FilterSix extends FilterItem {

    private static final long SEED = 1L;

    public FilterSix(Context context, int iconRes) {
        super(context, iconRes);
    }

    @Override
    public Bitmap blur(Bitmap bitmap, int intensity) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = readPixels(bitmap);
        int radius = scaledLength(bitmap, intensity, 0.02f);
        if (radius <= 0) {
            return toBitmap(pixels, width, height);
        }
        Random random = new Random(SEED);
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sampleX = clamp(x + random.nextInt(2 * radius + 1) - radius, width);
                int sampleY = clamp(y + random.nextInt(2 * radius + 1) - radius, height);
                out[y * width + x] = pixels[sampleY * width + sampleX];
            }
        }
        return toBitmap(out, width, height);
    }
}
