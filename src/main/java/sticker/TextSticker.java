package sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.TextConfig;

import font.FontManager;
import app.ratio.RatioProvider;
import util.DensityUtils;

/**
 * A text placed on the picture, with its style: its colour (white at first), the text mode (0
 * plain, 1 on a solid background of the text colour, 2 on a half-transparent dark background, 3
 * framed by a border of the text colour), the alignment of its lines, bold, italic, an outline, a
 * shadow, the font, the letter and line spacing, a curve that bends the text along an arc, and the
 * bubble of its TextConfig drawn behind it. The spacings, the shadow radius and the shadow offset
 * are percentages of the text size (the letter spacing of one em); the curve runs from -50 (bent
 * down) to 50 (bent up).
 * <p>
 * The sticker draws itself in its own box, from (0, 0) to (getWidth(), getHeight()); StickerView
 * places that box on the picture. Every setter only marks the layout as stale, and the next
 * update(), draw or size query lays the text out again, so a change shows even without update().
 */
public class TextSticker {
    private static final int SHADOW_COLOR = 0x99000000;
    private static final int DARK_BACKGROUND_COLOR = 0x80000000;

    private final Context context;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final GradientDrawable background = new GradientDrawable();
    private final Path curvePath = new Path();
    private final float textSize;

    private String text;
    private int textColor = Color.WHITE;
    private int textMode;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private boolean bold;
    private boolean italic;
    private boolean outline;
    private boolean shadow;
    private int shadowRadius = 10;
    private int shadowOffset = 5;
    private FontEntity font;
    private int letterSpacing;
    private int lineSpacing;
    private int curve;
    private TextConfig textConfig;

    private boolean stale = true;
    private Drawable bubble;
    private StaticLayout layout;
    private String curvedLine;
    private float textLeft;
    private float textTop;
    private int width;
    private int height;

    public TextSticker(Context context, String text) {
        this.context = context;
        this.text = text;
        this.textSize = DensityUtils.dp2px(context, 32f);
    }

    public int getTextColor() {
        return textColor;
    }

    public TextSticker setTextColor(int textColor) {
        this.textColor = textColor;
        stale = true;
        return this;
    }

    public int getTextMode() {
        return textMode;
    }

    public TextSticker setTextMode(int textMode) {
        this.textMode = textMode;
        stale = true;
        return this;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public TextSticker setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        stale = true;
        return this;
    }

    public boolean isBold() {
        return bold;
    }

    public TextSticker setBold(boolean bold) {
        this.bold = bold;
        stale = true;
        return this;
    }

    public boolean isItalic() {
        return italic;
    }

    public TextSticker setItalic(boolean italic) {
        this.italic = italic;
        stale = true;
        return this;
    }

    public boolean isOutline() {
        return outline;
    }

    public TextSticker setOutline(boolean outline) {
        this.outline = outline;
        stale = true;
        return this;
    }

    public boolean hasShadow() {
        return shadow;
    }

    public TextSticker setShadow(boolean shadow) {
        this.shadow = shadow;
        stale = true;
        return this;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public TextSticker setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        stale = true;
        return this;
    }

    public int getShadowOffset() {
        return shadowOffset;
    }

    public TextSticker setShadowOffset(int shadowOffset) {
        this.shadowOffset = shadowOffset;
        stale = true;
        return this;
    }

    public FontEntity getFont() {
        return font;
    }

    /**
     * A null font draws with the default typeface.
     */
    public TextSticker setFont(FontEntity font) {
        this.font = font;
        stale = true;
        return this;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public TextSticker setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
        stale = true;
        return this;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public TextSticker setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        stale = true;
        return this;
    }

    public int getCurve() {
        return curve;
    }

    public TextSticker setCurve(int curve) {
        this.curve = curve;
        stale = true;
        return this;
    }

    public TextConfig getTextConfig() {
        return textConfig;
    }

    /**
     * The config's bubble is drawn behind the text; a null config, or one whose bubble type is 0,
     * leaves the text without a bubble. A config with a font (one of the store's) sets the font.
     */
    public TextSticker setTextConfig(TextConfig textConfig) {
        this.textConfig = textConfig;
        if (textConfig != null && textConfig.getFont() != null) {
            font = textConfig.getFont();
        }
        stale = true;
        return this;
    }

    /**
     * The type of the bubble behind the text (RatioProvider.bubbleTypes of the config's bubble
     * index), or 0 when the text has no bubble.
     */
    public int getBubbleType() {
        return textConfig == null ? 0 : RatioProvider.bubbleTypes[textConfig.getBubbleIndex()];
    }

    public int getTextLength() {
        return text.length();
    }

    /**
     * What is drawn behind the text: the bubble image when there is a bubble, otherwise the
     * GradientDrawable that paints the background of the text mode.
     */
    public Drawable getDrawable() {
        ensureLayout();
        return bubble != null ? bubble : background;
    }

    public int getWidth() {
        ensureLayout();
        return width;
    }

    public int getHeight() {
        ensureLayout();
        return height;
    }

    /**
     * Lays the text out again with the current style and measures the sticker's box.
     */
    public TextSticker update() {
        Typeface typeface = Typeface.create(FontManager.getInstance().getTypeface(font), (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0));
        paint.setTypeface(typeface);
        paint.setFakeBoldText(bold && !typeface.isBold());
        paint.setTextSkewX(italic && !typeface.isItalic() ? -0.25f : 0f);
        paint.setTextSize(textSize);
        paint.setLetterSpacing(letterSpacing / 100f);
        paint.setStyle(Paint.Style.FILL);

        int bubbleType = getBubbleType();
        bubble = bubbleType == 0 ? null : ContextCompat.getDrawable(context, RatioProvider.bubbleImages[textConfig.getBubbleIndex()]).mutate();
        float padding = bubble != null ? textSize * 0.7f : (textMode == 0 ? 0f : textSize * 0.3f);
        padding += getOutlineWidth();
        if (shadow) {
            padding += getShadowRadiusPx() + getShadowOffsetPx();
        }

        float textWidth;
        float textHeight;
        if (curve != 0 && bubble == null) {
            layout = null;
            curvedLine = text.replace('\n', ' ');
            RectF bounds = buildCurvePath(curvedLine);
            textWidth = bounds.width();
            textHeight = bounds.height();
            curvePath.offset(-bounds.left, -bounds.top);
        } else {
            curvedLine = null;
            int layoutWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint));
            layout = new StaticLayout(text, paint, Math.max(1, layoutWidth), alignment, 1f, lineSpacing * textSize / 100f, false);
            textWidth = layout.getWidth();
            textHeight = layout.getHeight();
        }
        textLeft = padding;
        textTop = padding;
        width = (int) Math.ceil(textWidth + 2 * padding);
        height = (int) Math.ceil(textHeight + 2 * padding);

        background.setCornerRadius(textSize * 0.25f);
        background.setColor(textMode == 1 ? textColor : textMode == 2 ? DARK_BACKGROUND_COLOR : Color.TRANSPARENT);
        background.setStroke(textMode == 3 ? Math.round(textSize / 16f) : 0, textColor);
        (bubble != null ? bubble : background).setBounds(0, 0, width, height);
        stale = false;
        return this;
    }

    /**
     * Draws the background or bubble and the text into the sticker's box at (0, 0). The outline is
     * a stroke drawn under the letters; the shadow is cast by the lowest layer of the text.
     */
    public void draw(Canvas canvas) {
        ensureLayout();
        getDrawable().draw(canvas);
        int fillColor = textMode == 1 ? contrastColor(textColor) : textColor;
        canvas.save();
        canvas.translate(textLeft, textTop);
        if (outline) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(getOutlineWidth() * 2);
            paint.setColor(contrastColor(fillColor));
            setShadowLayer();
            drawText(canvas);
            paint.clearShadowLayer();
            paint.setStyle(Paint.Style.FILL);
        } else {
            setShadowLayer();
        }
        paint.setColor(fillColor);
        drawText(canvas);
        paint.clearShadowLayer();
        canvas.restore();
    }

    private void ensureLayout() {
        if (stale) {
            update();
        }
    }

    private void setShadowLayer() {
        if (shadow) {
            paint.setShadowLayer(Math.max(1f, getShadowRadiusPx()), getShadowOffsetPx(), getShadowOffsetPx(), SHADOW_COLOR);
        }
    }

    private void drawText(Canvas canvas) {
        if (curvedLine != null) {
            canvas.drawTextOnPath(curvedLine, curvePath, 0f, 0f, paint);
        } else {
            layout.draw(canvas);
        }
    }

    /**
     * Puts the baseline arc of a curved line into curvePath and returns the box the bent letters
     * cover. The arc is as long as the line and sweeps up to half a circle at curve 50 or -50:
     * over the top of its circle for a positive curve (letters standing outwards), under the bottom
     * for a negative one (letters standing towards the centre).
     */
    private RectF buildCurvePath(String line) {
        float lineWidth = Math.max(1f, paint.measureText(line));
        double sweep = Math.PI * Math.abs(curve) / 50.0;
        float radius = (float) (lineWidth / sweep);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float sin = (float) Math.sin(sweep / 2);
        float cos = (float) Math.cos(sweep / 2);
        RectF circle = new RectF(-radius, -radius, radius, radius);
        float sweepDegrees = (float) Math.toDegrees(sweep);
        curvePath.reset();
        if (curve > 0) {
            float outer = radius - metrics.ascent;
            float inner = Math.max(0f, radius - metrics.descent);
            curvePath.addArc(circle, 270f - sweepDegrees / 2, sweepDegrees);
            return withMargin(new RectF(-outer * sin, -outer, outer * sin, -inner * cos), metrics);
        }
        float outer = radius + metrics.descent;
        float inner = Math.max(0f, radius + metrics.ascent);
        curvePath.addArc(circle, 90f + sweepDegrees / 2, -sweepDegrees);
        return withMargin(new RectF(-outer * sin, inner * cos, outer * sin, outer), metrics);
    }

    /**
     * The letters at the ends of an arc lean out past its box; half a letter height on every side
     * covers them.
     */
    private static RectF withMargin(RectF box, Paint.FontMetrics metrics) {
        float margin = -metrics.ascent / 2;
        box.inset(-margin, -margin);
        return box;
    }

    private float getOutlineWidth() {
        return outline ? textSize / 16f : 0f;
    }

    private float getShadowRadiusPx() {
        return shadowRadius * textSize / 100f;
    }

    private float getShadowOffsetPx() {
        return shadowOffset * textSize / 100f;
    }

    /**
     * Black on light colours, white on dark ones.
     */
    private static int contrastColor(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.6 ? Color.BLACK : Color.WHITE;
    }
}
