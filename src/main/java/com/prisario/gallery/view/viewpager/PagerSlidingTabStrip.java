/*
 * Builds one equal-width text tab for each page of a pager's adapter and keeps the tabs in step
 * through a page-change listener. Scrolling updates position and offset and redraws the sliding
 * indicator, and selecting a page recolours the tabs. Tabs are built once from the adapter's count
 * and titles, so setViewPager has to be called after the adapter is set. Colour setters can be
 * called at any time.
 */
package com.prisario.gallery.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One tab per page of a pager, titled by the pager's adapter, sharing the width. The current tab
 * is in the selected colour with a line under it that follows the pager's scrolling; a tap on a
 * tab turns to its page.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int selectedColor = 0xFF000000;
    private int normalColor = 0x80000000;
    private int position;
    private float offset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default, and without this call the indicator would never be
        // drawn.
        setWillNotDraw(false);
        setMinimumHeight(Math.round(44 * getResources().getDisplayMetrics().density));
    }

    public void setTextColors(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        updateTabColors();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.pager = viewPager;
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter, no tabs are built and onDraw draws nothing.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            // A zero width with weight 1 gives each tab an equal share of the strip's width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Starting from the pager's current page means the right tab is coloured before any scroll
        // event arrives.
        position = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left edge of the scroll and offset the fraction from
                // 0 to 1 toward the next page. Colours wait for onPageSelected.
                position = pagePosition;
                offset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int pagePosition) {
                position = pagePosition;
                updateTabColors();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        updateTabColors();
    }

    /**
     * Every child is a tab built in setViewPager, so each one can be cast to TextView.
     */
    private void updateTabColors() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? selectedColor : normalColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        // Clamped so that a position past the last tab still uses the last one.
        View current = getChildAt(Math.min(position, getChildCount() - 1));
        float left = current.getLeft();
        float right = current.getRight();
        if (offset > 0 && position + 1 < getChildCount()) {
            View next = getChildAt(position + 1);
            // Example: with tabs at 0 to 360 and 360 to 720 and an offset of 0.25, the indicator
            // runs from 90 to 450.
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        // A 2 dp line along the bottom edge.
        float height = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - height, right, getHeight(), indicatorPaint);
    }
}
