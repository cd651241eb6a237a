/*
 * Makes the child follow the vertical translation of the view with id searchLayout.
 * CoordinatorLayout calls onDependentViewChanged each time that view moves, so the child mirrors
 * it.
 */
package com.prisario.gallery.module.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ids.ViewIds;

public class SearchViewBehavior extends CoordinatorLayout.Behavior<View> {
    public SearchViewBehavior() {
    }

    public SearchViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency.getId() == ViewIds.searchLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        // Copies translation rather than position, so a view moved by a translation-based behavior
        // is matched exactly.
        child.setTranslationY(dependency.getTranslationY());
        // True tells CoordinatorLayout that the child changed.
        return true;
    }
}
