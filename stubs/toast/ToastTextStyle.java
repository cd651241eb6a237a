// Stand-in for the toast library the app uses (not served): shows a styled text toast.
package toast;

import android.graphics.drawable.Drawable;

/** How the toast's text looks. Sizes are in px. */
public class ToastTextStyle {
    int textSize;
    int gravity;
    int padding;
    Drawable background;
    int textColor;

    public ToastTextStyle setTextSize(int px) {
        this.textSize = px;
        return this;
    }

    public ToastTextStyle setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToastTextStyle setPadding(int px) {
        this.padding = px;
        return this;
    }

    public ToastTextStyle setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public ToastTextStyle setTextColor(int color) {
        this.textColor = color;
        return this;
    }
}
