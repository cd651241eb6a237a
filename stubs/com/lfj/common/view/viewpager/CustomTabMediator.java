// Stand-in for the maker's shared view library (com.lfj, not served): a plain working version of it.
package com.lfj.common.view.viewpager;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Keeps a CustomTabLayout in step with a ViewPager2: one tab a page, rebuilt when the pager's
 * adapter changes, and a tap on a tab turns to its page. Each tab shows the configurator's layout,
 * bound for its position.
 */
public class CustomTabMediator {

    public interface TabConfigurator {
        int getTabLayoutId();

        void onBindTab(View view, int position);
    }

    private final TabLayoutMediator mediator;

    public CustomTabMediator(final CustomTabLayout tabLayout, ViewPager2 viewPager, final TabConfigurator configurator) {
        mediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            View view = LayoutInflater.from(tabLayout.getContext()).inflate(configurator.getTabLayoutId(), tabLayout, false);
            tab.setCustomView(view);
            configurator.onBindTab(view, position);
        });
    }

    public void attach() {
        mediator.attach();
    }
}
