package com.prisario.photoeditor.view.freestyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.BackgroundPainter;

/**
 * The freestyle canvas: a background over its whole area (a colour, a gradient, or an image: a
 * picked photo or a group item, blurred by a level) under the FreeStyleView that holds the
 * photos. The background panels change it and save and restore its BgParams to undo a preview.
 */
public class FreestyleParentView extends FrameLayout {
    private final BackgroundPainter painter;
    private final FreeStyleView freeStyleView;
    private final RectF area = new RectF();
    private BgParams bgParams = new BgParams();

    public FreestyleParentView(Context context) {
        this(context, null);
    }

    public FreestyleParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        this.painter = new BackgroundPainter(context);
        this.freeStyleView = new FreeStyleView(context);
        addView(freeStyleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * For the host: the view holding the photos.
     */
    public FreeStyleView getFreeStyleView() {
        return freeStyleView;
    }

    /**
     * For the host: the whole canvas (background and photos) outputWidth pixels wide, for saving.
     */
    public Bitmap createBitmap(int outputWidth) {
        float scale = (float) outputWidth / getWidth();
        Bitmap result = Bitmap.createBitmap(outputWidth, Math.round(getHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(scale, scale);
        painter.draw(canvas, bgParams, new RectF(0, 0, getWidth(), getHeight()));
        canvas.translate(freeStyleView.getLeft(), freeStyleView.getTop());
        freeStyleView.drawItems(canvas);
        return result;
    }

    /**
     * A plain colour background; refresh false only records it, to be drawn on the next redraw.
     */
    public void setSelectedItem(int color, boolean refresh) {
        bgParams.setType(BgParams.TYPE_COLOR);
        bgParams.setColor(color);
        if (refresh) {
            invalidate();
        }
    }

    /**
     * The group item (its path) shown as the image background, unblurred; its bitmap follows by
     * setBitmap.
     */
    public void setColor(String item) {
        bgParams.setItem(item);
        bgParams.setImagePath(null);
        bgParams.setBlurLevel(0);
    }

    /**
     * The group item shown as the image background, or null.
     */
    public String getCurrentValue() {
        return bgParams.getItem();
    }

    /**
     * A gradient background drawn from the drawable with this resource id.
     */
    public void setShader(int shaderType) {
        bgParams.setType(BgParams.TYPE_GRADIENT);
        bgParams.setGradient(shaderType);
        invalidate();
    }

    /**
     * The resource id of the gradient drawable last chosen.
     */
    public int getShaderType() {
        return bgParams.getGradient();
    }

    /**
     * The image background becomes bitmap (its path or item is set beside it).
     */
    public void setBitmap(Bitmap bitmap) {
        bgParams.setType(BgParams.TYPE_IMAGE);
        bgParams.setBitmap(bitmap);
        invalidate();
    }

    /**
     * The path of a picked photo shown as the image background; it is then no group item.
     */
    public void setImagePath(String path) {
        bgParams.setImagePath(path);
        bgParams.setItem(null);
    }

    /**
     * How much the image background is blurred: 0 is sharp, each level blurs by 1% of its shorter
     * side.
     */
    public void setOpacity(int level) {
        bgParams.setBlurLevel(level);
        invalidate();
    }

    /**
     * A snapshot of the background, for restoreParams to bring back.
     */
    public BgParams saveParams() {
        return new BgParams(bgParams);
    }

    public void restoreParams(BgParams params) {
        this.bgParams = new BgParams(params);
        invalidate();
    }

    /**
     * What the background is drawn from: an Integer colour, a Shader (gradient) or a Bitmap.
     */
    public Object getBackgroundSource() {
        return painter.getSource(bgParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        area.set(0, 0, getWidth(), getHeight());
        painter.draw(canvas, bgParams, area);
    }
}
