package com.prisario.photoeditor.view.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that can show a checkerboard behind its children, the usual sign of transparency: where
 * a child draws nothing, the checkerboard shows. The user toggles it; a forced checkerboard shows
 * whatever the toggle says.
 */
public class AlphaFrameLayout extends FrameLayout {

    private static final int LIGHT_SQUARE = 0xFFFFFFFF;
    private static final int DARK_SQUARE = 0xFFCCCCCC;

    private final Paint checkerboardPaint = new Paint();
    private boolean alphaShown;
    private boolean forceAlpha;

    public AlphaFrameLayout(Context context) {
        this(context, null);
    }

    public AlphaFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        int square = Math.max(1, Math.round(8 * context.getResources().getDisplayMetrics().density));
        Bitmap tile = Bitmap.createBitmap(square * 2, square * 2, Bitmap.Config.ARGB_8888);
        tile.eraseColor(LIGHT_SQUARE);
        Canvas canvas = new Canvas(tile);
        Paint dark = new Paint();
        dark.setColor(DARK_SQUARE);
        canvas.drawRect(square, 0, square * 2, square, dark);
        canvas.drawRect(0, square, square, square * 2, dark);
        checkerboardPaint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    public void toggleAlpha() {
        alphaShown = !alphaShown;
        invalidate();
    }

    /**
     * Whether the user has the checkerboard on; a forced checkerboard does not change it.
     */
    public boolean isAlphaShown() {
        return alphaShown;
    }

    public void setForceAlpha(boolean forceAlpha) {
        this.forceAlpha = forceAlpha;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (alphaShown || forceAlpha) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), checkerboardPaint);
        }
    }
}
