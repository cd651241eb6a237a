/*
 * Gives each grid cell equal margins and section-header rows none. StickyHeaderAdapter decides
 * which rows are headers.
 */
package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Gaps of an album grid: cells get a gap on each side, the full-width section rows none. */
public class AlbumItemDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;
    private final int space;

    public AlbumItemDecoration(Context context, StickyHeaderAdapter adapter) {
        this.adapter = adapter;
        // A 4 dp gap in pixels. For example, density 2.75 gives 11, and each side gets 11 / 2 = 5,
        // so two neighbouring cells are 10 px apart.
        this.space = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position yet, or a header row, gets no offset.
        if (position == RecyclerView.NO_POSITION || (adapter != null && adapter.isSectionHeader(position))) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
