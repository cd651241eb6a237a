package com.prisario.photoeditor.view.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A poster made from a template: the photo fills the view (cropped at its centre) and the
 * template's poster image, whose clear parts let the photo through, is stretched over it. Without
 * a poster image the view shows the photo alone.
 */
public class PosterView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap photo;
    private Bitmap poster;

    public PosterView(Context context) {
        super(context);
    }

    public PosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The photo and the template's poster image (null for none).
     */
    public void setBitmaps(Bitmap photo, Bitmap poster) {
        this.photo = photo;
        this.poster = poster;
        invalidate();
    }

    /**
     * The poster as drawn in the view, enlarged by scale, on a width x height bitmap. It may run
     * off the main thread.
     */
    public Bitmap createPosterBitmap(float scale, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(scale, scale);
        drawPoster(canvas, getWidth(), getHeight());
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPoster(canvas, getWidth(), getHeight());
    }

    private void drawPoster(Canvas canvas, int width, int height) {
        Bitmap photo = this.photo;
        Bitmap poster = this.poster;
        if (photo != null) {
            float scale = Math.max((float) width / photo.getWidth(), (float) height / photo.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - photo.getWidth() * scale) / 2, (height - photo.getHeight() * scale) / 2);
            canvas.save();
            canvas.clipRect(0, 0, width, height);
            canvas.drawBitmap(photo, matrix, paint);
            canvas.restore();
        }
        if (poster != null) {
            canvas.drawBitmap(poster, null, new RectF(0, 0, width, height), paint);
        }
    }
}
