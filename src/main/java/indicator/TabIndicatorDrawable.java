/*
 * Draws one filled round rectangle from a single Paint; setTint gives its colour, and alpha and
 * colour filter go to the same paint.
 */
package indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A tab layout's selection line: at most width pixels wide, height pixels high, centred under
 * the tab with round ends. The tab layout sets its colour.
 */
public class TabIndicatorDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int width;
    private final int height;

    public TabIndicatorDrawable(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(Canvas canvas) {
        android.graphics.Rect bounds = getBounds();
        // Clamped to the bounds: for width 40 and a tab 30 pixels wide, the line is 30 wide.
        float lineWidth = Math.min(width, bounds.width());
        float left = bounds.centerX() - lineWidth / 2f;
        rect.set(left, bounds.bottom - height, left + lineWidth, bounds.bottom);
        // A corner radius of half the height turns both ends into semicircles.
        canvas.drawRoundRect(rect, height / 2f, height / 2f, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public void setTint(int tintColor) {
        // The tint is used as the paint's colour itself, and the drawable is invalidated so the
        // new colour is drawn.
        paint.setColor(tintColor);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
