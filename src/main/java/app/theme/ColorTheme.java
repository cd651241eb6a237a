/*
 * Holds one colour theme as a mode plus a base colour and derives every screen colour from them.
 * Mode -1 counts as light and mode -15526890 as dark. A mode matching neither counts as neither,
 * so getters branching on isLightMode return their non-light value and those branching on
 * isDarkMode return their non-dark one. ThemeManager builds its themes by calling setMode before
 * setBaseColor, and that order is required because setBaseColor reads the mode. The status bar and
 * toolbar colours come from ThemeManager rather than from this object's fields.
 */
package app.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.dialog.DialogUtils;

import androidx.appcompat.content.res.AppCompatResources;

import util.AppContext;

public class ColorTheme extends ThemeColors {
    private int mode;
    /**
     * accent and currentColor are fixed when setBaseColor runs; currentColor is a copy of accent
     * at that moment.
     */
    private int baseColor, accent, currentColor;
    private boolean active;

    public int getToolbarColor() {
        return ThemeManager.getFallbackColor(baseColor);
    }

    @Override
    public int getAccentColor() {
        // Rechecks the mode on each call, so a dark theme reports the dark value even if the mode
        // changed after setBaseColor.
        return isDarkMode() ? -26624 : accent;
    }

    @Override
    public int getBaseColor() {
        return baseColor;
    }

    public int getStatusBarColor() {
        // Ignores both baseColor and this theme's own mode; the result follows whichever theme
        // ThemeManager currently holds.
        return ThemeManager.getNavigationColor(baseColor);
    }

    public int getPanelColor() {
        return isLightMode() ? -1052684 : -16777216;
    }

    public int getOverlayColor() {
        return isLightMode() ? -1 : 449629388;
    }

    public int getHintColor() {
        return isLightMode() ? -10461088 : -4210492;
    }

    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(getBaseColor());
    }

    @Override
    public int getSelectedColor() {
        // In ThemeManager's light theme the base is -1, which is unset, so this returns the
        // accent. The dark theme's base -15526890 is set, so it returns getDefaultColor, which is
        // -1.
        return isBaseUnset() ? getAccentColor() : getDefaultColor();
    }

    public int getCurrentColor() {
        return currentColor;
    }

    @Override
    public int getTextColor() {
        return isLightMode() ? -14934496 : -4802890;
    }

    public boolean isActive() {
        return active;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBaseColor(int baseColor) {
        this.baseColor = baseColor;
        // Because this reads the mode, setMode must be called first. The light theme's base -1 is
        // unset, giving accent -26624. The dark theme's set base in dark mode also gives -26624. A
        // light theme with any other base uses that base as its accent.
        accent = isBaseUnset() ?  -26624 : isDarkMode() ? -26624 : this.baseColor;
        currentColor = accent;
    }

    @Override
    public Drawable getIconDrawable() {
        if (isDarkMode()) {
            return AppCompatResources.getDrawable(AppContext.getInstance().getContext().getApplicationContext(), DialogUtils.iconResDark);
        } else {
            return AppCompatResources.getDrawable(AppContext.getInstance().getContext().getApplicationContext(), DialogUtils.iconResLight);
        }
    }

    @Override
    public boolean isDarkMode() {
        return mode == -15526890;
    }

    @Override
    public Drawable getCheckboxDrawable() {
        if (isDarkMode()) {
            return AppCompatResources.getDrawable(AppContext.getInstance().getContext().getApplicationContext(), DialogUtils.checkOffRes);
        }  else {
            return AppCompatResources.getDrawable(AppContext.getInstance().getContext().getApplicationContext(), DialogUtils.checkOnRes);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object != null && getClass() == object.getClass()) {
            ColorTheme theme = (ColorTheme) object;

            // Only mode and baseColor are compared; hashCode uses the same two fields, so equal
            // themes hash alike.
            return (mode == theme.mode) && (baseColor == theme.baseColor);
        } else {
            return false;
        }
    }

    @Override
    public boolean isBaseUnset() {
        return ThemeManager.isUnset(baseColor);
    }

    @Override
    public boolean isLightMode() {
        return mode == -1;
    }

    @Override
    public int hashCode() {
        // The int arithmetic may overflow and wrap, which still gives equal codes for equal
        // themes.
        return 31 * mode + baseColor;
    }

    @Override
    public Drawable getModeDrawable() {
        // The mode value is used directly as the drawable's colour.
        return new ColorDrawable(getMode());
    }

    @Override
    public boolean isLight() {
        return isLightMode();
    }

    /**
     * The rounded panel behind a dialog's content, in the panel colour.
     */
    public Drawable getDialogBackground() {
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        drawable.setColor(getPanelColor());
        // The radius is 8 dp converted with the system display density; at density 2.0 that is 16
        // px.
        drawable.setCornerRadius(8 * android.content.res.Resources.getSystem().getDisplayMetrics().density);
        return drawable;
    }

    /**
     * The theme of dialogs shown over this theme (the ad and consent SDK's dialogs).
     */
    public int getDialogTheme() {
        return isLightMode() ? android.R.style.Theme_Material_Light_Dialog_Alert : android.R.style.Theme_Material_Dialog_Alert;
    }

    public Drawable getSelectorDrawable() {
        if (isDarkMode()) {
            return AppCompatResources.getDrawable(AppContext.getInstance().getContext().getApplicationContext(), DialogUtils.accentIconDarkRes);
        } else {
            return AppCompatResources.getDrawable(AppContext.getInstance().getContext().getApplicationContext(), DialogUtils.accentIconRes);
        }
    }

    public int getMode() {
        return mode;
    }

    @Override
    public int getTitleColor() {
        return isLightMode() ? -302713612 : -16777216;
    }

    public int getSubtitleColor() {
        return isLightMode() ? -14013910 : -1;
    }

    public int getBorderColor() {
        return isLightMode() ? 218103808 : 352321535;
    }

    public int getRippleColor() {
        return isLightMode() ? 1291845632 : 1728053247;
    }

    public int getTrackColor() {
        return isLightMode() ? -9079435 : -7105645;
    }

    public int getSwitchColor() {
        return isLightMode() ? -1842205 : -16777216;
    }

    public int getSeparatorColor() {
        return isLightMode() ? -5855318 : -13421773;
    }

    public int getLinkColor() {
        return isLightMode() ? -9408400 : -10131864;
    }

    public int getAccentTextColor() {
        return isLightMode() ? -855310 : -13421773;
    }

    /**
     * Icons are drawn in the text colour of the theme.
     */
    @Override
    public int getIconColor() {
        return getTextColor();
    }

    /**
     * Items that are not selected (tab titles, unchecked marks): the text colour at 60% alpha.
     */
    @Override
    public int getNormalColor() {
        // Keeps the text colour's RGB bits and sets its alpha to 0x99, which is 153 of 255, about
        // 60%.
        return (getTextColor() & 0x00ffffff) | 0x99000000;
    }
}
