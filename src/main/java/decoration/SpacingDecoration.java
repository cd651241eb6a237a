package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Space before the first and after the last item of a horizontal row: horizontal at the start and
 * end, vertical above and below every item.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;

    public SpacingDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        if (position == 0) {
            outRect.left += horizontal;
        }
        if (position == count - 1) {
            outRect.right += horizontal;
        }
        outRect.top += vertical;
        outRect.bottom += vertical;
    }
}
