/*
 * Pads a RecyclerView's rows so that the first adapter position gets topOffset above it and the
 * last gets bottomOffset below it, while every other row gets no padding.
 */
package app.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Room below the last row (bottomOffset) and above the first one (topOffset). */
public class OffsetItemDecoration extends RecyclerView.ItemDecoration {

    private final int bottomOffset;
    private final int topOffset;

    public OffsetItemDecoration(int bottomOffset, int topOffset) {
        this.bottomOffset = bottomOffset;
        this.topOffset = topOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With no adapter, last is -1, so no laid-out row gets the bottom padding.
        int last = adapter == null ? -1 : adapter.getItemCount() - 1;
        // With 5 items, position 0 gets topOffset and position 4 gets bottomOffset; a single item
        // gets both.
        outRect.set(0, position == 0 ? topOffset : 0, 0, position == last ? bottomOffset : 0);
    }
}
