package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds a list and turns a finger that slides over it into a range selection. An adapter switches
 * the sliding on (on a long press); from then on, until the finger is lifted, the layout takes the
 * touches, reports the row where the press went down, the range from there to the row under the
 * finger, and scrolls the list when the finger nears its top or bottom edge.
 */
public class SlidingSelectLayout extends FrameLayout {

    public interface SlidingSelectCallback {
        void onSlideStart(int position);

        void onRangeSelected(int startPosition, int endPosition);

        void onSlideEnd();

        /** The list scrolled under a sliding finger; the row now under it. */
        default void onScrolled(int position) {
        }
    }

    private SlidingSelectCallback callback;
    private boolean slidingEnabled;
    private boolean selectMode;
    private int startPosition = RecyclerView.NO_POSITION;
    private int lastPosition = RecyclerView.NO_POSITION;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private final int edge;
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            RecyclerView list = findRecyclerView(SlidingSelectLayout.this);
            if (!slidingEnabled || list == null) {
                return;
            }
            int dy = 0;
            if (lastY < edge) {
                dy = -edge / 4;
            } else if (lastY > getHeight() - edge) {
                dy = edge / 4;
            }
            if (dy != 0) {
                list.scrollBy(0, dy);
                slideTo(lastX, lastY);
                if (callback != null && lastPosition != RecyclerView.NO_POSITION) {
                    callback.onScrolled(lastPosition);
                }
                postOnAnimation(this);
            }
        }
    };

    public SlidingSelectLayout(Context context) {
        this(context, null);
    }

    public SlidingSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        edge = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public void setSelectCallback(SlidingSelectCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts (true) the slide selection for the touch in progress, anchored at the row where that
     * touch went down (reported at once through onSlideStart), or stops it.
     */
    public void setSlidingEnabled(boolean enabled) {
        if (enabled && callback == null) {
            return;
        }
        this.slidingEnabled = enabled;
        startPosition = RecyclerView.NO_POSITION;
        lastPosition = RecyclerView.NO_POSITION;
        if (enabled) {
            int position = positionAt(downX, downY);
            if (position != RecyclerView.NO_POSITION) {
                startPosition = position;
                lastPosition = position;
                callback.onSlideStart(position);
            }
        }
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            setSlidingEnabled(false);
        }
    }

    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int positionAt(float x, float y) {
        RecyclerView list = findRecyclerView(this);
        if (list == null) {
            return RecyclerView.NO_POSITION;
        }
        int[] own = new int[2];
        int[] other = new int[2];
        getLocationInWindow(own);
        list.getLocationInWindow(other);
        View child = list.findChildViewUnder(x + own[0] - other[0], y + own[1] - other[1]);
        return child == null ? RecyclerView.NO_POSITION : list.getChildAdapterPosition(child);
    }

    private void slideTo(float x, float y) {
        int position = positionAt(x, y);
        if (position == RecyclerView.NO_POSITION || callback == null) {
            return;
        }
        if (startPosition == RecyclerView.NO_POSITION) {
            startPosition = position;
            lastPosition = position;
            callback.onSlideStart(position);
        } else if (position != lastPosition) {
            lastPosition = position;
            callback.onRangeSelected(startPosition, position);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // A touch starts unslid; only a long press within it switches the sliding on.
            slidingEnabled = false;
        }
        if (!slidingEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        lastX = ev.getX();
        lastY = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                slideTo(lastX, lastY);
                removeCallbacks(autoScroll);
                if (lastY < edge || lastY > getHeight() - edge) {
                    postOnAnimation(autoScroll);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(autoScroll);
                boolean started = startPosition != RecyclerView.NO_POSITION;
                setSlidingEnabled(false);
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                if (started && callback != null) {
                    callback.onSlideEnd();
                }
                return true;
            default:
                return true;
        }
    }
}
