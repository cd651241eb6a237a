/*
 * Shows a translucent overlay that cuts a rounded hole over a target view and bobs a tip icon with
 * hint text below it. showAt sets the target, converts its window position into this view's
 * coordinates to place the hole, sizes the icon and starts an endless animator. The animator
 * drives setTranslate, which moves the icon by a fraction of the hole's bottom and redraws. In RTL
 * the icon is mirrored about the view's centre, and the text position is mirrored to match.
 */
package com.prisario.gallery.view;

import android.animation.ObjectAnimator;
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
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import app.resources.DimenRes;
import app.resources.ResourceIds;
import app.ids.StringIds;

import androidx.appcompat.content.res.AppCompatResources;

import util.DensityUtils;
import androidx.core.view.ViewCompat;

public class NewGuideLayout extends FrameLayout {

    private final Paint clearPaint = new Paint();
    private final Paint textPaint;
    private final RectF highlightRect;
    private final Drawable iconDrawable;
    private final String hintText;
    private final Rect iconBounds;

    private int textWidth;
    private int textHeight;

    /**
     * A stored 0 makes onDraw fall back to this default.
     */
    private int overlayColor = 0x99000000; // 默认颜色：半透明黑色
    private View targetView;
    private float translateFraction;
    /**
     * Created on the first showAt and reused by later calls.
     */
    private ObjectAnimator translateAnimator;

    public NewGuideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewGuideLayout(Context context, AttributeSet attrs, int defStyle) {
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
        // Needed so the CLEAR paint erases this view's own layer and the hole shows what lies
        // behind the view, rather than an opaque colour.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        setWillNotDraw(false);
    }

    @Keep
    public void setTranslate(float fraction) {
        translateFraction = fraction;
        updateTextAndIcon();
        invalidate();
    }

    private void updateTextAndIcon() {
        Rect textBounds = new Rect();
        textPaint.getTextBounds(hintText, 0, hintText.length(), textBounds);
        textWidth = textBounds.width();
        textHeight = textBounds.height();

        int intrinsicWidth = iconDrawable.getIntrinsicWidth();
        int intrinsicHeight = iconDrawable.getIntrinsicHeight();

        // 动态调整 icon 的宽度
        int width = Math.max(textWidth + DensityUtils.dp2px(getContext(), 32f),
                DensityUtils.dp2px(getContext(), 196f)); // 保证最小宽度
        // Height follows the drawable's aspect ratio. A 600-pixel width on a 300x100 drawable
        // gives 200. The width is the text width plus 32dp, but at least 196dp.
        int height = (int) ((float) width / intrinsicWidth * intrinsicHeight); // 维持长宽比
        iconBounds.set(0, 0, width, height);
        // y is (1 + fraction) times the hole's bottom. A bottom of 400 at the animator's peak of
        // 0.15 puts the icon's top at 460. x is one third of the hole's width from this view's
        // left edge.
        iconBounds.offset((int) (highlightRect.width() / 3), (int) ((1 + translateFraction) * highlightRect.bottom));
        iconDrawable.setBounds(iconBounds);
    }

    /**
     * Needs targetView set. Subtracting this view's window position from the target's gives the
     * hole in local coordinates. For example, a target at (100, 500) in the window and this view
     * at (0, 80) give a hole starting at (100, 420) with the target's size.
     */
    private void updateHighlightRect() {
        // 更新高亮矩形位置（相对本视图）
        int[] location = new int[2];
        targetView.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        location[0] = 0;
        location[1] = 0;
        getLocationInWindow(location);
        left -= location[0];
        top -= location[1];

        int right = left + targetView.getWidth();
        int bottom = top + targetView.getHeight();
        highlightRect.set(left, top, right, bottom);
    }


    @Override
    public void setBackgroundColor(int color) {
        // Stores the colour for onDraw instead of setting a background drawable.
        overlayColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制背景
        canvas.drawColor(overlayColor == 0 ? 0x99000000 : overlayColor);

        // Until showAt sets a target, only the overlay colour is drawn.
        if (targetView != null) {

            // 绘制透明孔
            canvas.drawRoundRect(highlightRect, DensityUtils.dp2px(getContext(), 4f), DensityUtils.dp2px(getContext(), 4f), clearPaint);

            // 如果是布局是rtl，则翻转图像
            canvas.save();
            // Scaling by -1 about the view's centre flips only the icon, between save and restore.
            // With width 1080, an icon drawn at x 360..960 appears at 120..720.
            if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                Rect rect = new Rect(0, 0, getWidth(), getHeight());
                canvas.scale(-1, 1, rect.centerX(), rect.centerY());
            }
            iconDrawable.draw(canvas);
            // 恢复画布状态
            canvas.restore();

            // In LTR the text is centred on the icon's own centre.
            float textX = iconBounds.centerX() - textWidth / 2f;
            if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                // In RTL the text is centred on the icon mirrored about the view centre. For
                // example, width 1080, icon centre 400 and text width 200 give x=580.
                int mirroredCenterX = getWidth() - iconBounds.centerX();
                textX = mirroredCenterX - textWidth / 2f;
            }
            // Centres the text vertically on the icon. With top -30 and bottom 8, offset is 38 and
            // baseline is 11, so the text spans centerY-19..centerY+19.
            int offset = textPaint.getFontMetricsInt().bottom - textPaint.getFontMetricsInt().top;
            int baseline = Math.abs(offset / 2 - textPaint.getFontMetricsInt().bottom);

            canvas.drawText(hintText, textX, iconBounds.centerY() + baseline, textPaint);
        }
    }

    /**
     * The target must be set before updateHighlightRect reads it. The hole must be computed before
     * updateTextAndIcon, because the icon's offset reads highlightRect.
     */
    public void showAt(View view) {
        this.targetView = view;
        setVisibility(VISIBLE);

        updateHighlightRect();
        updateTextAndIcon();
        startPulseAnimation();
    }

    private void startPulseAnimation() {
        if (translateAnimator == null) {
            // "translate" maps to setTranslate. The fraction runs 0 to 0.15 to 0 over 3 s and
            // restarts without end, so with a hole bottom of 400 the icon's top moves 400, 460,
            // 400.
            translateAnimator = ObjectAnimator.ofFloat(this, "translate", 0f, 0.15f, 0f);
            translateAnimator.setDuration(3000);
            translateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            translateAnimator.setRepeatMode(ObjectAnimator.RESTART);
            // 加入线性插值器
            translateAnimator.setInterpolator(new LinearInterpolator());
        }
        translateAnimator.start();
    }
}
