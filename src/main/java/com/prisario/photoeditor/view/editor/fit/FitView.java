package com.prisario.photoeditor.view.editor.fit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.BackgroundPainter;

/**
 * The photo editor's fit canvas: the edited photo fitted whole inside a square over a background,
 * which is a colour, a gradient, or an image (a picked photo, a group item, or at first the photo
 * itself) blurred by a level. The background panels change it and save and restore its BgParams.
 */
public class FitView extends View {
    /** Blur of the first background, the photo itself; the panels use the same level for it. */
    private static final int DEFAULT_BLUR_LEVEL = 2;

    private final BackgroundPainter painter;
    private final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF area = new RectF();
    private final RectF photoArea = new RectF();
    private BgParams bgParams = new BgParams();
    private Bitmap bitmap;

    public FitView(Context context) {
        this(context, null);
    }

    public FitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.painter = new BackgroundPainter(context);
    }

    /**
     * For the host: the photo to fit. The first photo also becomes the background, blurred.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (this.bitmap == null) {
            bgParams.setType(BgParams.TYPE_IMAGE);
            bgParams.setBitmap(bitmap);
            bgParams.setBlurLevel(DEFAULT_BLUR_LEVEL);
        }
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * For the host: the square picture (background and photo) at size x size pixels, for saving.
     */
    public Bitmap createBitmap(int size) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawPicture(new Canvas(result), new RectF(0, 0, size, size));
        return result;
    }

    /**
     * A plain colour background; refresh false only records it, to be drawn on the next redraw.
     */
    public void setBgColor(int color, boolean refresh) {
        bgParams.setType(BgParams.TYPE_COLOR);
        bgParams.setColor(color);
        if (refresh) {
            invalidate();
        }
    }

    /**
     * The resource id of the gradient drawable last chosen.
     */
    public int getGradient() {
        return bgParams.getGradient();
    }

    /**
     * A gradient background drawn from the drawable with this resource id.
     */
    public void setGradient(int gradient) {
        bgParams.setType(BgParams.TYPE_GRADIENT);
        bgParams.setGradient(gradient);
        invalidate();
    }

    /**
     * How much the image background is blurred: 0 is sharp, each level blurs by 1% of its shorter
     * side.
     */
    public void setBlurLevel(int level) {
        bgParams.setBlurLevel(level);
        invalidate();
    }

    /**
     * The image background becomes bitmap (its path or item is set beside it).
     */
    public void setBgBitmap(Bitmap bitmap) {
        bgParams.setType(BgParams.TYPE_IMAGE);
        bgParams.setBitmap(bitmap);
        invalidate();
    }

    /**
     * The path of a picked photo shown as the image background; it is then no group item.
     */
    public void setBgPath(String path) {
        bgParams.setImagePath(path);
        bgParams.setItem(null);
    }

    public String getBgItem() {
        return bgParams.getItem();
    }

    /**
     * The group item shown as the image background, unblurred; its bitmap follows by setBgBitmap.
     */
    public void setBgItem(String item) {
        bgParams.setItem(item);
        bgParams.setImagePath(null);
        bgParams.setBlurLevel(0);
    }

    /**
     * A snapshot of the background, for setBgParams to bring back.
     */
    public BgParams getBgParams() {
        return new BgParams(bgParams);
    }

    public void setBgParams(BgParams params) {
        this.bgParams = new BgParams(params);
        invalidate();
    }

    /**
     * What the background is drawn from: an Integer colour, a Shader (gradient) or a Bitmap.
     */
    public Object getBgSource() {
        return painter.getSource(bgParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        area.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        drawPicture(canvas, area);
    }

    /**
     * The background over the whole square, then the photo as large as it fits, centred.
     */
    private void drawPicture(Canvas canvas, RectF square) {
        painter.draw(canvas, bgParams, square);
        if (bitmap != null) {
            float scale = Math.min(square.width() / bitmap.getWidth(), square.height() / bitmap.getHeight());
            float width = bitmap.getWidth() * scale;
            float height = bitmap.getHeight() * scale;
            photoArea.set(square.centerX() - width / 2, square.centerY() - height / 2, square.centerX() + width / 2, square.centerY() + height / 2);
            canvas.drawBitmap(bitmap, null, photoArea, photoPaint);
        }
    }
}
