/*
 * Abstract base for a group's image grid with a select mode. It inflates the selection title bar,
 * the refreshable grid and the bottom action bar, then has the subclass build its adapter.
 * Subclasses supply the items, the selector and the selected list. The base turns title-bar taps,
 * bottom-bar taps and overflow menu choices into image actions on the selected items. As a
 * SelectionListener it keeps the title count, the select-all check and the inPrivacy flag in step
 * with the selection; that flag then decides which private action the menu offers and which way
 * markPrivate goes.
 */
package app.gallery.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import app.core.ImageActions;
import app.core.ViewUtil;
import app.dialog.ImageInfoDialog;
import event.ActionEvent;
import event.AlbumChangeEvent;
import event.AlbumDataChangeEvent;
import event.ColumnsChangeEvent;
import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager2;
import database.EntityMapper;
import menu.ActionMenu;
import menu.DataItem;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsGroupG;
import app.rotate.MediaRotator;
import util.ToastUtils;

import event.Subscribe;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupPage extends AddGroupFragment implements SelectionManager2.SelectionListener {
	protected GalleryRecyclerView recyclerView;
	protected GridLayoutManager gridLayoutManager;
	protected AutoRefreshLayout refreshLayout;
	protected ActionMenu popup;
	protected View headerView;
	/**
	 * The group this page shows; it is set before initViews and initAdapter run, because the
	 * header binding and the subclass adapter both read it.
	 */
	protected GroupEntity group3;
	/**
	 * Set from getSelector().isAllSelected() on every count change; it picks remove_private or
	 * add_private in the menu, and its negation is passed to markPrivate.
	 */
	protected boolean inPrivacy;
	protected SlidingSelectLayout slidingSelectLayout;

	public GroupPage(BaseGalleryActivity baseActivity, int mode, GroupEntity group) {
		super(baseActivity, mode);
		this.group3 = group;
		// Order matters: initViews must create recyclerView and slidingSelectLayout before the
		// subclass's initAdapter binds to them. Because initAdapter runs inside this constructor,
		// subclass fields that have initializers are not yet set there.
		initViews();
		initAdapter();
	}

	private void initViews() {
		// 初始化顶部栏
		contentView = activity.getLayoutInflater().inflate(ResourceIdsGroupG.select_title_bar, null);
		checkView = (ImageView) contentView.findViewById(ResourceIds2.select_all);
		titleView = (TextView) contentView.findViewById(ResourceIds2.select_title);
		iconView = (ImageView) contentView.findViewById(ResourceIds2.select_back);
		checkView.setOnClickListener(this);
		iconView.setOnClickListener(this);
		// 初始化图片区
		rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupG.group_image_page, null);
		refreshLayout = (AutoRefreshLayout) rootView.findViewById(ResourceIds2.refresh_layout);
		slidingSelectLayout = (SlidingSelectLayout) rootView.findViewById(ResourceIds2.sliding_select_layout);
		recyclerView = (GalleryRecyclerView) rootView.findViewById(ResourceIds2.recycler_view);
		refreshLayout.setRecyclerView(recyclerView);
		// Pull to refresh resets MediaRotator and asks EntityMapper to refresh media; this
		// listener does not reload the page itself.
		refreshLayout.setOnRefreshListener(() -> {
			MediaRotator.reset();
			EntityMapper.getInstance().refreshMedia();
		});

		recyclerView.addItemDecoration(new GridItemDecoration(2));
		recyclerView.setVisibility(View.GONE);
		// Starts from the plain column count, with no display-mode multiplier.
		gridLayoutManager = new GridLayoutManager(activity, GridSettings.getInstance().getColumnCount());
		recyclerView.setLayoutManager(gridLayoutManager);

		headerView = rootView.findViewById(ResourceIds2.group_header);
		ViewUtil.bindGroupHeader(headerView, group3);

		// 初始化底部菜单
		emptyView = activity.getLayoutInflater().inflate(ResourceIdsGroupG.bottom_menu_bar, null);
		emptyView.findViewById(ResourceIds2.menu_delete).setOnClickListener(this);
		emptyView.findViewById(ResourceIds2.menu_lock).setVisibility(View.GONE);
		emptyView.findViewById(ResourceIds2.menu_favorite).setVisibility(View.GONE);
		emptyView.findViewById(ResourceIds2.menu_share).setOnClickListener(this);
		emptyView.findViewById(ResourceIds2.menu_move).setOnClickListener(this);
		emptyView.findViewById(ResourceIds2.menu_more).setOnClickListener(this);
	}

	private void handleClick(View view) {
		// Every bottom-bar action needs at least one selected item; with none, a toast is shown
		// and nothing runs.
		List list = getSelectedItems();
		if (list.isEmpty()) {
			ToastUtils.show(activity, ResourceIds3.no_item_selected);
			return;
		}
		int id = view.getId();
		if (id == ResourceIds2.menu_delete) {
			// The dialog is enabled only when not everything is selected: 3 of 10 enables it and
			// 10 of 10 disables it. onEmptyClick is passed as the callback for when the action
			// completes.
			activity.setDialogEnabled(list.size() != getItems().size());
			activity.checkStoragePermission(list, this::onEmptyClick);
		} else if (id == ResourceIds2.menu_share) {
			// Sharing is capped at 150 selected items; 151 or more only shows a toast.
			if (getSelector().getSelectedItems().size() > 150) {
				ToastUtils.show(activity, ResourceIds3.share_limit);
			} else {
				ImageActions.shareImages(activity, getSelector().getSelectedItems());
			}
		} else if (id == ResourceIds2.menu_move) {
			// Select mode is left only when the move callback reports true.
			ImageActions.move(activity, list, inPrivacy -> {
				if (inPrivacy) {
					onEmptyClick();
				}
			});
		} else if (id == ResourceIds2.menu_more) {
			// A fresh menu is made each time and kept in popup so that hide can dismiss it.
			popup = new ActionMenu(activity, this);
			popup.show(view);
		}
	}

	private void handleMenuItem(DataItem item) {
		List list = getSelectedItems();
		if (item.getId() == ResourceIds3.move_to_album) {
			MoveToAlbumActivity.launch(activity, list, true);
		} else if (item.getId() == ResourceIds3.copy_to_album) {
			MoveToAlbumActivity.launch(activity, list, false);
		} else if (item.getId() == ResourceIds3.rename) {
			// Rename and wallpaper act on the first selected item only; createToolbarMenu offers
			// them only when exactly one item is selected.
			activity.showRenameImageDialogSimple((ImageEntity) list.get(0), otherAlbum -> onEmptyClick());
		} else if (item.getId() == ResourceIds3.edit) {
			ImageActions.collageOrEdit(activity, list);
		} else if (item.getId() == ResourceIds3.remove_private || item.getId() == ResourceIds3.add_private) {
			if (ImageActions.markPrivate(activity, list, !inPrivacy)) {
				onEmptyClick();
			}
		} else if (item.getId() == ResourceIds3.set_wallpaper) {
			ImageActions.setWallpaper(activity, (ImageEntity) list.get(0));
		} else if (item.getId() == ResourceIds3.batch_rename_unnamed || item.getId() == ResourceIds3.batch_rename) {
			activity.showBatchRenameDialog(list, item.getId() == ResourceIds3.batch_rename_unnamed, otherAlbum -> onEmptyClick());
		} else if (item.getId() == ResourceIds3.details) {
			new ImageInfoDialog(activity, list).show(activity.getSupportFragmentManager(), ImageInfoDialog.class.getName());
		}
	}

	private void setChecked(boolean checked) {
		checkView.setSelected(checked);
	}

	protected abstract void selectAll(boolean selected);

	public abstract List getItems();

	public abstract SelectionManager2 getSelector();

	protected abstract List getSelectedItems();

	protected abstract void initAdapter();

	protected abstract void notifyAdapter();

	protected void resetTitle() {
		// Shows a count of zero and clears the select-all check; it runs each time select mode
		// turns on or off.
		titleView.setText(activity.getString(ResourceIds3.selected_count, 0));
		checkView.setSelected(false);
	}

	protected abstract void onEditAction();

	@Override
	public void onCountChanged(int count) {
		titleView.setText(activity.getString(ResourceIds3.selected_count, count));
		// The check is on only when the count equals the list size, as with 5 of 5; an empty list
		// with a count of 0 also shows it checked.
		setChecked(count == getItemList().size());
		inPrivacy = getSelector().isAllSelected();
	}

	@Override
	public void hide() {
		super.hide();
		activity.dismissAllDialogs();
		if (popup != null) {
			popup.onDismiss();
		}
	}

	@Override
	public List createToolbarMenu() {
		// Move, copy, the private toggle, one batch-rename entry and details are always added.
		// Rename and wallpaper need exactly one item, and wallpaper also needs hasUnfilteredImage
		// to be false. Edit is left out when allVideos is true, and the unnamed batch-rename
		// variant replaces the plain one when hasUnnamedImage is true.
		List list = getSelectedItems();
		List newList = new ArrayList();
		newList.add(DataItem.create(ResourceIds3.move_to_album));
		newList.add(DataItem.create(ResourceIds3.copy_to_album));
		if (list.size() == 1) {
			newList.add(DataItem.create(ResourceIds3.rename));
		}
		if (!AlbumUtils.allVideos(list)) {
			newList.add(DataItem.create(ResourceIds3.edit));
		}
		newList.add(DataItem.create(inPrivacy ? ResourceIds3.remove_private : ResourceIds3.add_private));
		if (list.size() == 1 && !AlbumUtils.hasUnfilteredImage(list)) {
			newList.add(DataItem.create(ResourceIds3.set_wallpaper));
		}
		if (AlbumUtils.hasUnnamedImage(list)) {
			newList.add(DataItem.create(ResourceIds3.batch_rename_unnamed));
		} else {
			newList.add(DataItem.create(ResourceIds3.batch_rename));
		}
		newList.add(DataItem.create(ResourceIds3.details));
		return newList;
	}

	@Override
	public void onSelectionReset() {
		notifyAdapter();
	}

	@Override
	public void onSelectModeChanged(boolean becameSelectMode) {
		// The activity must be an AlbumImageActivity; the title resets on both entering and
		// leaving select mode.
		refreshLayout.setSelectMode(becameSelectMode);
		((AlbumImageActivity) activity).switchToSelectMode(becameSelectMode);
		resetTitle();
	}

	@Override
	public void onMenuClick(DataItem item, View view) {
		// Select and preview need a non-empty list. Preview hands the whole list and the group to
		// the activity, which must be a BasePreviewActivity, and any other id goes to
		// handleMenuItem.
		if (item.getId() == ResourceIds3.select) {
			if (getItemList().size() == 0) {
				ToastUtils.show(activity, ResourceIds3.no_images);
			} else {
				onEditAction();
			}
		} else if (item.getId() == ResourceIds3.preview) {
			if (getItemList().size() == 0) {
				ToastUtils.show(activity, ResourceIds3.no_images);
			} else {
				((BasePreviewActivity) activity).updatePreview(getItemList(), group3);
			}
		} else {
			handleMenuItem(item);
		}
	}

	@Override
	public void onClick(View view) {
		// Quick repeated taps are dropped.
		if (ViewUtil.isDoubleClick()) {
			return;
		}
		int id = view.getId();
		if (id == ResourceIds2.select_back) {
			onBackPressed();
		} else if (id == ResourceIds2.select_all) {
			// The check's current state sets the direction, so tapping a checked box deselects
			// everything.
			selectAll(!view.isSelected());
		} else {
			handleClick(view);
		}
	}

	/**
	 * Only updates the span count; GroupImagePage overrides it to redraw the cells as well.
	 */
	@Subscribe
	public void onColumnsChange(ColumnsChangeEvent event) {
		if (gridLayoutManager != null) {
			gridLayoutManager.setSpanCount(GridSettings.getInstance().getColumnCount());
		}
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
	public void onDataChange(AlbumDataChangeEvent event) {
		refresh();
	}

	@Override
	public boolean onBackPressed() {
		// Back leaves select mode through onEmptyClick and is consumed; outside select mode it
		// returns false.
		if (getSelector().isSelectMode()) {
			onEmptyClick();
			return true;
		}
		return false;
	}

	/**
	 * Holder that GroupImagePage's queryData fills and its onLoadFinished reads.
	 */
	static class LoadResult {
		List images;
		List folders;
		List groups;
	}

}
