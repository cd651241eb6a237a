// Stand-in for the maker's shared view library (com.lfj, not served): a plain working version of it.
package com.lfj.common.view.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.navigation.OnNavigationListener;

/**
 * A row of items (its child views) of which one is selected. A tap on an item tells the listener
 * its position; the listener decides whether to select it with setSelectedPosition.
 */
public class NavigationLayout extends LinearLayout {

    private OnNavigationListener onNavigationListener;
    private int selectedPosition;

    public NavigationLayout(Context context) {
        super(context);
    }

    public NavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnNavigationListener(OnNavigationListener listener) {
        this.onNavigationListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setSelected(indexOfChild(child) == selectedPosition);
        child.setOnClickListener(view -> {
            if (onNavigationListener != null) {
                onNavigationListener.onItemSelected(indexOfChild(view));
            }
        });
    }
}
