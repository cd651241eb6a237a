package app.item;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * One photo on the freestyle canvas: its bitmap, where it stands (the matrix maps the bitmap onto
 * the canvas: position, scale and rotation) and its border, a colour (value, 0 for none) with a
 * width from 0 to 100 (progress). selectable tells that the colour was picked outside the list.
 */
public class FreestyleItem {
    private final Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private int value;
    private int progress;
    private boolean selectable;

    public FreestyleItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
