package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the items of a linear list: space between neighbours, laid out across
 * (horizontal) or down the list, with the outer edges given space too when includeEdge is set,
 * and extra room before the first item (start) and after the last (end).
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final boolean horizontal;
    private final boolean includeEdge;
    private final int start;
    private final int end;

    public SpaceItemDecoration(int space) {
        this(space, false, false, 0, 0);
    }

    public SpaceItemDecoration(int space, boolean horizontal, boolean includeEdge) {
        this(space, horizontal, includeEdge, 0, 0);
    }

    public SpaceItemDecoration(int space, boolean horizontal, boolean includeEdge, int start, int end) {
        this.space = space;
        this.horizontal = horizontal;
        this.includeEdge = includeEdge;
        this.start = start;
        this.end = end;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        if (position < 0) {
            return;
        }
        int edge = includeEdge ? space : 0;
        int before = position == 0 ? edge + start : space / 2;
        int after = position == count - 1 ? edge + end : space - space / 2;
        if (horizontal) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }
}
