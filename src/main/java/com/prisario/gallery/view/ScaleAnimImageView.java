package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture that shrinks inside its frame while it is selected (with a short animation after a
 * tap, at once when bound), so the selection shows as a border around it.
 */
public class ScaleAnimImageView extends AppCompatImageView {
    private static final float SELECTED_SCALE = 0.85F;
    private static final long DURATION = 150;

    public ScaleAnimImageView(Context context) {
        super(context);
    }

    public ScaleAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startScale(View frame, boolean selected, boolean animate) {
        float scale = selected ? SELECTED_SCALE : 1F;
        animate().cancel();
        if (animate) {
            animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start();
        } else {
            setScaleX(scale);
            setScaleY(scale);
        }
    }
}
