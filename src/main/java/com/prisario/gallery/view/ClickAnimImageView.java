package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image (an album cover, a button) that gives a short press-in feedback on a tap. */
public class ClickAnimImageView extends AppCompatImageView {

    public ClickAnimImageView(Context context) {
        super(context);
    }

    public ClickAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playClickAnimation() {
        animate().cancel();
        setScaleX(0.92f);
        setScaleY(0.92f);
        animate().scaleX(1f).scaleY(1f).setDuration(150).start();
    }

    /** Drops a running feedback, e.g. when the view is bound to another item. */
    public void resetAnimation() {
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
    }
}
