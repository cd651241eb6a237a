package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

/**
 * An icon in the theme's colour when selected (a check box, a chosen option) and grey otherwise.
 * A linked view (the circle behind a check mark) is shown only while the icon is selected.
 */
public class ColorImageView extends AppCompatImageView {

    private View linkedView;
    private boolean colorSelected;
    private final int selectedColor;
    private final int normalColor = 0xFF9E9E9E;

    public ColorImageView(Context context) {
        this(context, null);
    }

    public ColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        selectedColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT ? value.data : 0xFF3F7BFF;
        apply();
    }

    public void setLinkedView(View linkedView) {
        this.linkedView = linkedView;
        apply();
    }

    public void setColorSelected(boolean selected) {
        this.colorSelected = selected;
        apply();
    }

    public boolean isColorSelected() {
        return colorSelected;
    }

    private void apply() {
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(colorSelected ? selectedColor : normalColor));
        if (linkedView != null) {
            linkedView.setVisibility(colorSelected ? VISIBLE : INVISIBLE);
        }
    }
}
