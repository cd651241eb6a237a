package com.prisario.photoeditor.view.cutout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The button of the automatic cutout: a plain button showing its text, with a red dot in its
 * top right corner while the badge is visible.
 */
public class AiSegmentButton extends AppCompatTextView {

    private static final int BADGE_COLOR = 0xFFFF3B30;

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float badgeRadius;
    private boolean badgeVisible;

    public AiSegmentButton(Context context) {
        this(context, null);
    }

    public AiSegmentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(BADGE_COLOR);
        badgeRadius = 4 * context.getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    public void setBadgeVisible(boolean badgeVisible) {
        this.badgeVisible = badgeVisible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeVisible) {
            canvas.drawCircle(getWidth() - badgeRadius * 2, badgeRadius * 2, badgeRadius, badgePaint);
        }
    }
}
