/*
 * Handles the grid adapter's item callbacks by scrolling the grid to the touched item. A long
 * press waits 500 ms, scrolls, and collapses the search bar when the item's row is the last
 * visible row or the row just above it. It reads the grid and layout manager through
 * GroupDetailPage's accessors.
 */
package app.gallery.group;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.module.behavior.SearchScrollViewBehavior;

import gallery.adapter.GroupAlbumAdapter;

class ScrollListener implements GroupAlbumAdapter.OnItemActionListener {
        final GroupDetailPage page;
        final SearchScrollViewBehavior behavior;

        ScrollListener(GroupDetailPage page,SearchScrollViewBehavior behavior) {
            this.page = page;
            this.behavior = behavior;
        }

        @Override
        public void onItemLongPressed(int position) {
            // A null behavior skips the long-press handling, since nothing could be collapsed.
            if (page.getRecyclerView() != null && position >= 0 && behavior != null) {
                page.getRecyclerView().postDelayed(() -> {
                    page.getRecyclerView().smoothScrollToPosition(position);
                    GridLayoutManager.SpanSizeLookup lookup = page.getLayoutManager().getSpanSizeLookup();
                    // Rows are compared through span group indexes. For example, an item in row 7
                    // with last visible row 8 collapses the search bar; row 5 does not.
                    int beginSpan = lookup.getSpanGroupIndex(position, page.getLayoutManager().getSpanCount());
                    int endSpan = lookup.getSpanGroupIndex(page.getLayoutManager().findLastVisibleItemPosition(), page.getLayoutManager().getSpanCount());
                    if (beginSpan == endSpan || beginSpan == (endSpan - 1)) {
                        behavior.setExpanded(false);
                    }
                }, 500L);
            }
        }

        @Override
        public void onItemToggled(int position) {
            if (page.getRecyclerView() != null && position >= 0) {
                // A toggle scrolls at once, with no delay and no search-bar change.
                page.getRecyclerView().smoothScrollToPosition(position);
            }
        }
    }
