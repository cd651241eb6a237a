/*
 * Static aliases for styleable attribute arrays and for the indexes of single attributes within
 * them.
 */
package app.resources;

import com.prisario.gallery.R;

public abstract class StyleableRes {
    /**
     * The int[] fields are attribute sets to pass to obtainStyledAttributes, and the int fields
     * index the TypedArray that call returns.
     */
    public static int[] bannerAdsViewGroup = R.styleable.BannerAdsViewGroup;
    public static int bannerAdsViewGroupKeepContent = R.styleable.BannerAdsViewGroup_keepContent;
    public static int bannerAdsViewGroupSlot = R.styleable.BannerAdsViewGroup_slot;
    public static int[] cursorSeekBar = R.styleable.CursorSeekBar;
    public static int cursorSeekBarFade = R.styleable.CursorSeekBar_fade;
}
