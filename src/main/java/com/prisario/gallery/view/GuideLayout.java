/*
 * Draws a translucent overlay over the whole view, cuts a rounded transparent hole at
 * highlightRect and draws a tip drawable with the hint text centred on it. onDraw paints the
 * overlay on every pass, but it draws the hole, icon and text only while targetView is set.
 * setTranslate moves the icon downward by a fraction of the hole's bottom, recomputes the icon and
 * text sizes and redraws.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import app.resources.DimenRes;
import app.resources.ResourceIds;
import app.ids.StringIds;

import androidx.appcompat.content.res.AppCompatResources;

import util.DensityUtils;

public class GuideLayout extends FrameLayout {

    /**
     * Its CLEAR mode erases the overlay pixels under the rounded rectangle, so the hole shows what
     * lies behind the view.
     */
    private final Paint clearPaint = new Paint();
    private final Paint textPaint;
    private final RectF highlightRect;
    private final Drawable iconDrawable;
    private final String hintText;
    private final Rect iconBounds;

    /**
     * Cached by updateLayout and read by onDraw to centre the text on the icon.
     */
    private int textWidth;
    private int textHeight;

    private int overlayColor = 0x99000000; // 默认颜色：半透明黑色
    private View targetView;
    private float translateFraction;

    public GuideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        clearPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        textPaint = new Paint();
        textPaint.setTextSize(getResources().getDimension(DimenRes.textSize));
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        textPaint.setColor(Color.WHITE);

        highlightRect = new RectF();
        iconDrawable = AppCompatResources.getDrawable(context, ResourceIds.guideTip);
        hintText = getResources().getString(StringIds.guideHint);
        iconBounds = new Rect();
        // The software layer gives the CLEAR paint a bitmap of this view's own to erase, instead
        // of painting the hole in an opaque colour.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // FrameLayout skips onDraw by default; this turns the overlay drawing on.
        setWillNotDraw(false);
    }

    @Keep
    public void setTranslate(float fraction) {
        translateFraction = fraction;
        updateLayout();
        invalidate();
    }

    private void updateLayout() {
        Rect textBounds = new Rect();
        textPaint.getTextBounds(hintText, 0, hintText.length(), textBounds);
        textWidth = textBounds.width();
        textHeight = textBounds.height();

        int intrinsicWidth = iconDrawable.getIntrinsicWidth();
        int intrinsicHeight = iconDrawable.getIntrinsicHeight();

        // 动态调整 icon 的宽度
        int width = Math.max(textWidth + DensityUtils.dp2px(getContext(), 32f),
                DensityUtils.dp2px(getContext(), 196f)); // 保证最小宽度
        // Keeps the drawable's aspect ratio. For example, a 600-pixel width with a 300x100
        // intrinsic size gives a height of 200. The width itself is the text width plus 32dp, but
        // never less than 196dp.
        int height = (int) ((float) width / intrinsicWidth * intrinsicHeight); // 维持长宽比
        iconBounds.set(0, 0, width, height);
        // x is one third of the hole's width, measured from this view's left edge rather than the
        // hole's. y is (1 + fraction) times the hole's bottom, so a bottom of 400 and a fraction
        // of 0.15 put the icon's top at 460.
        iconBounds.offset((int) (highlightRect.width() / 3), (int) ((1 + translateFraction) * highlightRect.bottom));
        iconDrawable.setBounds(iconBounds);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Stores the colour for onDraw instead of setting a background drawable. A stored 0 falls
        // back to the default overlay.
        overlayColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制背景
        canvas.drawColor(overlayColor == 0 ? 0x99000000 : overlayColor);

        // Text metrics and icon bounds come from the last updateLayout call, which setTranslate
        // triggers.
        if (targetView != null) {
            canvas.drawRoundRect(highlightRect, DensityUtils.dp2px(getContext(), 4f), DensityUtils.dp2px(getContext(), 4f), clearPaint);
            iconDrawable.draw(canvas);

            // offset is the full font height, and baseline shifts the text so it is vertically
            // centred on the icon. For example, top -30 and bottom 8 give offset 38 and baseline
            // 11, so the text spans centerY-19..centerY+19.
            int offset = textPaint.getFontMetricsInt().bottom - textPaint.getFontMetricsInt().top;
            int baseline = Math.abs(offset / 2 - textPaint.getFontMetricsInt().bottom);

            canvas.drawText(hintText,
                    iconBounds.centerX() - textWidth / 2f,
                    iconBounds.centerY() + baseline,
                    textPaint);
        }
    }
}
