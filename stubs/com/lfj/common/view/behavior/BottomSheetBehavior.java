// Stand-in for the maker's shared view library (com.lfj, not served): a plain working version of it.
package com.lfj.common.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * A bottom sheet whose content can be a pager of lists: when the pager turns to another page, the
 * sheet is told (o) and from then on scrolls together with the list of the page now shown, not
 * with the first list it found.
 */
public class BottomSheetBehavior<V extends View> extends com.google.android.material.bottomsheet.BottomSheetBehavior<V> {

    private View sheet;

    public BottomSheetBehavior() {
    }

    public BottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The behaviour of a sheet laid out in a CoordinatorLayout with this behaviour.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof BottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with this BottomSheetBehavior");
        }
        ((BottomSheetBehavior<V>) behavior).sheet = view;
        return (BottomSheetBehavior<V>) behavior;
    }

    /**
     * The pager in the sheet has turned to its current page: only the lists of that page scroll
     * with the sheet. The sheet looks for its scrolling list again when it is next laid out.
     */
    public void o(View pager) {
        if (pager instanceof ViewPager) {
            ViewPager viewPager = (ViewPager) pager;
            int pageWidth = viewPager.getWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight() + viewPager.getPageMargin();
            int currentLeft = viewPager.getPaddingLeft() + viewPager.getCurrentItem() * pageWidth;
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View page = viewPager.getChildAt(i);
                if (!((ViewPager.LayoutParams) page.getLayoutParams()).isDecor) {
                    setNestedScrolling(page, page.getLeft() == currentLeft);
                }
            }
        }
        if (sheet != null) {
            sheet.requestLayout();
        }
    }

    private static void setNestedScrolling(View view, boolean enabled) {
        if (view instanceof androidx.core.view.ScrollingView) {
            ViewCompat.setNestedScrollingEnabled(view, enabled);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setNestedScrolling(((ViewGroup) view).getChildAt(i), enabled);
            }
        }
    }
}
