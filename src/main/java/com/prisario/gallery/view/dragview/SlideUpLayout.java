package com.prisario.gallery.view.dragview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The vertical drag of a full-screen viewer: dragging the shown item down far enough closes the
 * viewer, dragging it up far enough asks for its details. The scroll targets follow the finger,
 * the linked views fade with it, and anything shorter springs back. Touches that start on an
 * excluded view (the viewer's buttons) are left to that view.
 */
public class SlideUpLayout extends FrameLayout {

    public interface Callback {
        /** Dragged down past the threshold: close. */
        void onSlideBack();

        /** Dragged up past the threshold: show the item's details. */
        void showInfoDialog();
    }

    private static final long ANIM_DURATION = 200;

    private final List<View> excludedViews = new ArrayList<>();
    private final List<View> linkedViews = new ArrayList<>();
    private final View[] scrollTargets = new View[2];
    private final int touchSlop;
    private Callback callback;
    private boolean panEnabled = true;
    private boolean dragging;
    private float downX;
    private float downY;

    public SlideUpLayout(Context context) {
        this(context, null);
    }

    public SlideUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(Callback callback) {
        this.callback = callback;
    }

    /**
     * The background and the content that move with the finger.
     */
    public void setScrollTargets(View background, View content) {
        scrollTargets[0] = background;
        scrollTargets[1] = content;
    }

    public void addExcludedView(View view) {
        if (view != null && !excludedViews.contains(view)) {
            excludedViews.add(view);
        }
    }

    /**
     * A view (a bar over the content) that fades out while the content is dragged.
     */
    public void addLinkedView(View view) {
        if (view != null && !linkedViews.contains(view)) {
            linkedViews.add(view);
        }
    }

    public void setPanEnabled(boolean enabled) {
        this.panEnabled = enabled;
        if (!enabled) {
            reverseSlide();
        }
    }

    /** The viewer opens: everything in place and fully shown. */
    public void showSlide() {
        setOffset(0);
    }

    /** The viewer closes: reset for the next opening. */
    public void hideSlide() {
        dragging = false;
        setOffset(0);
    }

    /** Springs back to the resting place. */
    public void reverseSlide() {
        dragging = false;
        View content = scrollTargets[1];
        if (content != null) {
            content.animate().translationY(0).setDuration(ANIM_DURATION).start();
        }
        View background = scrollTargets[0];
        if (background != null) {
            background.animate().alpha(1f).setDuration(ANIM_DURATION).start();
        }
        for (View view : linkedViews) {
            view.animate().alpha(1f).setDuration(ANIM_DURATION).start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!panEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                if (isOnExcludedView(event)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 || isOnExcludedView(event)) {
                    return false;
                }
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) * 2) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!panEnabled || !dragging) {
            return super.onTouchEvent(event);
        }
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setOffset(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                float threshold = getHeight() / 6f;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && callback != null && dy > threshold) {
                    callback.onSlideBack();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && callback != null && -dy > threshold) {
                    reverseSlide();
                    callback.showInfoDialog();
                } else {
                    reverseSlide();
                }
                return true;
            default:
                return true;
        }
    }

    private void setOffset(float dy) {
        View content = scrollTargets[1];
        if (content != null) {
            content.animate().cancel();
            content.setTranslationY(dy);
        }
        float fraction = getHeight() > 0 ? Math.min(1f, Math.abs(dy) / getHeight()) : 0f;
        float alpha = dy > 0 ? 1f - fraction : 1f;
        View background = scrollTargets[0];
        if (background != null) {
            background.animate().cancel();
            background.setAlpha(alpha);
        }
        for (View view : linkedViews) {
            view.animate().cancel();
            view.setAlpha(dy == 0 ? 1f : Math.max(0f, 1f - fraction * 4));
        }
    }

    private boolean isOnExcludedView(MotionEvent event) {
        Rect rect = new Rect();
        for (View view : excludedViews) {
            if (view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return true;
            }
        }
        return false;
    }
}
