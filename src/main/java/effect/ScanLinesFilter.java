package effect;

/**
 * Darkens every other band of rows, like the lines of an old screen. A band is 1/240 of the height
 * (at least one row); at full intensity the dark bands keep 30% of their brightness.
 */
public class ScanLinesFilter extends GlitchFilter {

    public ScanLinesFilter(int iconRes) {
        super("Scan lines", iconRes, 50);
    }

    @Override
    protected int[] transform(int[] pixels, int width, int height, float strength) {
        int band = Math.max(1, height / 240);
        float keep = 1f - 0.7f * strength;
        for (int y = 0; y < height; y++) {
            if ((y / band) % 2 == 0) {
                continue;
            }
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int color = pixels[row + x];
                int red = Math.round(((color >> 16) & 0xFF) * keep);
                int green = Math.round(((color >> 8) & 0xFF) * keep);
                int blue = Math.round((color & 0xFF) * keep);
                pixels[row + x] = (color & 0xFF000000) | (red << 16) | (green << 8) | blue;
            }
        }
        return pixels;
    }
}
