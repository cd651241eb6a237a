/*
 * Shows one image through a matrix that fits it inside the view and centres it, then lets
 * two-finger pinches zoom it between 1x and 4x and one finger move it while zoomed. The pinch
 * listener, setScale and the one-finger pan all edit the same matrix and the same scale field. A
 * new drawable or a new view size resets the zoom to 1 and refits the image. Touches only zoom or
 * pan after setActive(true); otherwise they go to the plain image view.
 */
package com.prisario.gallery.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view for the viewer: the image is fitted to the view and, while active, can be zoomed
 * with two fingers (1x to 4x) and moved while zoomed. setScale sets the zoom (1 shows it whole).
 */
public class PhotoView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    /**
     * The single transform for the image: fitImage rebuilds it from scratch, and zooms and pans
     * are applied on top of it with post operations.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private boolean active;
    /**
     * Zoom relative to the fitted image, kept within 1 to MAX_SCALE by every method that sets it.
     */
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the pinch result. For example, at scale 3 a gesture factor of 2 gives
                // min(4, 6) = 4.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // The step still to apply to the matrix: 4 / 3 in that example, so the image ends
                // at 4x the fitted size.
                float factor = target / scale;
                scale = target;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // At 1x the matrix is rebuilt by fitImage, so the image is centred again and no
                // pan offset is left over.
                if (scale == 1f) fitImage();
                else setImageMatrix(matrix);
                return true;
            }
        });
    }

    /** Whether the view takes zoom gestures. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** Zooms to scale (1 shows the whole image) around the view's centre. */
    public void setScale(float scale) {
        // Starts from the fitted matrix, so the zoom is absolute rather than multiplied onto the
        // current one.
        fitImage();
        // Out-of-range requests are clamped. For example, 10 becomes 4 and 0.5 becomes 1.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale));
        this.scale = target;
        if (target != 1f) {
            // Scales around the view's centre. This needs a laid-out view, because before layout
            // the width and height are 0 and the zoom pivots on the top-left corner.
            matrix.postScale(target, target, getWidth() / 2f, getHeight() / 2f);
            setImageMatrix(matrix);
        }
    }

    public float getScale() {
        return scale;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor may call this before the fields are initialised.
        if (matrix == null) return;
        // A new image always opens unzoomed and fitted.
        scale = 1f;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size makes the old fit and pan invalid, so the zoom is reset.
        scale = 1f;
        fitImage();
    }

    private void fitImage() {
        Drawable d = getDrawable();
        matrix.reset();
        // Without an image, an intrinsic size, or a laid-out view, the matrix stays the identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            // Uses the smaller of the two ratios so the whole image fits. For example, a 2000x1000
            // image in a 1000x1000 view gives min(0.5, 1) = 0.5.
            float fit = Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
            matrix.postScale(fit, fit);
            // Centres the scaled image. In that example it becomes 1000x500 and is moved down by
            // (1000 - 500) / 2 = 250.
            matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fit) / 2f, (getHeight() - d.getIntrinsicHeight() * fit) / 2f);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An inactive view behaves like a plain image view, so clicks still reach its listeners.
        if (!active) return super.onTouchEvent(event);
        // The detector sees every event, so a pinch can begin while a pan is in progress.
        scaleDetector.onTouchEvent(event);
        if (scale > 1f && event.getPointerCount() == 1) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Moves the image by the finger's change since the last event. The result is
                // applied on top of the current zoom.
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                setImageMatrix(matrix);
            }
            // The last position is kept on every event, including DOWN, so the first MOVE does not
            // jump.
            lastX = event.getX();
            lastY = event.getY();
            // While zoomed, single-finger events are consumed. UP falls through to the code below.
            if (event.getActionMasked() != MotionEvent.ACTION_UP) return true;
        }
        lastX = event.getX();
        lastY = event.getY();
        // While zoomed, the event is consumed. At 1x the default handling runs, so a tap still
        // counts as a click.
        return scale > 1f || super.onTouchEvent(event);
    }
}
