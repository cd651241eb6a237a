/*
 * Static aliases for color resource ids. Each field holds an id, not a colour value, so callers
 * still resolve it through the resources to get the colour.
 */
package app.resources;

import com.prisario.gallery.R;

public abstract class ColorIds {
    public static int accent = R.color.accent;
    public static int bottom_selected_color = R.color.bottom_selected_color;
    /**
     * colorAccent and accent are separate fields that point at different resources, color_accent
     * and accent.
     */
    public static int colorAccent = R.color.color_accent;
    public static int colorActive = R.color.color_active;
    public static int colorBackground = R.color.color_background;
    public static int colorBackgroundActive = R.color.color_background_active;
    /**
     * The four bubble colours are numbered 1 to 4 with no shared array, so code that picks one by
     * number must map the number to a field itself.
     */
    public static int colorBubble1 = R.color.color_bubble1;
    public static int colorBubble2 = R.color.color_bubble2;
    public static int colorBubble3 = R.color.color_bubble3;
    public static int colorBubble4 = R.color.color_bubble4;
    public static int colorCursor = R.color.color_cursor;
    public static int colorSelected = R.color.color_selected;
    public static int dialog_background = R.color.dialog_background;
    public static int group_background = R.color.group_background;
    public static int highlightColorDark = R.color.highlight_color_dark;
    public static int highlightColorLight = R.color.highlight_color_light;
    /**
     * highlightDark and highlight_dark hold the same id, as do highlightLight and highlight_light.
     * They are separate static fields, so reassigning one leaves its twin unchanged.
     */
    public static int highlightDark = R.color.highlight_dark;
    public static int highlightDay = R.color.highlight_day;
    public static int highlightLight = R.color.highlight_light;
    public static int highlightNight = R.color.highlight_night;
    public static int highlight_dark = R.color.highlight_dark;
    public static int highlight_light = R.color.highlight_light;
    public static int loadingColor = R.color.loading_color;
    public static int optionCheckedBackground = R.color.option_checked_background;
    public static int selected_stroke = R.color.selected_stroke;
    public static int theme_blue = R.color.theme_blue;
    public static int theme_green = R.color.theme_green;
}
