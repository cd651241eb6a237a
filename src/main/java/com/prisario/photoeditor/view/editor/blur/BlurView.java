package com.prisario.photoeditor.view.editor.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photo of the blur tool with its blurred copy (setBlurBitmap) showing through a mask.
 * The mask depends on the shape:
 * - 0: the whole photo is blurred except a sharp circle, which one finger moves and two fingers
 *   resize;
 * - 1: the same with a sharp band across the photo;
 * - 2: the brush: the mask is what the finger paints, or rubs out in erase mode. Strokes can be
 *   undone and redone.
 * The mask is kept at the photo's own size, so createResultBitmap gives a full-size result.
 */
public class BlurView extends View {

    public interface UndoRedoListener {
        void updateUndoRedo(int undoCount, int redoCount);
    }

    private static final int SHAPE_CIRCLE = 0;
    private static final int SHAPE_LINEAR = 1;
    private static final int SHAPE_BRUSH = 2;
    /** Shows the result as createResultBitmap makes it, without tint or brush circle, and takes no touches. */
    private static final int PREVIEW_RESULT = 0;
    private static final int PREVIEW_EDIT = 1;

    private static final int OVERLAY_COLOR = 0x80FF3D6E;
    private static final float DEFAULT_BRUSH_DP = 30f;
    /** The focus goes from sharp at its radius to fully blurred at this many radii. */
    private static final float FOCUS_FADE = 1.5f;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /** Paints with the blurred copy, stretched over the photo. */
    private final Paint blurPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint overlayPaint = new Paint();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    private final Matrix imageMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private float imageScale = 1f;

    private Bitmap sourceBitmap;
    private Bitmap blurBitmap;
    /** The brush's mask: opaque where the blurred copy shows. */
    private Bitmap strokeMask;
    private Canvas maskCanvas;
    private final Rect bounds = new Rect();

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> redoStrokes = new ArrayList<>();
    private Stroke currentStroke;
    private UndoRedoListener undoRedoListener;

    private int blurShape = SHAPE_CIRCLE;
    private int previewMode = PREVIEW_EDIT;
    private boolean eraseMode;
    private boolean overlayEnabled;
    private boolean showingOriginal;
    private boolean brushSizePreview;
    private float brushSize;

    private float focusX;
    private float focusY;
    private float focusRadius;
    private float pinchStartDistance;
    private float pinchStartRadius;
    /** The last touch point: in the photo's pixels for the brush, on screen for the focus. */
    private float lastX = Float.NaN;
    private float lastY = Float.NaN;

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        brushSize = DEFAULT_BRUSH_DP * density;
        focusPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        overlayPaint.setColor(OVERLAY_COLOR);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(Color.BLACK);
        previewFillPaint.setColor(0x66FFFFFF);
        previewStrokePaint.setStyle(Paint.Style.STROKE);
        previewStrokePaint.setStrokeWidth(2 * density);
        previewStrokePaint.setColor(Color.WHITE);
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        this.undoRedoListener = listener;
    }

    /**
     * Takes the photo to blur; the mask, the strokes and the focus start afresh. The listener hears
     * of it only when strokes are dropped (the blur tool sets the photo before it has its buttons).
     */
    public void setSourceBitmap(Bitmap bitmap) {
        boolean hadStrokes = !strokes.isEmpty() || !redoStrokes.isEmpty();
        this.sourceBitmap = bitmap;
        bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        strokeMask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ALPHA_8);
        maskCanvas = new Canvas(strokeMask);
        strokes.clear();
        redoStrokes.clear();
        currentStroke = null;
        focusX = bitmap.getWidth() / 2f;
        focusY = bitmap.getHeight() / 2f;
        focusRadius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 4f;
        updateMatrix();
        updateBlurShader();
        if (hadStrokes) {
            notifyUndoRedo();
        }
        invalidate();
    }

    /**
     * The blurred copy of the photo; it may be smaller than the photo and is stretched over it.
     */
    public void setBlurBitmap(Bitmap bitmap) {
        this.blurBitmap = bitmap;
        updateBlurShader();
        invalidate();
    }

    public void setBlurShape(int shape) {
        this.blurShape = shape;
        invalidate();
    }

    /**
     * The brush's width on screen, in dp.
     */
    public void setBrushSize(int size) {
        this.brushSize = Math.max(1, size) * getResources().getDisplayMetrics().density;
        invalidate();
    }

    public void setEraseMode(boolean eraseMode) {
        this.eraseMode = eraseMode;
    }

    /**
     * Tints the blurred part of the photo so the user sees where the mask lies.
     */
    public void setOverlayEnabled(boolean enabled) {
        this.overlayEnabled = enabled;
        invalidate();
    }

    /**
     * 0 shows the result as it will be saved and stops painting; 1 (the start) is for editing.
     */
    public void setPreviewMode(int mode) {
        this.previewMode = mode;
        invalidate();
    }

    /**
     * While true only the untouched photo is shown.
     */
    public void showOriginal(boolean show) {
        this.showingOriginal = show;
        invalidate();
    }

    /**
     * Draws a circle of the brush's size in the middle of the view until hideBrushSizePreview.
     */
    public void showBrushSizePreview() {
        this.brushSizePreview = true;
        invalidate();
    }

    public void hideBrushSizePreview() {
        this.brushSizePreview = false;
        invalidate();
    }

    public void undo() {
        if (strokes.isEmpty()) {
            return;
        }
        redoStrokes.add(strokes.remove(strokes.size() - 1));
        strokeMask.eraseColor(Color.TRANSPARENT);
        for (Stroke stroke : strokes) {
            drawStroke(stroke, stroke.path);
        }
        notifyUndoRedo();
        invalidate();
    }

    public void redo() {
        if (redoStrokes.isEmpty()) {
            return;
        }
        Stroke stroke = redoStrokes.remove(redoStrokes.size() - 1);
        strokes.add(stroke);
        drawStroke(stroke, stroke.path);
        notifyUndoRedo();
        invalidate();
    }

    /**
     * The photo at its full size with the blurred copy laid over it through the mask.
     */
    public Bitmap createResultBitmap() {
        Bitmap result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (blurBitmap != null) {
            drawThroughMask(new Canvas(result), blurPaint);
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap == null) {
            return;
        }
        canvas.save();
        canvas.concat(imageMatrix);
        canvas.drawBitmap(sourceBitmap, 0, 0, bitmapPaint);
        if (!showingOriginal) {
            if (blurBitmap != null) {
                drawThroughMask(canvas, blurPaint);
            }
            if (overlayEnabled && previewMode == PREVIEW_EDIT) {
                drawThroughMask(canvas, overlayPaint);
            }
        }
        canvas.restore();
        if (brushSizePreview && previewMode == PREVIEW_EDIT) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, brushSize / 2f, previewFillPaint);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, brushSize / 2f, previewStrokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sourceBitmap == null || previewMode == PREVIEW_RESULT) {
            return false;
        }
        return blurShape == SHAPE_BRUSH ? onBrushTouch(event) : onFocusTouch(event);
    }

    private boolean onBrushTouch(MotionEvent event) {
        float[] point = toBitmap(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Stroke(brushSize / imageScale, eraseMode);
                currentStroke.path.moveTo(point[0], point[1]);
                currentStroke.path.lineTo(point[0], point[1]);
                drawStroke(currentStroke, currentStroke.path);
                lastX = point[0];
                lastY = point[1];
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.path.lineTo(point[0], point[1]);
                    // Only the new piece is drawn; the whole path is drawn again on undo.
                    Path piece = new Path();
                    piece.moveTo(lastX, lastY);
                    piece.lineTo(point[0], point[1]);
                    drawStroke(currentStroke, piece);
                    lastX = point[0];
                    lastY = point[1];
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentStroke != null) {
                    strokes.add(currentStroke);
                    redoStrokes.clear();
                    currentStroke = null;
                    notifyUndoRedo();
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private boolean onFocusTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchStartDistance = spacing(event);
                pinchStartRadius = focusRadius;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left may not be the one that moved the focus: start again from the
                // next move so the focus does not jump.
                pinchStartDistance = 0;
                lastX = Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && pinchStartDistance > 0) {
                    float largest = Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    float smallest = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight()) / 20f;
                    focusRadius = Math.max(smallest, Math.min(largest, pinchStartRadius * spacing(event) / pinchStartDistance));
                } else if (event.getPointerCount() == 1) {
                    if (!Float.isNaN(lastX)) {
                        focusX = Math.max(0, Math.min(sourceBitmap.getWidth(), focusX + (event.getX() - lastX) / imageScale));
                        focusY = Math.max(0, Math.min(sourceBitmap.getHeight(), focusY + (event.getY() - lastY) / imageScale));
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Draws with the paint (its shader, or else its colour) over the photo as far as the mask of
     * the current shape lets it through. Works in the photo's pixels.
     */
    private void drawThroughMask(Canvas canvas, Paint paint) {
        if (blurShape == SHAPE_BRUSH) {
            // An ALPHA_8 bitmap is drawn in the paint's shader or colour, as opaque as its pixels.
            canvas.drawBitmap(strokeMask, 0, 0, paint);
            return;
        }
        // The paint covers the whole photo in a layer; the gradient then takes it off (DST_IN)
        // over the sharp focus and fades it in around it.
        RectF area = new RectF(bounds);
        int layer = canvas.saveLayer(area, null);
        canvas.drawRect(area, paint);
        float fade = focusRadius * FOCUS_FADE;
        int clear = Color.TRANSPARENT;
        int full = Color.BLACK;
        if (blurShape == SHAPE_LINEAR) {
            float sharp = focusRadius / (2 * fade);
            focusPaint.setShader(new LinearGradient(0, focusY - fade, 0, focusY + fade,
                    new int[]{full, clear, clear, full}, new float[]{0f, 0.5f - sharp, 0.5f + sharp, 1f}, Shader.TileMode.CLAMP));
            canvas.drawRect(0, focusY - fade, sourceBitmap.getWidth(), focusY + fade, focusPaint);
        } else {
            focusPaint.setShader(new RadialGradient(focusX, focusY, fade,
                    new int[]{clear, clear, full}, new float[]{0f, 1f / FOCUS_FADE, 1f}, Shader.TileMode.CLAMP));
            canvas.drawCircle(focusX, focusY, fade, focusPaint);
        }
        canvas.restoreToCount(layer);
    }

    private void updateBlurShader() {
        if (blurBitmap == null || sourceBitmap == null) {
            blurPaint.setShader(null);
            return;
        }
        BitmapShader shader = new BitmapShader(blurBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix stretch = new Matrix();
        stretch.setScale(sourceBitmap.getWidth() / (float) blurBitmap.getWidth(), sourceBitmap.getHeight() / (float) blurBitmap.getHeight());
        shader.setLocalMatrix(stretch);
        blurPaint.setShader(shader);
    }

    /**
     * Draws the path (the stroke's own or a piece of it) into the mask with the stroke's width and mode.
     */
    private void drawStroke(Stroke stroke, Path path) {
        strokePaint.setStrokeWidth(stroke.width);
        strokePaint.setXfermode(stroke.erase ? clearMode : null);
        maskCanvas.drawPath(path, strokePaint);
    }

    private void notifyUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.updateUndoRedo(strokes.size(), redoStrokes.size());
        }
    }

    /**
     * Fits the photo into the view, centred.
     */
    private void updateMatrix() {
        imageMatrix.reset();
        if (sourceBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        imageScale = Math.min(getWidth() / (float) sourceBitmap.getWidth(), getHeight() / (float) sourceBitmap.getHeight());
        imageMatrix.setScale(imageScale, imageScale);
        imageMatrix.postTranslate((getWidth() - sourceBitmap.getWidth() * imageScale) / 2f,
                (getHeight() - sourceBitmap.getHeight() * imageScale) / 2f);
        imageMatrix.invert(inverseMatrix);
    }

    private float[] toBitmap(float x, float y) {
        float[] point = {x, y};
        inverseMatrix.mapPoints(point);
        return point;
    }

    private static float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.hypot(dx, dy);
    }

    /**
     * One finger stroke, in the photo's pixels: its path, width and whether it rubbed out.
     */
    private static class Stroke {
        final Path path = new Path();
        final float width;
        final boolean erase;

        Stroke(float width, boolean erase) {
            this.width = width;
            this.erase = erase;
        }
    }
}
