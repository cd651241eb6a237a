/*
 * Grid page for the images of one group, built on GroupPage, which inflates the views and handles
 * the menu actions. queryData loads the group's sorted images together with the stored album list.
 * onLoadFinished puts the images into ImageGridAdapter2, stores the albums in AlbumUtils.groupList
 * and, for some empty groups, asks the activity to finish. Under date sorting, a rotation updates
 * the changed item in place and skips the next refresh, so the list is not reordered. Bus
 * subscriptions last only from show to hide.
 */
package app.gallery.group;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import app.core.AppPrefs;
import app.core.GalleryConstants;
import app.core.ToastUtil;
import event.AlbumChangeEvent;
import event.AlbumDataChangeEvent;
import event.ActionEvent;
import event.ColumnsChangeEvent;
import event.EventBus;
import event.ImageRotateEvent;
import event.RefreshEvent2;
import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager2;
import app.resources.ResourceIds3;

import gallery.adapter.ImageGridAdapter2;

import java.util.ArrayList;
import java.util.List;

import event.Subscribe;

public class GroupImagePage extends GroupPage {
	private ImageGridAdapter2 adapter;
	/**
	 * The number of coming refresh calls to skip; a rotation sets it to 1 only under date sorting,
	 * and refresh counts it down.
	 */
	private int skipRefreshCount = 0;
	private boolean sortedByDate = false;

	public GroupImagePage(BaseGalleryActivity baseActivity, int mode, GroupEntity group) {
		super(baseActivity, mode, group);
		updateSortType();
	}

	private void updateSortType() {
		// The group's own sort type wins when it is positive; zero or less falls back to the grid
		// preference. For example, group type 0 with preference 2 gives date sorting.
		sortedByDate = (group3.getImageSortType() > 0 ? group3.getImageSortType() : AppPrefs.getInstance().getGridImageSortType()) == 2;
	}

	@Override
	public void onEmptyClick() {
		adapter.exitSelectMode();
	}

	@Override
	protected void selectAll(boolean select) {
		// Selecting is refused with a wait toast until a load has set hasImages to true.
		if (!hasImages) {
			ToastUtil.showTopToast(activity, ResourceIds3.loading_wait);
		} else {
			adapter.selectAll(select);
		}
	}

	@Override
	public List getItems() {
		return adapter.getImages();
	}

	@Override
	public SelectionManager2 getSelector() {
		return adapter.getSelection();
	}

	@Override
	protected List getSelectedItems() {
		return new ArrayList(adapter.getSelection().getSelectedItems());
	}

	@Override
	protected void initAdapter() {
		// A new adapter is made on each call; GroupPage's constructor makes the one call, which
		// runs before this class's field initializers.
		adapter = new ImageGridAdapter2(activity, group3);
		adapter.bindLayout(slidingSelectLayout, recyclerView);
		recyclerView.setAdapter(adapter);
		// The page gets count, reset and mode callbacks through GroupPage's SelectionListener
		// methods.
		adapter.getSelection().setListener(this);
	}

	@Override
	protected void notifyAdapter() {
		if (adapter != null) {
			adapter.refreshChecks();
		}
	}

	@Override
	protected void onEditAction() {
		adapter.enterSelectMode();
	}

	@Override
	public void show(ViewGroup group) {
		super.show(group);
		EventBus.getInstance().register(this);
	}

	@Override
	public void hide() {
		EventBus.getInstance().unregister(this);
		super.hide();
	}

	@Override
	public View getEmptyView() {
		int themeMode = activity.getThemeMode();
		if (themeMode < 0 || recyclerView == null) {
			return null;
		}
		RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(themeMode);
		if (viewHolder == null) {
			return null;
		}
		return viewHolder.itemView;
	}

	@Override
	public void refresh() {
		// 按日期排序时，旋转图片后跳过一次刷新
		if (sortedByDate && skipRefreshCount != 0) {
			skipRefreshCount--;
		} else {
			load(GalleryConstants.defaultLoadArg);
		}
	}

	/**
	 * Overrides the GroupPage handler so that every cell is also redrawn after the span count
	 * changes.
	 */
	@Override
	@Subscribe
	public void onColumnsChange(ColumnsChangeEvent event) {
		if (gridLayoutManager != null) {
			gridLayoutManager.setSpanCount(GridSettings.getInstance().getColumnCount());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	@Subscribe
	public void onDataChange(ActionEvent event) {
		// The sort type is read again first, so that this refresh and later rotations use the
		// current setting.
		updateSortType();
		refresh();
	}

	@Override
	@Subscribe
	public void onDataChange(AlbumChangeEvent event) {
		refresh();
	}

	@Subscribe
	public void onDataChange(RefreshEvent2 event) {
		refresh();
	}

	@Override
	@Subscribe
	public void onDataChange(AlbumDataChangeEvent event) {
		refresh();
	}

	@Subscribe
	public void onImageRotate(ImageRotateEvent event) {
		ImageEntity imageEntity = event.getEntity();
		if (imageEntity != null && adapter != null) {
			// Under date sorting this sets up one skipped refresh; otherwise it clears any pending
			// skip.
			skipRefreshCount = sortedByDate ? 1 : 0;
			int pos = adapter.indexOf(imageEntity);
			if (pos >= 0) {
				// Copies size, dimensions and modified date onto the adapter's entity, and the
				// orientation only under date sorting; any exception is swallowed and the item is
				// left unchanged.
				try {
					ImageEntity entity = (ImageEntity) adapter.getImages().get(pos);
					if (sortedByDate) {
						entity.setOrientation(event.getRotation());
					}
					entity.setSize(imageEntity.getSize());
					entity.setWidth(imageEntity.getWidth());
					entity.setHeight(imageEntity.getHeight());
					entity.setDateModified(imageEntity.getDateModified());
					adapter.notifyItemChanged(pos);
				} catch (Exception ignored) {
				}
			}
		}
	}

	@Override
	protected Object queryData(Object arg) {
		LoadResult result = new LoadResult();
		int order = mediaType;
		result.images = AlbumUtils.getSortedImages(group3, order, true);
		result.folders = AlbumUtils.loadStoredAlbums();
		return result;
	}

	@Override
	protected void onLoadFinished(Object arg, Object obj) {
		LoadResult result = (LoadResult) obj;
		List images = result.images;
		adapter.setData(images);
		// The load argument is cast to Boolean and becomes hasImages, which gates selectAll.
		hasImages = (Boolean) arg;
		AlbumUtils.groupList = result.folders;
		recyclerView.setHeaderView(headerView);
		// An empty result for a group whose album id is 0 or 6 calls finishIfNotExternal, so the
		// activity must be an AlbumImageActivity.
		if (images.isEmpty() && (group3.getAlbumId() == 0 || group3.getAlbumId() == 6)) {
			((AlbumImageActivity) activity).finishIfNotExternal();
		}

		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public int getPositionOf(ImageEntity entity) {
		if (adapter != null && recyclerView != null) {
			int index = adapter.indexOf(entity);
			if (index >= 0) {
				recyclerView.scrollToPosition(index);
			}
			return index;
		}
		return 0;
	}

	@Override
	public List getItemList() {
		return adapter.getImages();
	}
}
