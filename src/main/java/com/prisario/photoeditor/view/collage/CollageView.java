package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.view.collage.template.Template;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.filter.Filter;

/**
 * Draws the collage: photo i centre-cropped into cell i of the template, on the background colour.
 * The three spacings run from 0 to 100, in thousandths of the collage's shorter side: the first is
 * the gap between cells, the second the padding round the outside, the third the corner radius of
 * the cells. A border of its own width (on the same scale) and colour may be drawn round each
 * photo. A tap on a photo selects it, a second tap (or a tap beside the photos) clears the
 * selection. The same drawing, without selection and outlines, renders the collage for saving.
 */
public class CollageView extends View {

    /**
     * Told when a tap changes the selected photo; the photo is null when the selection is cleared.
     */
    public interface OnPhotoSelectListener {
        void onPhotoSelected(CollagePhoto photo);
    }

    /** A cell edge closer than this to the collage's edge is an outer edge, not one between cells. */
    private static final float EDGE = 0.001f;

    private final List<CollagePhoto> photos = new ArrayList<>();
    private Template template;
    private int innerSpacing;
    private int outerSpacing;
    private int cornerRadius;
    private int backgroundColor = Color.WHITE;
    private int borderWidth;
    private int borderColor = Color.WHITE;
    private int selectedIndex = -1;
    private boolean adjusting;
    private Filter glitchFilter;
    private Bitmap shapeMask;
    private OnPhotoSelectListener onPhotoSelectListener;

    private final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final RectF cellRect = new RectF();
    private final GestureDetector gestureDetector;

    public CollageView(Context context) {
        this(context, null);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(density);
        outlinePaint.setColor(0xFF2196F3);
        outlinePaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 3 * density}, 0));
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(2 * density);
        selectionPaint.setColor(0xFFFFC107);
        borderPaint.setStyle(Paint.Style.STROKE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                selectAt(event.getX(), event.getY());
                performClick();
                return true;
            }
        });
    }

    /**
     * Host: the photos, in cell order. Clears the selection.
     */
    public void setPhotos(List<CollagePhoto> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
        selectedIndex = -1;
        invalidate();
    }

    public Template getTemplate() {
        return template;
    }

    /**
     * Lays the photos out in the template's cells. A new aspect ratio asks the parent to size the
     * view again.
     */
    public void setTemplate(Template template) {
        boolean ratioChanged = this.template == null || template == null
                || this.template.getAspectRatio() != template.getAspectRatio();
        String oldShape = this.template == null ? null : this.template.getShapePath();
        this.template = template;
        String shape = template == null ? null : template.getShapePath();
        if (shape == null) {
            shapeMask = null;
        } else if (!shape.equals(oldShape)) {
            shapeMask = loadShape(shape);
        }
        if (ratioChanged) {
            requestLayout();
        }
        invalidate();
    }

    /**
     * The gap between neighbouring cells.
     */
    public void setFirstSpacing(int spacing) {
        innerSpacing = spacing;
        invalidate();
    }

    /**
     * The padding between the cells and the collage's edges.
     */
    public void setSecondSpacing(int spacing) {
        outerSpacing = spacing;
        invalidate();
    }

    /**
     * The corner radius of the cells.
     */
    public void setThirdSpacing(int spacing) {
        cornerRadius = spacing;
        invalidate();
    }

    /**
     * While a spacing bar is dragged the cell outlines are shown.
     */
    public void setAdjusting(boolean adjusting) {
        this.adjusting = adjusting;
        invalidate();
    }

    /**
     * Host: the colour behind the photos, on screen and in the saved collage.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * The width of the border round each photo, 0 (none) to 100 like the spacings.
     */
    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * The selected photo, or null when none is selected.
     */
    public CollagePhoto getSelectedPhoto() {
        return selectedIndex >= 0 && selectedIndex < photos.size() ? photos.get(selectedIndex) : null;
    }

    /**
     * Host: told when a tap selects a photo or clears the selection.
     */
    public void setOnPhotoSelectListener(OnPhotoSelectListener listener) {
        onPhotoSelectListener = listener;
    }

    /**
     * Filters the selected photo; with no photo selected, every photo, and the filter becomes the
     * collage's own (getGlitchFilter).
     */
    public void applyFilter(Filter filter) {
        CollagePhoto selected = getSelectedPhoto();
        if (selected != null) {
            selected.setGlitchFilter(filter);
        } else {
            glitchFilter = filter;
            for (CollagePhoto photo : photos) {
                photo.setGlitchFilter(filter);
            }
        }
        invalidate();
    }

    /**
     * The filter last applied to all photos, or null.
     */
    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    /**
     * Host: renders the collage (background, photos, spacings) into a new bitmap of the given size,
     * without the selection and outlines. Spacings scale with the size, so the result looks like
     * the screen when the size has the template's aspect ratio.
     */
    public Bitmap createCollageBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawCollage(new Canvas(bitmap), width, height, false);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCollage(canvas, getWidth(), getHeight(), true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private void drawCollage(Canvas canvas, int width, int height, boolean onScreen) {
        canvas.drawColor(backgroundColor);
        if (template == null) {
            return;
        }
        float radius = cornerRadius * unit(width, height);
        for (int i = 0; i < template.getCellCount(); i++) {
            computeCell(i, width, height, cellRect);
            if (cellRect.isEmpty()) {
                continue;
            }
            float cellRadius = Math.min(radius, Math.min(cellRect.width(), cellRect.height()) / 2);
            Bitmap bitmap = i < photos.size() ? photos.get(i).getDisplayBitmap() : null;
            if (bitmap != null) {
                drawPhoto(canvas, bitmap, cellRect, cellRadius);
            }
            if (borderWidth > 0) {
                drawBorder(canvas, borderWidth * unit(width, height), cellRadius);
            }
            if (onScreen && adjusting) {
                canvas.drawRoundRect(cellRect, cellRadius, cellRadius, outlinePaint);
            }
            if (onScreen && i == selectedIndex) {
                canvas.drawRoundRect(cellRect, cellRadius, cellRadius, selectionPaint);
            }
        }
    }

    /**
     * Draws the bitmap centre-cropped into the cell: scaled to cover it, the overflow cut off, the
     * corners rounded and, for a template with a shape, masked by the shape.
     */
    private void drawPhoto(Canvas canvas, Bitmap bitmap, RectF cell, float radius) {
        float scale = Math.max(cell.width() / bitmap.getWidth(), cell.height() / bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(cell.centerX() - bitmap.getWidth() * scale / 2,
                cell.centerY() - bitmap.getHeight() * scale / 2);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        photoPaint.setShader(shader);
        if (shapeMask == null) {
            canvas.drawRoundRect(cell, radius, radius, photoPaint);
        } else {
            int layer = canvas.saveLayer(cell, null);
            canvas.drawRoundRect(cell, radius, radius, photoPaint);
            canvas.drawBitmap(shapeMask, null, cell, maskPaint);
            canvas.restoreToCount(layer);
        }
        photoPaint.setShader(null);
    }

    /**
     * Draws the border of the given width inside the edge of the cell (cellRect).
     */
    private void drawBorder(Canvas canvas, float width, float radius) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(borderColor);
        cellRect.inset(width / 2, width / 2);
        float borderRadius = Math.max(0, radius - width / 2);
        canvas.drawRoundRect(cellRect, borderRadius, borderRadius, borderPaint);
        cellRect.inset(-width / 2, -width / 2);
    }

    /**
     * Cell {@code index} in pixels for a collage of the given size: the template's fractions of the
     * area inside the padding, each edge between cells moved in by half the gap.
     */
    private void computeCell(int index, int width, int height, RectF out) {
        float unit = unit(width, height);
        float outer = outerSpacing * unit;
        float halfInner = innerSpacing * unit / 2;
        float areaWidth = width - 2 * outer;
        float areaHeight = height - 2 * outer;
        RectF fraction = template.getCell(index);
        out.left = outer + fraction.left * areaWidth + (fraction.left > EDGE ? halfInner : 0);
        out.top = outer + fraction.top * areaHeight + (fraction.top > EDGE ? halfInner : 0);
        out.right = outer + fraction.right * areaWidth - (fraction.right < 1 - EDGE ? halfInner : 0);
        out.bottom = outer + fraction.bottom * areaHeight - (fraction.bottom < 1 - EDGE ? halfInner : 0);
    }

    /**
     * One spacing step in pixels: a thousandth of the collage's shorter side.
     */
    private static float unit(int width, int height) {
        return Math.min(width, height) / 1000f;
    }

    private void selectAt(float x, float y) {
        int index = -1;
        if (template != null) {
            for (int i = 0; i < template.getCellCount() && i < photos.size(); i++) {
                computeCell(i, getWidth(), getHeight(), cellRect);
                if (cellRect.contains(x, y)) {
                    index = i;
                    break;
                }
            }
        }
        // A second tap on the selected photo clears the selection.
        int newIndex = index == selectedIndex ? -1 : index;
        if (newIndex == selectedIndex) {
            return;
        }
        selectedIndex = newIndex;
        invalidate();
        if (onPhotoSelectListener != null) {
            onPhotoSelectListener.onPhotoSelected(getSelectedPhoto());
        }
    }

    /**
     * The shape image from the assets, or null (plain cells) when it cannot be read.
     */
    private Bitmap loadShape(String shapePath) {
        try (InputStream input = getContext().getAssets().open(shapePath)) {
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }
}
