/*
 * Draws a number with a unit and a label, either on one line or with the value on the left and the
 * unit stacked above the label. The number comes from `size`, which setSize formats as bytes
 * (B/KB/MB/GB) or as a temperature in Celsius or Fahrenheit, depending on unitMode. Fonts, colors,
 * spacing and layout mode come from XML attributes, and colors default to the current theme.
 * animateSizeTo animates the "size" property, so ObjectAnimator calls setSize for each frame and
 * each frame reformats and redraws. onMeasure sizes the height to fit the text when wrapped.
 */
package com.prisario.gallery.module.clean.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import app.theme.ColorTheme;

import app.theme.ThemeManager;

import util.DensityUtils;

import app.resources.Styleables;

public class AnimationSizeView extends View {
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String label;
    private float spacing, lineSpacing;
    private boolean inline;
    private boolean centered = true;
    private int unitMode;
    private float size;
    private ObjectAnimator sizeAnimator;
    private String valueText;
    private String unitText;

    public AnimationSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attributes the paints keep their default text size and color.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.AnimationSizeView);
            spacing = a.getDimension(Styleables.AnimationSizeView_spacing, 0);
            lineSpacing = a.getDimension(Styleables.AnimationSizeView_lineSpacing, 0);
            label = a.getString(Styleables.AnimationSizeView_label);
            // Read as an int, so an XML size has no fraction.
            size = a.getInt(Styleables.AnimationSizeView_size, 0);
            inline = a.getBoolean(Styleables.AnimationSizeView_inline, false);
            centered = a.getBoolean(Styleables.AnimationSizeView_centered, true);
            unitMode = a.getInt(Styleables.AnimationSizeView_unitMode, 0);
            float valueTextSize = a.getDimension(Styleables.AnimationSizeView_valueTextSize, 48.0f);
            float unitTextSize = a.getDimension(Styleables.AnimationSizeView_unitTextSize, 32.0f);
            float labelTextSize = a.getDimension(Styleables.AnimationSizeView_labelTextSize, 32.0f);
            ColorTheme colorTheme = (ColorTheme) ThemeManager.getInstance().getCurrentTheme();
            int valueColor = a.getColor(Styleables.AnimationSizeView_valueColor, colorTheme.getAccentColor());
            int unitColor = a.getColor(Styleables.AnimationSizeView_unitColor, colorTheme.getHintColor());
            int labelColor = a.getColor(Styleables.AnimationSizeView_labelColor, colorTheme.getHintColor());
            a.recycle();

            valuePaint.setTextSize(valueTextSize);
            valuePaint.setFakeBoldText(true);
            unitPaint.setTextSize(unitTextSize);
            unitPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            labelPaint.setTextSize(labelTextSize);
            labelPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            valuePaint.setColor(valueColor);
            unitPaint.setColor(unitColor);
            labelPaint.setColor(labelColor);
        }
        // An empty label keeps measureText and drawText from receiving null.
        if (label == null) {
            label = "";
        }
        // Fills valueText and unitText, which onDraw needs before it first runs.
        setSize(size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (inline) {
            drawInline(canvas);
        } else {
            drawStacked(canvas);
        }
    }

    private void drawInline(Canvas canvas) {
        float valueLen = valuePaint.measureText(valueText);
        float unitLen = unitPaint.measureText(unitText);
        float labelLen = labelPaint.measureText(label);

        // Total line width is the three texts plus a gap after the value and after the unit.
        float totalLen = valueLen + spacing + unitLen + spacing + labelLen;
        float l = 0;
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cy = getPaddingTop() + h / 2f;
        if (centered) {
            float left = getPaddingLeft();
            float width = getWidth() - getPaddingLeft() - getPaddingRight() - totalLen;
            // Centers the line; e.g. content width 300 and totalLen 200 start it at padding + 50.
            l = left + width / 2f;
        } else {
            l = getPaddingLeft();
        }
        canvas.drawText(valueText, l, DensityUtils.getBaseline(valuePaint, cy), valuePaint);
        l += valueLen + spacing;
        canvas.drawText(unitText, l, DensityUtils.getBaseline(unitPaint, cy), unitPaint);
        l += unitLen + spacing;
        canvas.drawText(label, l, DensityUtils.getBaseline(labelPaint, cy), labelPaint);
    }

    private void drawStacked(Canvas canvas) {
        float valueLen = valuePaint.measureText(valueText);
        float unitLen = unitPaint.measureText(unitText);
        float labelLen = labelPaint.measureText(label);

        float valueH = valuePaint.getTextSize();
        float textHeight = unitPaint.getTextSize() + lineSpacing + labelPaint.getTextSize();
        // The right column is as wide as the wider of unit and label.
        float totalLen = valueLen + spacing + Math.max(unitLen, labelLen);
        float l;
        float cy;
        if (centered) {
            float left = getPaddingLeft();
            float width = getWidth() - getPaddingLeft() - getPaddingRight() - totalLen;
            l = left + width / 2f;
        } else {
            l = getPaddingLeft();
        }
        float h = getHeight() - getPaddingTop() - getPaddingBottom() - valueH;
        // Works out to the content area's vertical center, since (H - valueH)/2 + valueH/2 = H/2.
        cy = getPaddingTop() + h / 2f + valuePaint.getTextSize() / 2f;
        canvas.drawText(valueText, l, DensityUtils.getBaseline(valuePaint, cy), valuePaint);
        l += valueLen + spacing;

        h = getHeight() - getPaddingTop() - getPaddingBottom() - textHeight;
        // The unit and label form a block of height textHeight centered in the area, and this is
        // the unit line's center; e.g. H 100, both texts 32 and lineSpacing 8 give a block from 14
        // to 86, so the center is 30.
        cy = getPaddingTop() + h / 2f + unitPaint.getTextSize() / 2f;
        canvas.drawText(unitText, l, DensityUtils.getBaseline(unitPaint, cy), unitPaint);

        h = getHeight() - getPaddingTop() - getPaddingBottom() + textHeight;
        // Center of the label line at the block's bottom; in the same example 86 - 16 = 70.
        cy = getPaddingTop() + h / 2f - labelPaint.getTextSize() / 2;
        canvas.drawText(label, l, DensityUtils.getBaseline(labelPaint, cy), labelPaint);
    }

    /**
     * Cancels any running animation so two animators do not both write size.
     */
    public void animateSizeTo(float to) {
        if (sizeAnimator != null) {
            sizeAnimator.cancel();
            sizeAnimator = null;
        }
        // A view that is not visible jumps to the value instead of animating.
        if (getVisibility() != VISIBLE) {
            setSize(to);
            return;
        }
        // The "size" property resolves to setSize, which @Keep preserves; it animates from the
        // current value.
        sizeAnimator = ObjectAnimator.ofFloat(this, "size", size, to);
        sizeAnimator.setDuration(200);
        sizeAnimator.start();
    }

    /**
     * Called for each animation frame as well as directly.
     */
    @Keep
    public void setSize(float size) {
        this.size = size;
        if (unitMode == 0) {
            if (size >= 1024 * 1024 * 1024) {
                unitText = "GB";
                // Formats with the default locale, so the decimal separator follows it; e.g. 1536
                // is under 1024 * 1024, so it becomes "1.5" KB.
                valueText = String.format("%.1f", size / (1024 * 1024 * 1024));
            } else if (size >= 1024 * 1024) {
                unitText = "MB";
                valueText = String.format("%.1f", size / (1024 * 1024));
            } else if (size >= 1024) {
                unitText = "KB";
                valueText = String.format("%.1f", size / 1024);
            } else {
                unitText = "B";
                // Below 1024 the byte count is shown whole, with no decimal.
                valueText = String.valueOf((int) size);
            }
        } else if (unitMode == 1) {
            unitText = "℃";
            valueText = String.valueOf((int) size);
        } else if (unitMode == 2) {
            unitText = "℉";
            // Converts Celsius to Fahrenheit; e.g. 25 gives 77.
            valueText = String.valueOf((int) (size * 1.8 + 32));
        }
        // Requests a redraw; postInvalidate also works off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a wrap-style (AT_MOST) height is replaced; EXACTLY and UNSPECIFIED pass through.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Inline uses the tallest of the three text sizes; stacked uses the taller of the
            // value and the unit plus spacing plus label.
            int h = inline ? (int) Math.max(Math.max(valuePaint.getTextSize(), unitPaint.getTextSize()), labelPaint.getTextSize()) : Math.max((int) valuePaint.getTextSize(), (int) (unitPaint.getTextSize() + lineSpacing + labelPaint.getTextSize()));
            h += getPaddingTop() + getPaddingBottom();
            if (height > 0) {
                // Capped at the offered height when one is given, then forced as EXACTLY.
                h = Math.min(h, height);
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
