/*
 * Extends RecyclerView with four things. It swaps in an empty view while the adapter has no rows.
 * It shifts an outside header view up as the first rows scroll away. It can turn off scrolling and
 * intercepting. It draws a fast-scroll thumb that can be dragged. The adapter observer and
 * setAdapter keep the empty state current. onScrolled keeps the header in place. The thumb is
 * positioned by computeThumb, grabbed in onInterceptTouchEvent and dragged in onTouchEvent, with
 * thumbPress shared between those steps and drawing.
 */
package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The gallery's list. It shows an empty view while the adapter has no rows, can carry a header view
 * that is shown above the rows, can be kept from scrolling, and has a thumb on its right edge that
 * scrolls the list when dragged.
 */
public class GalleryRecyclerView extends RecyclerView {

    private View emptyView;
    private View headerView;
    private boolean emptyViewEnabled = true;
    private boolean scrollable = true;
    private boolean fastScrollEnabled = true;
    private boolean selectEnabled = true;
    private boolean thumbPress;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumbRect = new RectF();
    /**
     * The thumb is 6 dp wide and 48 dp tall, converted to pixels once.
     */
    private final float thumbWidth;
    private final float thumbHeight;

    /**
     * Listens only for events that can change the item count; whole-data changes, inserts and
     * removes.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    public GalleryRecyclerView(Context context) {
        this(context, null);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbWidth = 6 * density;
        thumbHeight = 48 * density;
        thumbPaint.setColor(0x80808080);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // Detaches from the old adapter first, so its later changes no longer toggle this
            // list's visibility.
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyState();
    }

    /** The view shown instead of the list while the adapter is empty. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }

    public void setEmptyViewEnabled(boolean enabled) {
        this.emptyViewEnabled = enabled;
        updateEmptyState();
    }

    /** A view above the list that scrolls out of sight with the first rows. */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        updateHeader();
    }

    /** False while the list may not start a drag-select (the touch is then only a scroll). */
    public void setSelectEnabled(boolean enabled) {
        this.selectEnabled = enabled;
        setLongClickable(enabled);
    }

    public boolean isSelectEnabled() {
        return selectEnabled;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        setNestedScrollingEnabled(scrollable);
    }

    public void setFastScrollEnabled(boolean enabled) {
        this.fastScrollEnabled = enabled;
        invalidate();
    }

    /** True while the finger holds the fast-scroll thumb. */
    public boolean isThumbPress() {
        return thumbPress;
    }

    private void updateEmptyState() {
        if (emptyView == null) {
            return;
        }
        Adapter adapter = getAdapter();
        // A missing adapter counts as empty.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyView.setVisibility(emptyViewEnabled && empty ? VISIBLE : GONE);
        // Hides the list itself while the empty view is shown. With the empty view disabled, the
        // list always stays visible.
        setVisibility(emptyViewEnabled && empty ? GONE : VISIBLE);
    }

    private void updateHeader() {
        if (headerView == null) {
            return;
        }
        View first = getChildCount() > 0 ? getChildAt(0) : null;
        // The header stays attached only while adapter row 0 is the first child on screen, or
        // while the list has no children.
        boolean atTop = first == null || (getChildAdapterPosition(first) == 0);
        int offset = first == null ? 0 : first.getTop() - getPaddingTop();
        // Follows the first row up but never moves below its resting place. For example, a first
        // row at top 20 with top padding 40 moves the header up by 20. Once row 0 has scrolled
        // away, the header is pushed up by its full height.
        headerView.setTranslationY(atTop ? Math.min(0, offset) : -headerView.getHeight());
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        updateHeader();
    }

    private boolean canShowThumb() {
        // The thumb appears only when the content is more than twice the list's height. For
        // example, in a 1000 px list, 2500 px of content shows it and 1800 px does not.
        return fastScrollEnabled && computeVerticalScrollRange() > getHeight() * 2;
    }

    private void computeThumb() {
        int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        // The fraction of the list already scrolled past, taken as 0 when nothing can scroll.
        float ratio = range <= 0 ? 0 : computeVerticalScrollOffset() / (float) range;
        // Spreads that fraction over the padded height minus the thumb. For example, with height
        // 1000, no padding and a 144 px thumb, a ratio of 0.5 puts the top at 428.
        float top = getPaddingTop() + ratio * (getHeight() - getPaddingTop() - getPaddingBottom() - thumbHeight);
        // The thumb sits at the right edge, half its width in from the border.
        thumbRect.set(getWidth() - thumbWidth * 2, top, getWidth() - thumbWidth / 2, top + thumbHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The thumb is only drawn while it is held or while the list is scrolling.
        if (canShowThumb() && (thumbPress || getScrollState() != SCROLL_STATE_IDLE)) {
            computeThumb();
            canvas.drawRoundRect(thumbRect, thumbWidth, thumbWidth, thumbPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!scrollable) {
            // A list that cannot scroll never steals touches from its rows.
            return false;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && canShowThumb()) {
            computeThumb();
            RectF touch = new RectF(thumbRect);
            // Widens the touch area by three thumb widths to the left, so the thin thumb is easier
            // to grab.
            touch.left -= thumbWidth * 3;
            if (touch.contains(e.getX(), e.getY())) {
                thumbPress = true;
                // Taking the DOWN sends the rest of the gesture to onTouchEvent with thumbPress
                // set.
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (thumbPress) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE: {
                    float usable = getHeight() - getPaddingTop() - getPaddingBottom() - thumbHeight;
                    // Maps the finger to a ratio with the thumb centred under it. For example,
                    // with a usable height of 856 and a 144 px thumb, y = 500 gives (500 - 72) /
                    // 856 = 0.5.
                    float ratio = usable <= 0 ? 0 : (e.getY() - getPaddingTop() - thumbHeight / 2) / usable;
                    ratio = Math.max(0, Math.min(1, ratio));
                    int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
                    // Scrolls by the difference between the target offset and the current offset,
                    // so the list jumps straight to the finger's position.
                    scrollBy(0, (int) (ratio * range) - computeVerticalScrollOffset());
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    thumbPress = false;
                    // Redraws so the thumb disappears if the list is now idle.
                    invalidate();
                    break;
                default:
                    break;
            }
            // All events of a thumb drag are consumed, so the rows never see them.
            return true;
        }
        if (!scrollable) {
            return false;
        }
        return super.onTouchEvent(e);
    }
}
