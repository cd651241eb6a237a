package app.processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import app.filter.FilterItem;

/**
 * Blurs the blur tool's photo with the chosen filter. The blur runs on a copy scaled down to about
 * half the screen's size; its result stays at that size, since the blur view stretches it over the
 * photo. The methods may be called off the main thread.
 */
public class BlurProcessor {

    private static final int MIN_WORK_SIZE = 256;

    private final int workSize;
    private Bitmap workCopy;
    private FilterItem filter;

    public BlurProcessor(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.workSize = Math.max(MIN_WORK_SIZE, Math.max(metrics.widthPixels, metrics.heightPixels) / 2);
    }

    /**
     * Takes the photo to blur and makes the scaled-down copy the filters work on.
     */
    public synchronized void init(Bitmap bitmap) {
        float scale = Math.min(1f, workSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        workCopy = scaled.getConfig() == Bitmap.Config.ARGB_8888 ? scaled : scaled.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Chooses the filter that render uses, at the intensity it holds when render runs.
     */
    public synchronized void apply(FilterItem filterItem) {
        this.filter = filterItem;
    }

    /**
     * The photo blurred by the current filter at its intensity, at the scaled-down copy's size.
     */
    public synchronized Bitmap render() {
        return filter.blur(workCopy, filter.getIntensity());
    }
}
