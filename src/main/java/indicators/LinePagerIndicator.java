/*
 * Takes the title rectangles through onDataChanged and the pager's scroll through onPageScrolled.
 * onPageScrolled places the bar between the current and next title, and onDraw only paints the
 * stored rectangle. Selection and scroll-state callbacks do nothing, so the bar moves only on
 * scroll events. Until the first scroll, the rectangle stays empty.
 */
package indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.pager.PageChangeListener;

/**
 * A rounded bar under the current title that slides to the next one as the pager scrolls. It is
 * lineHeight tall, sits yOffset above the bottom and is narrower than the title by xOffset on each
 * side.
 */
public class LinePagerIndicator extends View implements PageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private final List<Rect> positions = new ArrayList<>();
    private float lineHeight;
    private float xOffset;
    private float yOffset;
    private float roundRadius;

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        // Three dp by default, until setLineHeight replaces it.
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    public void onDataChanged(List pages) {
        // Each page must be a Rect; any other type makes the cast throw a ClassCastException.
        positions.clear();
        for (Object page : pages) {
            positions.add((Rect) page);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With no titles known yet, the bar keeps its last place.
        if (positions.isEmpty()) {
            return;
        }
        // Both indices are clamped to the list, so on the last page the next title is the same one
        // and the bar stays put.
        Rect current = positions.get(Math.min(Math.max(position, 0), positions.size() - 1));
        Rect next = positions.get(Math.min(Math.max(position + 1, 0), positions.size() - 1));
        // Linear blend of the two titles' edges: with current left 0, next left 100, offset 0.25
        // and xOffset 10, left is 0 + 100 × 0.25 + 10 = 35.
        float left = current.left + (next.left - current.left) * positionOffset + xOffset;
        float right = current.right + (next.right - current.right) * positionOffset - xOffset;
        // Measured from the view's current height, so the bar sits yOffset above the view's bottom
        // edge.
        float bottom = getHeight() - yOffset;
        lineRect.set(left, bottom - lineHeight, right, bottom);
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }
}
