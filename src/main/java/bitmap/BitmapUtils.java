package bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scaling and saving of bitmaps.
 */
public abstract class BitmapUtils {

    /**
     * A width x height bitmap holding the given one scaled to fit, keeping its proportions,
     * centred on transparency.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        float scaledWidth = bitmap.getWidth() * scale;
        float scaledHeight = bitmap.getHeight() * scale;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        RectF target = new RectF((width - scaledWidth) / 2, (height - scaledHeight) / 2,
                (width + scaledWidth) / 2, (height + scaledHeight) / 2);
        new Canvas(result).drawBitmap(bitmap, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Writes the bitmap to the path in the given format at full quality, and recycles it
     * afterwards when asked. Returns whether the file was written.
     */
    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, boolean recycle) {
        boolean saved;
        try (FileOutputStream out = new FileOutputStream(path)) {
            saved = bitmap.compress(format, 100, out);
        } catch (IOException e) {
            saved = false;
        }
        if (recycle) {
            bitmap.recycle();
        }
        return saved;
    }
}
