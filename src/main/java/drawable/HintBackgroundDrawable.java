/*
 * Paints one path, a rounded box filled with the accent colour plus a downward triangle under its
 * middle. The path is rebuilt whenever the bounds change, and draw only replays it. The padding
 * reserves room for the triangle at the bottom.
 */
package drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.resources.ColorIds;

/**
 * The speech bubble behind a hint: a rounded box in the accent colour with a pointer under its
 * middle. Its padding keeps the hint's text inside the box.
 */
public class HintBackgroundDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * The radius and pointer size are 8 dp in pixels, and the padding is 10 dp rounded; at density
     * 2 they are 16, 16 and 20.
     */
    private final float cornerRadius;
    private final float pointerSize;
    private final int padding;

    public HintBackgroundDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        paint.setColor(ContextCompat.getColor(context, ColorIds.accent));
        cornerRadius = 8 * density;
        pointerSize = 8 * density;
        padding = Math.round(10 * density);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        path.reset();
        // The box stops pointerSize above the bottom edge, leaving that strip to the pointer
        // alone.
        RectF box = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom - pointerSize);
        path.addRoundRect(box, cornerRadius, cornerRadius, Path.Direction.CW);
        // The triangle's base, twice pointerSize wide, sits centred on the box's bottom, with its
        // tip on the bounds' bottom: for bounds 200 by 100 at density 2, the base runs from x 84
        // to 116 at y 84, and the tip is at (100, 100).
        path.moveTo(box.centerX() - pointerSize, box.bottom);
        path.lineTo(box.centerX(), bounds.bottom);
        path.lineTo(box.centerX() + pointerSize, box.bottom);
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean getPadding(Rect padding) {
        // The bottom side adds the pointer's height, so at density 2 the padding is 20, 20, 20,
        // 36.
        padding.set(this.padding, this.padding, this.padding, this.padding + Math.round(pointerSize));
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
