/*
 * Forwards every scroll, selection and scroll-state callback of a ViewPager to the MagicIndicator
 * so the tab bar follows the pager.
 */
package helper;

import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.view.magicindicator.MagicIndicator;

/**
 * Keeps a tab bar in step with its pager.
 */
public abstract class ViewPagerHelper {

    public static void bind(final MagicIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
        // Without this, the indicator would show no selection until the user first moves the
        // pager.
        indicator.onPageSelected(viewPager.getCurrentItem());
    }
}
