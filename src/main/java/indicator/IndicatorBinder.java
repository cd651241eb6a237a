/*
 * Sets the dot indicator to the pager's current page at once, then moves it on each page the pager
 * selects.
 */
package indicator;

import androidx.viewpager2.widget.ViewPager2;

import com.lfj.common.view.viewpager.CircleIndicatorView;

/**
 * Keeps a dot indicator on the page a pager shows.
 */
public abstract class IndicatorBinder {

    public static void attach(ViewPager2 pager, final CircleIndicatorView indicator) {
        indicator.setSelected(pager.getCurrentItem());
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                indicator.setSelected(position);
            }
        });
    }
}
