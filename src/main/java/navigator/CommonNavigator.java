/*
 * Keeps a row of title views in step with a pager. rebuild asks the adapter for one title per page
 * and for the highlight view, and runs again whenever the adapter reports a data change. onLayout
 * then hands the highlight the laid-out rectangle of each title. The pager's callbacks are passed
 * on to the highlight, while onPageSelected also moves the current index and tells the old and new
 * titles. currentIndex is the shared state: it survives rebuilds, clamped to the new page count.
 */
package navigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.pager.PageChangeListener;
import app.pager.PageScrollListener;
import app.pager.PagerAdapterBase;

/**
 * Lays out one title view per page in a row, with the adapter's highlight view behind them, and
 * moves the highlight as the pager scrolls. In adjust mode the titles share the width equally.
 * Title views hear onScrollFinish(index, count) when their page becomes current and
 * onScrollBegin(index, count) when it stops being current.
 */
public class CommonNavigator extends FrameLayout {

    private final LinearLayout titleContainer;
    private final FrameLayout indicatorContainer;
    private PagerAdapterBase adapter;
    private PageChangeListener indicator;
    private final List<PageScrollListener> titles = new ArrayList<>();
    private boolean adjustMode;
    private int currentIndex;

    /**
     * Any change the adapter announces rebuilds every title and the highlight from scratch.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
        // The highlight container is added first, so the FrameLayout draws it under the titles.
        indicatorContainer = new FrameLayout(context);
        addView(indicatorContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Read only in rebuild, so a change shows after the next setAdapter or data change.
     */
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setAdapter(PagerAdapterBase adapter) {
        // The old adapter's observer is removed so its changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    private void rebuild() {
        titleContainer.removeAllViews();
        indicatorContainer.removeAllViews();
        titles.clear();
        indicator = null;
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            PageScrollListener title = adapter.createPageView(getContext(), i);
            titles.add(title);
            // A title that is not a View still gets the scroll callbacks but takes no place in the
            // row.
            if (title instanceof View) {
                // In adjust mode each title gets zero width and the adapter's page width as its
                // layout weight, so the row's width is split by those weights; otherwise each
                // title takes its own width.
                LinearLayout.LayoutParams params = adjustMode
                        ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, adapter.getPageWidth(getContext(), i))
                        : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                titleContainer.addView((View) title, params);
            }
        }
        indicator = adapter.createPagerHost(getContext());
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // E.g. with currentIndex 4 and a new count of 3 the current page becomes 2; an empty
        // adapter gives 0.
        if (currentIndex >= count) {
            currentIndex = Math.max(0, count - 1);
        }
        for (int i = 0; i < titles.size(); i++) {
            if (i == currentIndex) {
                titles.get(i).onScrollFinish(i, count);
            } else {
                titles.get(i).onScrollBegin(i, count);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Title positions exist only after layout, so they are sent from here; the highlight is
        // then put back on the current title with no offset.
        if (indicator != null) {
            List<Rect> positions = new ArrayList<>();
            for (int i = 0; i < titleContainer.getChildCount(); i++) {
                View child = titleContainer.getChildAt(i);
                positions.add(new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
            }
            indicator.onDataChanged(positions);
            indicator.onPageScrolled(currentIndex, 0f, 0);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        int count = titles.size();
        // An index outside the titles is ignored and leaves the current page unchanged.
        if (position < 0 || position >= count) {
            return;
        }
        int previous = currentIndex;
        currentIndex = position;
        // The old title is told first, then the new one; reselecting the same page only repeats
        // onScrollFinish.
        if (previous != position && previous < count) {
            titles.get(previous).onScrollBegin(previous, count);
        }
        titles.get(position).onScrollFinish(position, count);
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }
}
