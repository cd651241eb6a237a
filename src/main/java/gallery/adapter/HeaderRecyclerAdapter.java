/*
 * Adds an optional header view at layout position 0 to a RecyclerView adapter and shifts all
 * content down by one when the header is present. Subclasses supply the content count, create
 * content holders and bind them using content positions, and this class converts between the two
 * numbering schemes. View type 0 marks the header and 1 marks content. When the adapter is
 * attached to a grid, a span lookup makes full-width rows. On a staggered grid, the attach hook
 * makes the row at position 0 span the full width.
 */
package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

public abstract class HeaderRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * When null there is no header row, and adapter positions equal content positions.
     */
    private View headerView;

    protected abstract int getContentCount();

    public abstract void bindContentViewHolder(HeaderRecyclerAdapter.HeaderViewHolder viewHolder, int contentPosition, List payloads);

    public abstract HeaderRecyclerAdapter.HeaderViewHolder createContentViewHolder(ViewGroup parent, int viewType);


    /**
     * Converts the holder's layout position to a content index; with a header, layout position 3
     * becomes content position 2.
     */
    public int getContentPosition(HeaderRecyclerAdapter.HeaderViewHolder viewHolder) {
        int layoutPosition = viewHolder.getLayoutPosition();
        if (headerView == null) {
            return layoutPosition;
        }
        return layoutPosition - 1;
    }

    public void bindViewHolderAt(HeaderRecyclerAdapter.HeaderViewHolder viewHolder, int position) {
        // The header view is bound as-is, so a type-0 row is skipped rather than passed to the
        // subclass.
        if (getItemViewType(position) == 0) {
            return;
        }
        bindContentViewHolder(viewHolder, headerView == null ? position : position - 1, null);
    }


    /**
     * Same conversion as a full bind, but it forwards RecyclerView payloads so subclasses can do a
     * partial refresh; the payload list is null on the full-bind path.
     */
    public void bindPartialViewHolderAt(HeaderRecyclerAdapter.HeaderViewHolder viewHolder, int position, List payloads) {
        if (getItemViewType(position) != 0) {
            bindContentViewHolder(viewHolder, headerView == null ? position : position - 1, payloads);
        }
    }


    @Override
    public HeaderRecyclerAdapter.HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type-0 request while no header exists still goes to the subclass, so the header holder
        // is only built around an existing view.
        if (headerView == null || viewType != 0) {
            return createContentViewHolder(parent, viewType);
        }
        return new HeaderRecyclerAdapter.HeaderViewHolder(headerView);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only GridLayoutManager gets a span lookup; other layout managers keep their default
        // one-cell rows.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                // header and title rows take the full width
                @Override
                public int getSpanSize(int position) {
                    // Type 0 and type 2 rows take every span of the grid; all others take one
                    // cell. With 4 spans, a header takes all 4.
                    return (getItemViewType(position) == 0 || getItemViewType(position) == 2) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The header adds exactly one row to the subclass's count.
        if (headerView == null) {
            return getContentCount();
        }
        return getContentCount() + 1;
    }


    /**
     * On a staggered grid, only the row laid out at position 0 is made full span; every other
     * attached row has full span turned off.
     */
    public void onHeaderAttached(HeaderRecyclerAdapter.HeaderViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(holder.getLayoutPosition() == 0);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolderAt((HeaderRecyclerAdapter.HeaderViewHolder) viewHolder, position);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindPartialViewHolderAt((HeaderRecyclerAdapter.HeaderViewHolder) holder, position, payloads);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onHeaderAttached((HeaderRecyclerAdapter.HeaderViewHolder) holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header every row is content type 1; with one, only position 0 is type 0.
        if (headerView == null) {
            return 1;
        }
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
