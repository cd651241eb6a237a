package com.prisario.gallery.view.search;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisario.gallery.activity.SearchActivity;

/**
 * The search bar at the top of the main pages: a tap opens the search screen. It is disabled while
 * a page is in select mode.
 */
public class SearchView extends FrameLayout {

    /** What the search screen's own input reports. */
    public interface SearchListener {
        void onSearchSubmitted(String keyword);

        void onSearchCleared();

        void onSearchChanged(boolean hasText);
    }

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView hint = new TextView(context);
        hint.setHint(android.R.string.search_go);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        hint.setPadding(pad, pad, pad, pad);
        hint.setGravity(Gravity.CENTER_VERTICAL);
        addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), SearchActivity.class)));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setClickable(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
