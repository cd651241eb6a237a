package app.filter;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One kind of blur in the blur tool's list: its thumbnail, its intensity (0 to 100, the range of
 * the tool's seek bar) and the blur itself. Each item keeps its own intensity; two items are equal
 * only when they are the same item.
 */
public abstract class FilterItem {

    private static final int DEFAULT_INTENSITY = 50;
    private static final int MAX_INTENSITY = 100;

    private final String thumbnail;
    private int intensity = DEFAULT_INTENSITY;

    public FilterItem(Context context, int iconRes) {
        this.thumbnail = "android.resource://" + context.getPackageName() + "/" + iconRes;
    }

    /**
     * The icon as a resource URI that an image loader can load.
     */
    public String getThumbnail() {
        return thumbnail;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = Math.max(0, Math.min(MAX_INTENSITY, intensity));
    }

    /**
     * Returns a new bitmap of the same size as the given ARGB_8888 bitmap, blurred at the given
     * intensity (0 leaves it as it is). The given bitmap is not changed.
     */
    public abstract Bitmap blur(Bitmap bitmap, int intensity);

    /**
     * A length in pixels that grows with the intensity up to the given share of the bitmap's
     * longer side, so a blur looks the same whatever the bitmap's size.
     */
    protected static int scaledLength(Bitmap bitmap, int intensity, float maxShare) {
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Math.round(longSide * maxShare * intensity / MAX_INTENSITY);
    }

    protected static int[] readPixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    protected static Bitmap toBitmap(int[] pixels, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One pass of a box blur along every row (horizontal) or every column: each pixel becomes the
     * mean of the 2 * radius + 1 pixels around it on its line, edges repeated.
     */
    protected static int[] boxPass(int[] pixels, int width, int height, int radius, boolean horizontal) {
        int[] out = new int[pixels.length];
        int lineLength = horizontal ? width : height;
        int lineCount = horizontal ? height : width;
        int window = 2 * radius + 1;
        for (int line = 0; line < lineCount; line++) {
            int start = horizontal ? line * width : line;
            int step = horizontal ? 1 : width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int color = pixels[start + clamp(i, lineLength) * step];
                a += color >>> 24;
                r += (color >> 16) & 0xFF;
                g += (color >> 8) & 0xFF;
                b += color & 0xFF;
            }
            for (int i = 0; i < lineLength; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = pixels[start + clamp(i - radius, lineLength) * step];
                int entering = pixels[start + clamp(i + radius + 1, lineLength) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
        return out;
    }

    protected static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
