/*
 * Wraps a list with pull-to-refresh. onInterceptTouchEvent watches for a downward drag that starts
 * while the list cannot scroll up, then takes over the gesture. onTouchEvent ends the pull and
 * calls the listener if the finger went far enough. The spinner is a child added in the
 * constructor and shown by setRefreshing. Nothing is intercepted while in select mode, while
 * refreshing, or without a listener.
 */
package com.prisario.gallery.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Pull to refresh around a list: pulling down while the list is at its top shows a spinner and
 * calls the listener; {@link #setRefreshing(boolean)} false hides it. In select mode it is off.
 */
public class AutoRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private RecyclerView recyclerView;
    private OnRefreshListener onRefreshListener;
    private boolean selectMode;
    private boolean refreshing;
    private boolean pulling;
    private float downY;
    private final int touchSlop;
    private final int trigger;
    private final ProgressBar progress;

    public AutoRefreshLayout(Context context) {
        this(context, null);
    }

    public AutoRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform's minimum movement before a touch counts as a drag, used to tell a pull
        // from a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Release distance needed to refresh: 72 dp, or 144 px at density 2.
        trigger = (int) (72 * context.getResources().getDisplayMetrics().density);
        progress = new ProgressBar(context);
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        // The spinner sits centred at the top, half its size below the edge, and starts hidden.
        params.topMargin = size / 2;
        progress.setVisibility(GONE);
        addView(progress, params);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /** In select mode a pull does not refresh. */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        progress.setVisibility(refreshing ? VISIBLE : GONE);
        if (refreshing) {
            // Children added after the constructor, such as the list from a layout file, would
            // otherwise draw over the spinner.
            progress.bringToFront();
        }
    }

    private boolean atTop() {
        // Without a list, the layout always counts as at the top. Otherwise it checks whether the
        // list can still scroll up.
        return recyclerView == null || !recyclerView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In these states the list keeps every touch.
        if (selectMode || refreshing || onRefreshListener == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Each gesture starts as a non-pull.
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull needs the list at its top and a downward move of more than the touch
                // slop.
                if (!pulling && atTop() && ev.getY() - downY > touchSlop) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        // Once this returns true, the list gets a cancel and the rest of the gesture comes to
        // onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                pulling = false;
                // Only a release beyond the trigger refreshes. For example, with a 144 px trigger
                // a 100 px pull just ends.
                if (ev.getY() - downY > trigger) {
                    setRefreshing(true);
                    onRefreshListener.onRefresh();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
            default:
                break;
        }
        // Every event of an active pull is consumed.
        return true;
    }
}
