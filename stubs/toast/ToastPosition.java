// Stand-in for the toast library the app uses (not served): shows a styled text toast.
package toast;

/** Where on the screen the toast shows: a Gravity and offsets in px. */
public class ToastPosition {
    int gravity;
    int xOffset;
    int yOffset;

    public ToastPosition setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToastPosition setXOffset(int px) {
        this.xOffset = px;
        return this;
    }

    public ToastPosition setYOffset(int px) {
        this.yOffset = px;
        return this;
    }
}
