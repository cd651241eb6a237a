/*
 * Shows one picture through an image matrix built from the fit scale, the zoom, the on-screen
 * quarter turn and the pan. setImage shows an optional preview at once and decodes the file on a
 * shared background thread. The result is posted back and shown only if the signature key is
 * unchanged. showBitmap bakes the orientation into the bitmap, and setImageDrawable records its
 * size and resets the view to fit. Touches go to the turn tracker, the pinch detector and the tap
 * and scroll detector. Every matrix change ends in keepInside, which also pushes the matrix to the
 * view.
 */
package com.prisario.gallery.view.subscaleview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.listener.ImageRotateListener;

/**
 * The full-screen photo view: the image fits the view at the minimum scale and can be zoomed by a
 * pinch or a double tap and moved while zoomed. A large file is shown from a decoded preview at
 * once and then from the file, decoded at the largest size the screen can use and turned by its
 * orientation. A two-finger turn past 45 degrees, or rotate(), turns the image by a quarter and
 * asks the listener to rotate the file; a single tap is passed on as a click and to the listener.
 */
public class ScaleImageView extends AppCompatImageView {
    /**
     * Decoded bitmaps are subsampled until neither side is larger than this many pixels.
     */
    private static final int MAX_SIDE = 4096;
    /**
     * Zoom stops at this many times the fit scale; clamp enforces both bounds.
     */
    private static final float MAX_SCALE_FACTOR = 4f;
    /**
     * One static thread for every instance, so decodes run one after another in the order they
     * were submitted.
     */
    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor();
    /**
     * Static, so a change applies to all views and is read when each decode runs.
     */
    private static Bitmap.Config preferredBitmapConfig = Bitmap.Config.RGB_565;

    private final Matrix matrix = new Matrix();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ImageRotateListener rotateListener;
    private boolean zoomEnabled = true;
    private int orientation;
    private String signatureKey;
    private int sourceWidth;
    private int sourceHeight;
    /**
     * minScale is the largest scale at which the whole turned image fits in the view; scale is the
     * current one, kept in step with matrix.
     */
    private float minScale = 1f;
    private float scale = 1f;
    /**
     * On-screen quarter turn (0, 90, 180 or 270) applied through the matrix, on top of any
     * orientation already baked into the bitmap.
     */
    private int displayRotation;
    /**
     * NaN means no two-finger turn is being tracked.
     */
    private float startAngle = Float.NaN;
    private ValueAnimator animator;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!zoomEnabled) {
                    return false;
                }
                // The new scale is clamped before the matrix is scaled by the ratio of new to old,
                // so scale and matrix stay in step. At a bound the factor is 1 and the pinch has
                // no effect.
                float target = clamp(scale * detector.getScaleFactor());
                float factor = target / scale;
                scale = target;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only once a double tap is ruled out, so a double tap zooms without
                // also clicking.
                performClick();
                if (rotateListener != null) {
                    rotateListener.onReleaseRequested();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!zoomEnabled || !isReady()) {
                    return false;
                }
                // The 5 percent margin treats a scale near the fit as unzoomed. With minScale 0.5,
                // a scale of 0.5 goes to 1.25, while 0.6 goes back to 0.5.
                float target = scale > minScale * 1.05f ? minScale : minScale * 2.5f;
                animateScaleAndCenter(target, viewToSource(e.getX(), e.getY()));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // When the image is not zoomed, the scroll is left unhandled and onTouchEvent lets
                // the parent take the swipe.
                if (scale <= minScale * 1.01f) {
                    return false;
                }
                matrix.postTranslate(-dx, -dy);
                keepInside();
                return true;
            }
        });
    }

    public static void setPreferredBitmapConfig(Bitmap.Config config) {
        preferredBitmapConfig = config;
    }

    public void setImageRotateListener(ImageRotateListener listener) {
        this.rotateListener = listener;
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
        if (!enabled) {
            resetScaleAndCenter();
        }
    }

    /** The EXIF orientation (0, 90, 180, 270) of the next image set. */
    public void setOrientation(int orientation) {
        // Wraps any whole degree value into 0 to 359; for example, -90 becomes 270 and 450 becomes
        // 90.
        this.orientation = ((orientation % 360) + 360) % 360;
    }

    /** The key of the image's version; a later setImage with another key replaces a pending one. */
    public void setSignatureKey(String signatureKey) {
        this.signatureKey = signatureKey;
    }

    /**
     * Shows the preview at once (when given) and then the source, decoded off the main thread.
     */
    public void setImage(ImageSource source, ImageSource preview) {
        // The preview is shown as it is, with no orientation turn.
        if (preview != null && preview.getBitmap() != null) {
            showBitmap(preview.getBitmap(), 0);
        }
        if (source == null) {
            return;
        }
        if (source.getBitmap() != null) {
            showBitmap(source.getBitmap(), orientation);
            return;
        }
        final Uri uri = source.getUri();
        // Key and orientation are captured now, so later setSignatureKey or setOrientation calls
        // only decide whether this result is still shown, not how it is turned.
        final String key = signatureKey;
        final int rotation = orientation;
        final Context context = getContext().getApplicationContext();
        DECODER.execute(() -> {
            Bitmap bitmap = decode(context, uri);
            mainHandler.post(() -> {
                // Runs on the main thread, where signatureKey is written; a null key matches only
                // a null current key. When decode returns null, the preview stays.
                boolean current = key == null ? signatureKey == null : key.equals(signatureKey);
                if (bitmap != null && current) {
                    showBitmap(bitmap, rotation);
                }
            });
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A drawable without a positive intrinsic size leaves the view not ready: touches get the
        // default handling and zoom calls do nothing.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            sourceWidth = drawable.getIntrinsicWidth();
            sourceHeight = drawable.getIntrinsicHeight();
        } else {
            sourceWidth = 0;
            sourceHeight = 0;
        }
        // Any quarter turn made by turnBy is dropped when a new drawable arrives, including when
        // the decoded source replaces its preview.
        displayRotation = 0;
        resetScaleAndCenter();
    }

    public boolean isReady() {
        return sourceWidth > 0 && sourceHeight > 0 && getWidth() > 0 && getHeight() > 0;
    }

    /** The width of the shown image, as turned on screen. */
    public int getSWidth() {
        return displayRotation % 180 == 0 ? sourceWidth : sourceHeight;
    }

    /** The height of the shown image, as turned on screen. */
    public int getSHeight() {
        return displayRotation % 180 == 0 ? sourceHeight : sourceWidth;
    }

    public float getMinScale() {
        return minScale;
    }

    /** Back to the whole image, centred. */
    public void resetScaleAndCenter() {
        // The animation is cancelled before the readiness check, so a running zoom can never
        // overwrite the reset.
        if (animator != null) {
            animator.cancel();
        }
        if (!isReady()) {
            return;
        }
        // Example: a 1080 x 1920 view and a 4000 x 3000 image give min(0.27, 0.64) = 0.27. At a
        // 90-degree turn the sides become 3000 x 4000, giving min(0.36, 0.48) = 0.36.
        minScale = Math.min(getWidth() / (float) getSWidth(), getHeight() / (float) getSHeight());
        scale = minScale;
        matrix.reset();
        // Order matters: the source centre goes to the origin so the turn and the scale pivot on
        // it, and only then moves to the view centre.
        matrix.postTranslate(-sourceWidth / 2f, -sourceHeight / 2f);
        matrix.postRotate(displayRotation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(matrix);
    }

    /**
     * Animates to the scale with the source point center (in the turned image) in the middle of
     * the view.
     */
    public void animateScaleAndCenter(float targetScale, PointF center) {
        if (!isReady()) {
            return;
        }
        final float fromScale = scale;
        final float toScale = clamp(targetScale);
        // The animation starts from the point now at the view centre. The scale and the centred
        // point both change linearly over 250 ms, in turned-image pixels as viewToSource returns
        // them.
        final PointF from = viewToSource(getWidth() / 2f, getHeight() / 2f);
        final PointF to = center != null ? center : new PointF(getSWidth() / 2f, getSHeight() / 2f);
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(250);
        animator.addUpdateListener(a -> {
            float t = (float) a.getAnimatedValue();
            placeAt(fromScale + (toScale - fromScale) * t, from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t);
        });
        animator.start();
    }

    /**
     * Turns the shown image a quarter clockwise and asks the listener to turn the file.
     */
    public void rotate() {
        turnBy(90);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isReady()) {
            return super.onTouchEvent(event);
        }
        // Every event goes to all three handlers, and returning true keeps the rest of the gesture
        // coming here.
        handleRotation(event);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // The parent may take the gesture only at the fit scale with one finger down; for
            // example, a pager can then swipe to the next photo.
            getParent().requestDisallowInterceptTouchEvent(scale > minScale * 1.01f || event.getPointerCount() > 1);
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit scale depends on the view size, so any resize resets zoom and position.
        resetScaleAndCenter();
    }

    private void handleRotation(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() == 2 && action == MotionEvent.ACTION_MOVE) {
            float angle = angleOf(event);
            if (Float.isNaN(startAngle)) {
                startAngle = angle;
            } else {
                // The difference is wrapped into -180 to 180, so crossing the atan2 seam is not
                // read as a large turn: going from 170 to -170 gives -340, wrapped to 20.
                float delta = angle - startAngle;
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                if (Math.abs(delta) > 45) {
                    // Tracking restarts on the next move, so one long gesture turns once more for
                    // each further 45 degrees.
                    startAngle = Float.NaN;
                    turnBy(delta > 0 ? 90 : -90);
                }
            }
        } else if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAngle = Float.NaN;
        }
    }

    private void turnBy(int degrees) {
        if (!isReady()) {
            return;
        }
        // Example: 0 turned by -90 gives 270.
        displayRotation = ((displayRotation + degrees) % 360 + 360) % 360;
        resetScaleAndCenter();
        if (rotateListener != null) {
            // The listener gets the signed step, 90 or -90, after the view has already turned.
            rotateListener.onRotateRequested(degrees);
        }
    }

    private static float angleOf(MotionEvent event) {
        double dx = event.getX(1) - event.getX(0);
        double dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    private float clamp(float value) {
        return Math.max(minScale, Math.min(minScale * MAX_SCALE_FACTOR, value));
    }

    /** Places the turned image at the scale with its point (x, y) in the middle of the view. */
    private void placeAt(float newScale, float x, float y) {
        scale = newScale;
        matrix.reset();
        matrix.postTranslate(-sourceWidth / 2f, -sourceHeight / 2f);
        matrix.postRotate(displayRotation);
        // After the turn, this shifts the turned image's top-left corner to the origin, so x and y
        // are turned-image pixels before scaling.
        matrix.postTranslate(getSWidth() / 2f, getSHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f - x * scale, getHeight() / 2f - y * scale);
        keepInside();
    }

    /** The point of the turned image under the view point (x, y). */
    private PointF viewToSource(float x, float y) {
        RectF bounds = imageBounds();
        // The matrix only translates, turns and scales, so the mapped rect is the turned image,
        // and dividing by scale gives turned-image pixels.
        return new PointF((x - bounds.left) / scale, (y - bounds.top) / scale);
    }

    private RectF imageBounds() {
        RectF rect = new RectF(0, 0, sourceWidth, sourceHeight);
        matrix.mapRect(rect);
        return rect;
    }

    /** Keeps the image over the view: centred on an axis where it is smaller, no gaps elsewhere. */
    private void keepInside() {
        RectF rect = imageBounds();
        float dx = 0;
        float dy = 0;
        // Example: on a 1080-wide view, an image 2000 wide with its left edge at 100 moves by
        // -100, while an image 900 wide is centred wherever it was.
        if (rect.width() <= getWidth()) {
            dx = getWidth() / 2f - rect.centerX();
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = getHeight() / 2f - rect.centerY();
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private void showBitmap(Bitmap bitmap, int rotation) {
        Bitmap shown = bitmap;
        if (rotation != 0) {
            Matrix turn = new Matrix();
            turn.postRotate(rotation);
            // Baking the orientation into a new bitmap lets displayRotation start at 0 for an
            // upright image.
            shown = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), turn, true);
        }
        setImageDrawable(new BitmapDrawable(getResources(), shown));
    }

    private static Bitmap decode(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the size, and the stream is opened again for the real
            // decode because the first one has been consumed.
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // The sample doubles until both sides fit: a 10000 x 6000 file goes to 2, then 4, and
            // decodes at about 2500 x 1500.
            while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            options.inPreferredConfig = preferredBitmapConfig;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }
}
