/*
 * Shows one album's videos as a sectioned, selectable grid on the views that GroupPage3 inflates.
 * initData runs from the parent constructor and sets the grid layout, a single
 * SelectableImageAdapter that reports selection back to this page, and a section decoration built
 * from that adapter. defaultData groups the album's images from FavoriteManager with
 * AlbumUtils.buildImageGroupList. onDataLoaded then passes the grouped list to the adapter, or
 * closes the activity when the list is empty.
 */
package app.gallery.group;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import favorite.FavoriteManager;
import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SectionItemDecoration;

import gallery.adapter.SelectableImageAdapter;

import java.util.List;

public class BucketVideoPage extends GroupPage3 {
    private GridLayoutManager gridLayoutManager;

    private SelectableImageAdapter adapter;

    public BucketVideoPage(BaseActivity activity, GroupEntity group) {
        super(activity, group);
    }

    @Override
    protected void initData() {
        this.gridLayoutManager = new GridLayoutManager(this.activity, GridSettings.getInstance().getColumnCount());
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
        if (this.adapter == null) {
            this.adapter = new SelectableImageAdapter(this.activity, null);
            this.adapter.setLayouts(this.selectLayout, this.recyclerView);
            this.recyclerView.setAdapter(this.adapter);
            this.adapter.getSelection().setListener(this);
        }

        this.recyclerView.addItemDecoration(new SectionItemDecoration(this.activity, this.adapter, this.adapter));
        this.refresh();
    }

    @Override
    public void updateSpanCount() {
        if (this.gridLayoutManager != null) {
            this.gridLayoutManager.setSpanCount(GridSettings.getInstance().getColumnCount());
            // Unlike the image page, a span change is followed by refreshSelection, not by a full
            // data set change.
            this.adapter.refreshSelection();
        }
    }

    @Override
    public void reloadData() {
        if (this.adapter != null) {
            this.adapter.refreshSelection();
        }
    }

    @Override
    public void refreshAdapter() {
        if (this.adapter != null) {
            this.adapter.enterSelectMode();
        }
    }

    @Override
    protected Object defaultData() {
        List<ImageEntity> list = FavoriteManager.getInstance().getAlbumImages(this.group.getBucketName());
        // No sorting is applied here, unlike the image page; the list is turned into grouped items
        // before it reaches the adapter.
        return AlbumUtils.buildImageGroupList(list);
    }

    @Override
    protected void onDataLoaded(Object data) {
        List list = (List) data;
        // An empty grouped list closes the activity rather than showing the empty view.
        if (list.isEmpty()) {
            this.activity.finish();
        } else {
            this.adapter.setItems(list);
            this.recyclerView.setEmptyView(this.emptyView);
            if (this.refreshLayout != null) {
                this.refreshLayout.setRefreshing(false);
            }

        }
    }

    @Override
    public int getPositionOf(ImageEntity image) {
        if (this.adapter != null && this.recyclerView != null) {
            // The position comes from indexOfImage on the grouped list. The list scrolls only when
            // it is nonnegative, and 0 is returned when the adapter or list is missing.
            int position = this.adapter.indexOfImage(image);
            if (position >= 0) {
                this.recyclerView.scrollToPosition(position);
            }

            return position;
        } else {
            return 0;
        }
    }

    @Override
    public void onEmptyClick() {
        if (this.adapter != null) {
            this.adapter.exitSelectMode();
        }
    }

    @Override
    public View getEmptyView() {
        int themeMode = this.activity.getThemeMode();
        if (themeMode >= 0 && this.recyclerView != null) {
            // Uses the getThemeMode value as an adapter position and returns null when it is
            // negative or when no holder is bound there.
            RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForAdapterPosition(themeMode);
            return viewHolder != null ? viewHolder.itemView : null;
        } else {
            return null;
        }
    }

    @Override
    public void setSelectMode(boolean select) {
        if (this.adapter != null) {
            // Passes the flag to the adapter's setSelectMode, whereas the image page calls
            // selectAll.
            this.adapter.setSelectMode(select);
        }
    }

    @Override
    public List<ImageEntity> getItems() {
        // The adapter is always assigned by the time the constructor returns, since GroupPage3
        // calls initData, so these getters skip the null check.
        return this.adapter.getImages();
    }

    @Override
    public SelectionManager2 getSelectionManager() {
        return this.adapter.getSelection();
    }

    @Override
    public List<ImageEntity> getSelectedItems() {
        return this.getSelectionManager().getSelectedItems();
    }
}
