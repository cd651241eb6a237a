/*
 * Holds one slide image view and turns single taps anywhere on the layout into SlideListener
 * callbacks. Every touch event goes to a GestureDetector first, and the FrameLayout's own handling
 * runs only when the detector does not consume the event.
 */
package com.prisario.gallery.module.slide.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The full-screen stage of a slideshow: it shows the current slide and reports a tap, with which
 * the viewer brings back its controls.
 */
public class SlideTouchLayout extends FrameLayout {

    public interface SlideListener {
        void onSlideTouch();
    }

    private final GestureDetector detector;
    private SlideListener slideListener;
    private ImageView slideView;

    public SlideTouchLayout(Context context) {
        this(context, null);
    }

    public SlideTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true for ACTION_DOWN, so the
                // rest of the gesture keeps arriving; without it the up event would never reach
                // the detector and no tap would be reported.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // With no listener set, the tap is still consumed, just not reported.
                if (slideListener != null) {
                    slideListener.onSlideTouch();
                }
                return true;
            }
        });
    }

    public void setSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    /**
     * The view that shows the current slide, made on first use.
     */
    public ImageView getSlideView() {
        // Built and added on the first call only, so repeated calls return the same view and never
        // stack a second image.
        if (slideView == null) {
            slideView = new ImageView(getContext());
            slideView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(slideView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return slideView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
