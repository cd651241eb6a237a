/*
 * Page listing the images of one album (group3) in a selectable grid and keeping that list
 * current. A load runs queryData, which reads the album's grouped images together with the stored
 * albums, and then onLoadFinished, which fills the adapter, publishes the albums to
 * AlbumUtils.groupList and may ask the activity to finish when the album is empty. While shown it
 * is registered on the EventBus: action, album, refresh, album-data and date-view events each
 * trigger a full reload, column changes reset the span count, and rotation events patch a single
 * item in place. Selection lives in the adapter's SelectionManager2, whose listener is this page.
 */
package app.gallery.group;

import event.Subscribe;
import app.core.GalleryConstants;
import app.core.ToastUtil;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import event.ActionEvent;
import event.AlbumChangeEvent;
import event.AlbumDataChangeEvent;
import event.ColumnsChangeEvent;
import event.DateViewChangeEvent;
import event.EventBus;
import event.ImageRotateEvent;
import event.RefreshEvent2;

import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager2;

import app.resources.ResourceIds3;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SectionItemDecoration;

import database.MediaDatabase;

import gallery.adapter.SelectableImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlbumImageFragment extends GroupPage {
  private SelectableImageAdapter adapter;

  public AlbumImageFragment(BaseGalleryActivity activity, int mediaType, GroupEntity group) {
    super(activity, mediaType, group);
  }

  @Override
  public void onEmptyClick() {
    // An empty-area click leaves the adapter's select mode.
    adapter.exitSelectMode();
  }

  @Override
  protected void selectAll(boolean isSelectAll) {
    // With no images, a toast is shown and the selection is left unchanged. hasImages comes from
    // the images returned by the last load.
    if (!hasImages) {
      ToastUtil.showTopToast(activity, ResourceIds3.noImagesTip);
      return;
    }
    adapter.setSelectMode(isSelectAll);
  }

  @Override
  public List<ImageEntity> getItems() {
    return adapter.getImages();
  }

  @Override
  public SelectionManager2 getSelector() {
    return adapter.getSelection();
  }

  @Override
  protected List<ImageEntity> getSelectedItems() {
    // Copied into a new list, so a caller changing it does not alter the selector's own
    // collection.
    return new ArrayList<>(getSelector().getSelectedItems());
  }

  @Override
  protected void initAdapter() {
    // The adapter serves both data arguments of SectionItemDecoration, and making this page the
    // selection listener routes selection changes here.
    adapter = new SelectableImageAdapter(activity, group3);
    adapter.setLayouts(slidingSelectLayout, recyclerView);
    recyclerView.setAdapter(adapter);
    adapter.getSelection().setListener(this);
    recyclerView.addItemDecoration(new SectionItemDecoration(activity, adapter, adapter));
  }

  @Override
  protected void notifyAdapter() {
    // Does nothing until initAdapter has created the adapter.
    if (adapter != null) {
      adapter.refreshSelection();
    }
  }

  @Override
  protected void onEditAction() {
    adapter.enterSelectMode();
  }

  @Override
  public void show(ViewGroup container) {
    super.show(container);
    // Registration follows super.show, and hide unregisters before super.hide, so events only
    // arrive while the page is shown.
    EventBus.getInstance().register(this);
  }

  @Override
  public void hide() {
    EventBus.getInstance().unregister(this);
    super.hide();
  }

  @Override
  public View getEmptyView() {
    // activity.getThemeMode() is used as an adapter position; the view is returned only when that
    // position is non-negative and currently has a bound holder, otherwise null.
    int index = activity.getThemeMode();
    if (index >= 0 && recyclerView != null) {
      RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
      if (holder != null) return holder.itemView;
    }
    return null;
  }

  @Override
  public void refresh() {
    // Every event-driven refresh reloads through this with GalleryConstants.refreshParam.
    load(GalleryConstants.refreshParam);
  }

  @Override
  @Subscribe
  public void onColumnsChange(ColumnsChangeEvent event) {
    // Applies only once the grid layout manager exists; the new span count comes from
    // GridSettings, then the adapter's selection is refreshed.
    if (gridLayoutManager != null) {
      gridLayoutManager.setSpanCount(GridSettings.getInstance().getColumnCount());
      adapter.refreshSelection();
    }
  }

  @Override
  @Subscribe
  public void onDataChange(ActionEvent event) {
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
  public void onDateViewChange(DateViewChangeEvent event) {
    refresh();
  }

  @Subscribe
  public void onImageRotate(ImageRotateEvent event) {
    // Copies size, date, dimensions and orientation from the event's entity onto the matching list
    // item and redraws just that position. An entity not in the list (index -1) is ignored, and
    // any exception from the lookup or cast is swallowed.
    ImageEntity entity = event.getEntity();
    if (entity != null && adapter != null) {
      int index = adapter.indexOfImage(entity);
      if (index >= 0) {
        try {
          ImageEntity image = (ImageEntity) adapter.getDataList().get(index);
          image.setSize(entity.getSize());
          image.setDateModified(entity.getDateModified());
          image.setWidth(entity.getWidth());
          image.setHeight(entity.getHeight());
          image.setOrientation(entity.getOrientation());
          adapter.notifyItemChanged(index);
        } catch (Exception e) {}
      }
    }
  }

  @Override
  protected Object queryData(Object param) {
    // LoadResult carries both lists from queryData to onLoadFinished.
    LoadResult result = new LoadResult();
    // Images and stored albums are loaded together so that onLoadFinished receives both in one
    // result.
    result.images = MediaDatabase.getInstance().queryAlbumImagesGrouped(group3, mediaType);
    result.folders = AlbumUtils.loadStoredAlbums();
    return result;
  }

  @Override
  protected void onLoadFinished(Object param, Object data) {
    LoadResult result = (LoadResult) data;
    List<ImageEntity> images = result.images;
    // hasImages is recomputed from this load, which is what selectAll checks before selecting.
    adapter.setItems(images);
    // Set from the images just loaded.
    hasImages = !images.isEmpty();
    // headerView serves as the list's empty view.
    recyclerView.setEmptyView(headerView);
    // The stored albums replace the shared static AlbumUtils.groupList on each load.
    AlbumUtils.groupList = result.folders;
    // An empty album whose album id is 0 or 6 makes the activity try to finish through
    // finishIfNotExternal; any other empty album stays open on the empty view.
    if (images.isEmpty() && (group3.getAlbumId() == 0 || group3.getAlbumId() == 6)) {
      ((AlbumImageActivity) activity).finishIfNotExternal();
    }
    // Stops the pull-to-refresh indicator if this page has one.
    if (refreshLayout != null) {
      refreshLayout.setRefreshing(false);
    }
  }

  @Override
  public int getPositionOf(ImageEntity image) {
    // Returns 0 before the adapter and list exist; otherwise the adapter index, which is -1 when
    // absent, scrolling only on a hit.
    if (adapter == null || recyclerView == null) return 0;
    int index = adapter.indexOfImage(image);
    if (index >= 0) {
      recyclerView.scrollToPosition(index);
    }
    return index;
  }

  @Override
  public List<ImageEntity> getItemList() {
    // Same list as getItems.
    return adapter.getImages();
  }
}
