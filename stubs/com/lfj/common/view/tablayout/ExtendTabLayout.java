// Stand-in for the maker's shared view library (com.lfj, not served): a plain working version of it.
package com.lfj.common.view.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * A tab layout that lets its owner dress each tab (a custom view, an icon) as the tab is added,
 * also when the tabs come from a pager.
 */
public class ExtendTabLayout extends TabLayout {

    public interface OnConfigureTabListener {
        void onConfigureTab(TabLayout.Tab tab, int position);
    }

    private OnConfigureTabListener onConfigureTabListener;

    public ExtendTabLayout(Context context) {
        super(context);
    }

    public ExtendTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnConfigureTabListener(OnConfigureTabListener listener) {
        this.onConfigureTabListener = listener;
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        if (onConfigureTabListener != null) {
            onConfigureTabListener.onConfigureTab(tab, position);
        }
        super.addTab(tab, position, setSelected);
    }
}
