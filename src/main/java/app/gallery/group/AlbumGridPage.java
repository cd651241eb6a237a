/*
 * Shows images from FavoriteManager and their albums in one sectioned grid page built on
 * PrivacyBaseFragment. defaultData gathers every image, keeps those with no privacy path, groups
 * them and builds the album list. onDataLoaded then pushes both lists into ImageGridAdapter and
 * sets the empty tip and the decorations to match. initAdapter creates the adapter only once, but
 * it rebuilds the drag helper, the grid layout and the section decoration on every call, so
 * repeated calls replace them rather than stack them. The page listens on the event bus only
 * between show and hide.
 */
package app.gallery.group;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.DragCallback;
import com.prisario.gallery.view.recyclerview.SectionItemDecoration;

import event.AlbumChangeEvent;
import event.AlbumColumnsChangeEvent;
import event.AlbumRenameEvent;
import event.ActionEvent;
import event.ColumnsChangeEvent;
import event.AlbumDataChangeEvent;
import event.DateViewChangeEvent;
import event.EventBus;
import event.PrivacySortChangeEvent;
import event.SecuritySetFinishEvent;
import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager;
import app.filepaths.SelectionManager2;
import app.loader.PrefetchLoader;
import favorite.FavoriteManager;

import gallery.adapter.ImageGridAdapter;

import java.util.ArrayList;
import java.util.List;

import event.Subscribe;

public class AlbumGridPage extends PrivacyBaseFragment {

	/**
	 * Created on the first initAdapter call and kept afterwards; selection, edit-mode and data
	 * calls all use it without a null check, so initAdapter must have run first.
	 */
	private ImageGridAdapter adapter;

	/**
	 * Kept so that a later initAdapter call can detach the old helper before it attaches a new
	 * one.
	 */
	private ItemTouchHelper itemTouchHelper;

	/**
	 * Kept so the previous section decoration can be removed before a new one is added; without
	 * that, each initAdapter call would add one more.
	 */
	private SectionItemDecoration sectionDecoration;

	public AlbumGridPage(BaseGalleryActivity activity) {
		super(activity);
	}

	@Override
	public void onEmptyClick() {
		adapter.exitEditMode();
	}

	@Override
	protected void selectAll(boolean selected) {
		adapter.selectAll(selected);
	}

	@Override
	protected List getAllItems() {
		return adapter.getGroups();
	}

	@Override
	protected List getSelectedFolders() {
		return adapter.getImages();
	}

	@Override
	protected SelectionManager getGroupAdapter() {
		return adapter.getSelectionManager();
	}

	@Override
	protected SelectionManager2 getAdapterData() {
		return adapter.getEditManager();
	}

	@Override
	protected List getSelectedImages() {
		return new ArrayList<>(adapter.getEditManager().getSelectedItems());
	}

	/**
	 * Starts with the images selected one by one, then adds every image of each selected album,
	 * looked up by bucket name; the combined list is not de-duplicated.
	 */
	@Override
	protected List getSelectedEntities() {
		List list = new ArrayList(adapter.getEditManager().getSelectedItems());
		if (!getGroupAdapter().getSelected().isEmpty()) {
			for (GroupEntity entity : (List<GroupEntity>) getGroupAdapter().getSelected()) {
				list.addAll(FavoriteManager.getInstance().getAlbumImages(entity.getBucketName()));
			}
		}
		return list;
	}

	@Override
	protected void initAdapter() {
		// The adapter and its two listeners are set up only on the first call; later calls reuse
		// them and rebuild only the layout pieces below.
		if (adapter == null) {
			adapter = new ImageGridAdapter(activity);
			adapter.bindSelectLayout(selectLayout);
			recyclerView.setAdapter(adapter);
			adapter.getEditManager().setListener(dataListener);
			adapter.getSelectionManager().setListener(selectionListener);
		}

		// Only image cells can be dragged; section headers and the other cells report false.
		DragCallback dragCallback = new DragCallback(new DragCallback.CanDragListener() {

			@Override
			public boolean canDrag(int pos) {
				return adapter.isImageItem(pos);
			}
		});
		// Detach the old helper first so that its touch handling does not stay on the list
		// alongside the new helper.
		if (itemTouchHelper != null) {
			itemTouchHelper.attachToRecyclerView(null);
		}
		itemTouchHelper = new ItemTouchHelper(dragCallback);
		itemTouchHelper.attachToRecyclerView(recyclerView);
		// Long-press dragging is off, so a drag starts only through an explicit startDrag call on
		// the helper, which is handed to the adapter next.
		dragCallback.setLongPressDragEnabled(false);
		adapter.bindRecyclerView(recyclerView, itemTouchHelper);

		// The span count is columns times display mode so that both cell widths below divide it
		// exactly; for example, 4 columns and mode 2 give 8 spans.
		gridLayoutManager = new GridLayoutManager(activity, GridSettings.getInstance().getColumnCount() * GridSettings.getInstance().getDisplayMode());
		recyclerView.setLayoutManager(gridLayoutManager);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// A header fills the row. An image cell takes spanCount / displayMode spans (8 / 2
				// = 4 in the example above), and any other cell takes spanCount / columnCount (8 /
				// 4 = 2).
				if (adapter.isSectionHeader(position)) {
					return gridLayoutManager.getSpanCount();
				} else if (adapter.isImageItem(position)) {
					return gridLayoutManager.getSpanCount() / GridSettings.getInstance().getDisplayMode();
				} else {
					return gridLayoutManager.getSpanCount() / GridSettings.getInstance().getColumnCount();
				}
			}
		});
		if (sectionDecoration != null) {
			recyclerView.removeItemDecoration(sectionDecoration);
		}
		sectionDecoration = new SectionItemDecoration(activity, adapter, adapter);
		recyclerView.addItemDecoration(sectionDecoration);
	}

	@Override
	protected void onDataRefreshed() {
		adapter.refreshSelection();

	}

	@Override
	protected void performPrimaryAction() {
		adapter.enterEditMode();
	}

	@Override
	public void show(ViewGroup group) {
		super.show(group);
		// Registered only while shown, so a hidden page gets no events; hide unregisters before
		// the parent hides.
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

	/**
	 * Rename, data, action, album, date-view and sort events all reload the page through refresh.
	 */
	@Subscribe
	public void onAlbumChange(AlbumRenameEvent event) {
		refresh();
	}

	@Subscribe
	public void onAlbumColumnsChange(AlbumColumnsChangeEvent event) {
		// Skipped until initAdapter has built the layout manager; the span count uses the same
		// columns-times-mode formula as initAdapter.
		if (gridLayoutManager != null) {
			gridLayoutManager.setSpanCount(GridSettings.getInstance().getColumnCount() * GridSettings.getInstance().getDisplayMode());
			adapter.refreshSelection();
		}
	}

	@Subscribe
	public void onColumnsChange(ColumnsChangeEvent event) {
		if (gridLayoutManager != null) {
			gridLayoutManager.setSpanCount(GridSettings.getInstance().getColumnCount() * GridSettings.getInstance().getDisplayMode());
			adapter.refreshSelection();
		}
	}

	@Subscribe
	public void onDataChange(AlbumDataChangeEvent event) {
		refresh();
	}

	@Subscribe
	public void onDataChange(ActionEvent event) {
		refresh();
	}

	@Subscribe
	public void onDataChange(AlbumChangeEvent event) {
		refresh();
	}

	@Subscribe
	public void onDateViewChange(DateViewChangeEvent event) {
		refresh();
	}

	@Subscribe
	public void onPrivacySortChange(PrivacySortChangeEvent event) {
		refresh();
	}

	/**
	 * Hides the tip once security setup finishes; nothing is reloaded.
	 */
	@Subscribe
	public void onSecruitySetFinish(SecuritySetFinishEvent event) {
		if (tipView != null) {
			tipView.setVisibility(View.GONE);
		}
	}

	@Override
	protected Object defaultData() {
		LoadResult result = new LoadResult();
		result.allImages = FavoriteManager.getInstance().getImages(false);
		result.visibleImages = new ArrayList<>();
		for (ImageEntity image : (List<ImageEntity>) result.allImages) {
			// TextUtils.isEmpty is true for null as well as for "", so images with no privacy path
			// at all are kept; allImages still holds every image.
			if (TextUtils.isEmpty(image.getPrivacyPath())) {
				result.visibleImages.add(image);
			}
		}
		result.extraItems = AlbumUtils.buildImageGroupList(result.visibleImages);
		// The album list is built on its own and also replaces the static AlbumUtils.groupList on
		// each load.
		result.sortedImages = AlbumUtils.buildAlbumsFromImages();
		AlbumUtils.groupList = result.sortedImages;
		return result;
	}

	@Override
	public boolean onBackPressed() {
		// Back is consumed only to leave select mode; returning false lets the caller handle it.
		if (adapter.getEditManager().isSelectMode()) {
			adapter.exitEditMode();
			return true;
		}
		return false;
	}

	@Override
	protected void onDataLoaded(Object obj) {
		LoadResult result = (LoadResult) obj;

		// images keeps every loaded image, including those with a privacy path, while the adapter
		// gets only the albums and the grouped visible images.
		images = result.allImages;
		adapter.updateData(result.sortedImages, result.extraItems);
		loadingView.cancelAnimation();
		loadingView.setVisibility(View.GONE);
		recyclerView.setHeaderView(headerView);
		// Removed and added again so that it takes the new album count.
		recyclerView.removeItemDecoration(spacingDecoration);
		spacingDecoration.setItemCount(result.sortedImages.size());
		recyclerView.addItemDecoration(spacingDecoration);


		// With no albums and no groups the tip is hidden; otherwise it is shown unless select mode
		// is on, in which case it is left as it was.
		if (result.sortedImages.isEmpty() && result.extraItems.isEmpty()) {
			emptyTipView.setVisibility(View.GONE);
		} else if (!adapter.getEditManager().isSelectMode()) {
			emptyTipView.setVisibility(View.VISIBLE);
		}
		// emptyDecoration is attached only when there are albums but no grouped images; removing
		// it first keeps at most one copy on the list.
		recyclerView.removeItemDecoration(emptyDecoration);
		if (result.extraItems.isEmpty() && !result.sortedImages.isEmpty()) {
			recyclerView.addItemDecoration(emptyDecoration);
		}
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
		// Created lazily once and reused; it runs after every load.
		if (prefetchLoader == null) {
			prefetchLoader = new PrefetchLoader(activity);
		}
		prefetchLoader.load();
	}

	@Override
	public int getPositionOf(ImageEntity entity) {
		// Scrolls to the image when it is found and returns its index; a negative index is
		// returned without scrolling, and 0 is returned before the adapter or list exists.
		if (adapter != null && recyclerView != null) {
			int index = adapter.indexOfImage(entity);
			if (index >= 0) {
				recyclerView.scrollToPosition(index);
			}
			return index;
		}
		return 0;
	}

}
