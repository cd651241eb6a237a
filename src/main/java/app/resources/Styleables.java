/*
 * Static aliases for the AnimationSizeView styleable: the attribute array, and the index of each
 * attribute in it.
 */
package app.resources;

import com.prisario.gallery.R;

public abstract class Styleables {
    /**
     * Pass this array to obtainStyledAttributes. The resulting TypedArray is read with the int
     * indexes below, which are valid only for this array.
     */
    public static int[] AnimationSizeView = R.styleable.AnimationSizeView;
    /**
     * Each index is the attribute's position within AnimationSizeView, not an attribute id, so it
     * must not be used with another styleable's TypedArray.
     */
    public static int AnimationSizeView_centered = R.styleable.AnimationSizeView_centered;
    public static int AnimationSizeView_inline = R.styleable.AnimationSizeView_inline;
    public static int AnimationSizeView_label = R.styleable.AnimationSizeView_label;
    public static int AnimationSizeView_labelColor = R.styleable.AnimationSizeView_labelColor;
    public static int AnimationSizeView_labelTextSize = R.styleable.AnimationSizeView_labelTextSize;
    public static int AnimationSizeView_lineSpacing = R.styleable.AnimationSizeView_lineSpacing;
    public static int AnimationSizeView_size = R.styleable.AnimationSizeView_size;
    public static int AnimationSizeView_spacing = R.styleable.AnimationSizeView_spacing;
    public static int AnimationSizeView_unitColor = R.styleable.AnimationSizeView_unitColor;
    public static int AnimationSizeView_unitMode = R.styleable.AnimationSizeView_unitMode;
    public static int AnimationSizeView_unitTextSize = R.styleable.AnimationSizeView_unitTextSize;
    public static int AnimationSizeView_valueColor = R.styleable.AnimationSizeView_valueColor;
    public static int AnimationSizeView_valueTextSize = R.styleable.AnimationSizeView_valueTextSize;
}
