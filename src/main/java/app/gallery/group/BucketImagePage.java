/*
 * Shows one album's images as a selectable grid on the views that GroupPage3 inflates. initData
 * runs from the parent constructor and sets up the grid layout and a single ImageGridAdapter2,
 * whose selection reports back to this page. defaultData reads and sorts the album's images from
 * FavoriteManager, and onDataLoaded passes that list to the adapter or closes the activity when it
 * is empty. The other overrides forward selection, span and position requests to the adapter.
 */
package app.gallery.group;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppPrefs;
import favorite.FavoriteManager;
import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import gallery.adapter.ImageGridAdapter2;

import java.util.List;

public class BucketImagePage extends GroupPage3 {
    private ImageGridAdapter2 adapter;
    private GridLayoutManager gridLayoutManager;

    public BucketImagePage(BaseActivity activity, GroupEntity group) {
        super(activity, group);
    }

    @Override
    protected void initData() {
        // A new layout manager is made on every call, but the adapter is created only once, so
        // repeated calls keep the same adapter and its selection state.
        this.gridLayoutManager = new GridLayoutManager(this.activity, GridSettings.getInstance().getColumnCount());
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
        if (this.adapter == null) {
            this.adapter = new ImageGridAdapter2(this.activity, null);
            this.adapter.bindLayout(this.selectLayout, this.recyclerView);
            this.recyclerView.setAdapter(this.adapter);
            // Registering this page routes the adapter's selection callbacks to the GroupPage3
            // handlers, which update the activity's count and panel.
            this.adapter.getSelection().setListener(this);
        }

        this.refresh();
    }

    @Override
    public void updateSpanCount() {
        if (this.gridLayoutManager != null) {
            this.gridLayoutManager.setSpanCount(GridSettings.getInstance().getColumnCount());
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void reloadData() {
        if (this.adapter != null) {
            this.adapter.refreshChecks();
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
        // The album's own sort settings apply when its sort type is positive; otherwise both the
        // type and the direction come from the app preferences. For example, a group sort type of
        // 0 uses the preference type and reverse flag, while 3 uses 3 with the group's own
        // descending flag.
        int sortType = this.group.getImageSortType() > 0 ? this.group.getImageSortType() : AppPrefs.getInstance().getPrivateGridSortType();
        boolean desc = this.group.getImageSortType() > 0 ? this.group.isImageSortDesc() : AppPrefs.getInstance().isPrivacyGridSortReverse();
        AlbumUtils.sortImages(list, sortType, desc);
        return list;
    }

    @Override
    protected void onDataLoaded(Object data) {
        List<ImageEntity> list = (List<ImageEntity>) data;
        if (list.size() == 0) {
            // An album with no images closes the screen instead of showing the empty view.
            this.activity.finish();
        } else {
            this.adapter.setData(list);
            this.recyclerView.setEmptyView(this.emptyView);
            if (this.refreshLayout != null) {
                this.refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onEmptyClick() {
        if (this.adapter != null) {
            this.adapter.exitSelectMode();
        }
    }

    @Override
    public int getPositionOf(ImageEntity image) {
        if (this.adapter != null && this.recyclerView != null) {
            int position = this.adapter.indexOf(image);
            if (position >= 0) {
                this.recyclerView.scrollToPosition(position);
            }

            // A negative index from the adapter is returned unchanged, with no scrolling; 0 is
            // returned only when the adapter or list is not set.
            return position;
        } else {
            return 0;
        }
    }

    @Override
    public View getEmptyView() {
        int themeMode = this.activity.getThemeMode();
        if (themeMode >= 0 && this.recyclerView != null) {
            // The value from getThemeMode is used as the adapter position, and RecyclerView
            // returns no holder for a position that is not laid out, so null comes back then.
            RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForAdapterPosition(themeMode);
            return viewHolder != null ? viewHolder.itemView : null;
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void setSelectMode(boolean select) {
        if (this.adapter != null) {
            this.adapter.selectAll(select);
        }
    }

    @Override
    public List<ImageEntity> getItems() {
        // The adapter is set before the constructor returns, so these getters need no null check
        // once the page exists.
        return this.adapter.getImages();
    }

    @Override
    public SelectionManager2 getSelectionManager() {
        return this.adapter.getSelection();
    }

    @Override
    public List<ImageEntity> getSelectedItems() {
        return this.adapter.getSelection().getSelectedItems();
    }
}
