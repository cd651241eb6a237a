// Stand-in for the maker's shared view library (com.lfj, not served): a plain working version of it.
package com.lfj.common.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * The tab row over a ViewPager2 whose tabs CustomTabMediator dresses with a layout of their own.
 */
public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
