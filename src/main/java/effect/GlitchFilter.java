package effect;

import android.graphics.Bitmap;

import app.filter.Filter;

/**
 * Base of the glitch filters of the collage screen: a name, an icon and an intensity from 0 to 100.
 * A subclass transforms the source's pixels in {@link #transform}; the source bitmap is left as it
 * is and the result is a new bitmap of the same size.
 */
public abstract class GlitchFilter implements Filter, IntensityFilter {

    private final String name;
    private final int iconRes;
    private final int defaultIntensity;
    private int intensity;

    protected GlitchFilter(String name, int iconRes, int defaultIntensity) {
        this.name = name;
        this.iconRes = iconRes;
        this.defaultIntensity = defaultIntensity;
        this.intensity = defaultIntensity;
    }

    @Override
    public int getIconRes() {
        return iconRes;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setIntensity(int intensity) {
        this.intensity = Math.max(0, Math.min(100, intensity));
    }

    @Override
    public int getIntensity() {
        return intensity;
    }

    @Override
    public int getDefaultIntensity() {
        return defaultIntensity;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] result = transform(pixels, width, height, intensity / 100f);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(result, 0, width, 0, 0, width, height);
        return output;
    }

    /**
     * Returns the filtered pixels (ARGB, row by row) of a picture of the given size; strength runs
     * from 0 to 1. The given array may be changed and returned.
     */
    protected abstract int[] transform(int[] pixels, int width, int height, float strength);
}
