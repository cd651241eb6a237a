/*
 * Maps adapter positions onto a grid of optional leading extra rows, headers and items, and routes
 * holder creation and binding to subclass hooks. Positions below getHeaderCount() are extras; the
 * rest index into items after subtracting that count, and by default group entries are typed as
 * headers. On attach to a GridLayoutManager it installs a span lookup so headers fill a row and
 * extras share one. refreshSelection rebinds everything with a "check" payload that subclasses
 * treat as a light rebind.
 */
package gallery.adapter;

import app.filepaths.GridSettings;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SectionTitleAdapter;
import com.prisario.gallery.view.recyclerview.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseSectionAdapter extends RecyclerView.Adapter implements StickyHeaderAdapter, SectionTitleAdapter {
    /**
     * BaseImageEntity entries; adapter position p shows items[p - getHeaderCount()].
     */
    protected final List items = new ArrayList<>();

    protected boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    @Override
    public boolean isSectionHeader(int position) {
        return getItemViewType(position) == 1;
    }

    /**
     * 19491001 is the type getItemViewType returns for positions below getHeaderCount().
     */
    protected boolean isExtraType(int itemViewType) {
        return itemViewType == 19491001;
    }

    public boolean isGroupType(int itemViewType) {
        return itemViewType == 1;
    }

    @Override
    public int getItemCount() {
        return this.items.size() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 19491001;
        }
        int pos = position - getHeaderCount();
        BaseImageEntity item = null;
        // An index outside items is caught, leaving item null, which yields type 1 just as a group
        // entry does.
        try {
            item = (BaseImageEntity) this.items.get(pos);
        } catch (Exception ignored) {

        }
        if (item == null || item.isGroup()) {
            return 1;
        }
        return 2;
    }

    /**
     * The bounds check compares the raw position with items.size() and then reads the shifted
     * index. A null or empty title, or a failed lookup, returns an empty string.
     */
    @Override
    public String getSectionTitle(int position) {
        if (!isHeaderPosition(position) && position >= 0 && position < this.items.size()) {
            int pos = position - getHeaderCount();
            String key = "";
            try {
                key = ((BaseImageEntity) this.items.get(pos)).getTitle();
            } catch (Exception ignored) {

            }
            return TextUtils.isEmpty(key) ? "" : key;
        }
        return "";
    }

    /**
     * Gives the rows a group's children fill in the grid, ceil(childCount / columnCount); 10
     * children at 4 columns give 3. Returns -1 when the position is outside items, the entry has
     * no children, or the lookup throws.
     */
    @Override
    public int getItemSpan(int position) {
        int pos = position - getHeaderCount();
        if (pos >= 0 && pos < this.items.size()) {
            try {
                int span = ((BaseImageEntity) this.items.get(pos)).getChildCount();
                if (span > 0) {
                    return (int) Math.ceil((((float) span) * 1.0f) / ((float) GridSettings.getInstance().getColumnCount()));
                }
                return -1;
            } catch (Exception ignored) {

            }
        }
        return -1;
    }

    /**
     * Collects non-group entries in order; if a cast fails partway, the entries gathered so far
     * are returned.
     */
    public List getImages() {
        List<ImageEntity> list = new ArrayList<>();
        try {
            Iterator it = this.items.iterator();
            while (it.hasNext()) {
                BaseImageEntity imageEntity = (BaseImageEntity) it.next();
                if (!imageEntity.isGroup()) {
                    list.add((ImageEntity) imageEntity);
                }
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * Walks the list like getImages but only counts, and stops counting at the first failure.
     */
    public int countImages() {
        int count = 0;
        try {
            Iterator it = this.items.iterator();
            while (it.hasNext()) {
                if (!((BaseImageEntity) it.next()).isGroup()) {
                    count++;
                }
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    /**
     * Returns the index in items, which differs from the adapter position by getHeaderCount().
     */
    public int indexOfImage(ImageEntity item) {
        return this.items.indexOf(item);
    }

    /**
     * Returns 0 by default, which keeps extras, span scaling and bindExtra inactive unless a
     * subclass overrides it.
     */
    protected int getHeaderCount() {
        return 0;
    }

    /**
     * The lookup is installed only if a GridLayoutManager is already set when the adapter
     * attaches. With extras, the span count becomes headerCount times the original: 4 columns and
     * 2 extras give 8, so each extra takes 4 (two per row), headers take 8 and items take 2 (still
     * four per row). spanCount is the value read at attach time.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) layoutManager;
            int spanCount = manager.getSpanCount();
            if (getHeaderCount() > 0) {
                manager.setSpanCount(getHeaderCount() * spanCount);
            }
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (BaseSectionAdapter.this.isHeaderPosition(position)) {
                        return manager.getSpanCount() / BaseSectionAdapter.this.getHeaderCount();
                    }
                    if (BaseSectionAdapter.this.isSectionHeader(position)) {
                        return manager.getSpanCount();
                    }
                    if (BaseSectionAdapter.this.getHeaderCount() > 0) {
                        return manager.getSpanCount() / spanCount;
                    }
                    return 1;
                }
            });
        }
    }

    /**
     * Without payloads, an empty list is passed, which subclasses take as a full bind. Extras get
     * the raw position; all others get the position shifted past the extras.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            bindExtra(holder, position, null);
            return;
        }
        if (isSectionHeader(position)) {
            bindHeader(holder, position - getHeaderCount(), new ArrayList<>());
        } else {
            bindItem(holder, position - getHeaderCount(), new ArrayList<>());
        }
    }

    /**
     * Uses the same routing as the overload above, with the given payloads passed through.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (isHeaderPosition(position)) {
            bindExtra(holder, position, payloads);
            return;
        }
        if (isSectionHeader(position)) {
            bindHeader(holder, position - getHeaderCount(), payloads);
        } else {
            bindItem(holder, position - getHeaderCount(), payloads);
        }
    }

    /**
     * Group types get the header holder. Extra types go to createExtraHolder, which returns null
     * unless overridden, so a subclass with extras must override it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isExtraType(viewType)) {
            return createExtraHolder(parent, viewType);
        }
        if (isGroupType(viewType)) {
            return createHeaderHolder(parent, viewType);
        }
        return createItemHolder(parent, viewType);
    }

    protected void bindExtra(RecyclerView.ViewHolder holder, int position, List payload) {
    }

    public abstract void bindItem(RecyclerView.ViewHolder holder, int position, List payloads);

    public abstract void bindHeader(RecyclerView.ViewHolder holder, int position, List payloads);

    public abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType);

    protected RecyclerView.ViewHolder createExtraHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Rebinds every position with the "check" payload; a subclass bindItem can use it to refresh
     * only selection state.
     */
    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }
}
