/*
 * Page for picking images from other albums with a single RecyclerView that has two modes. It
 * starts in album mode, listing albums through GroupAdapter4; when loadGroup is given an album,
 * LoadTask fetches that album's images off the main thread and showSelectLayout swaps in a
 * sectioned, selectable image grid. The constructor builds both adapters, all three layout
 * managers and the decorations up front, so switching only reassigns them, and onBackPressed
 * undoes the switch. The album list itself comes from queryData and onLoadFinished, and the shared
 * SelectionManager2 is told via notifyCountChanged after the album load and after each mode
 * switch.
 */
package app.gallery.group;

import event.Subscribe;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SectionItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.core.GalleryConstants;
import event.AlbumChangeEvent;
import event.EventBus;
import event.ImageRotateEvent;

import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager2;

import util.BackgroundExecutor;

import app.ids.LayoutIds;
import app.resources.ResourceIds2;

import util.DensityUtils;
import util.ListUtils;

import database.MediaDatabase;

import gallery.adapter.GroupAdapter4;
import gallery.adapter.ImageListAdapter2;

import java.util.List;

public class GroupImageFragment extends BasePage {

  /**
   * Shared selection manager handed to the image adapter and notified whenever the shown content
   * changes.
   */
  private final SelectionManager2 listener;
  /**
   * The album being added to; queryData drops it from the album list.
   */
  private final GroupEntity initialGroup;
  /**
   * Holds the media type; it drives the album query, GroupAdapter4 and the images LoadTask
   * fetches.
   */
  private final int position;
  /**
   * Chooses a linear rather than grid layout for album mode.
   */
  private final boolean linearMode;

  /**
   * Set by loadGroup and read by LoadTask when it runs.
   */
  private GroupEntity group;
  /**
   * True while the image grid is shown; rotation events and back presses branch on it.
   */
  private boolean selectMode;

  private SlidingSelectLayout slidingLayout;
  private View emptyView;
  private GalleryRecyclerView recyclerView;
  private LottieAnimationView lottieView;

  private ImageListAdapter2 adapter;
  private GroupAdapter4 selectAdapter;

  private GridLayoutManager gridLayoutManager;
  private GridLayoutManager selectLayoutManager;
  private LinearLayoutManager linearLayoutManager;

  private GridItemDecoration gridSpaceDecoration;
  private GridItemDecoration spaceDecoration;
  private SectionItemDecoration selectDecoration;

  /**
   * One Runnable is reused for every loadGroup call.
   */
  private final Runnable loadTask = new app.gallery.group.LoadTask(this);

  public GroupImageFragment(BaseActivity activity, SelectionManager2 listener, GroupEntity group, int mediaType) {
    this(activity, listener, group, mediaType, false);
  }

  public GroupImageFragment(BaseActivity activity, SelectionManager2 listener, GroupEntity group, int mediaType, boolean linear) {
    super(activity);
    this.listener = listener;
    this.initialGroup = group;
    this.position = mediaType;
    this.linearMode = linear;
    // initViews must come first, because initRecyclerView uses the views it looks up.
    initViews();
    initRecyclerView();
  }

  /**
   * Package-level accessors used by LoadTask.
   */
  static GroupEntity getGroup(GroupImageFragment fragment) {
    return fragment.group;
  }

  static int getPosition(GroupImageFragment fragment) {
    return fragment.position;
  }

  static void showSelectList(GroupImageFragment fragment, List<ImageEntity> images) {
    fragment.showSelectLayout(images);
  }

  private void initRecyclerView() {
    // The animation keeps playing until onLoadFinished cancels and hides it.
    lottieView.setVisibility(View.VISIBLE);
    lottieView.playAnimation();
    
    selectAdapter = new GroupAdapter4(activity, position);
    // Album-mode grid columns come from the display mode, while the image grid below uses the
    // column count.
    gridLayoutManager = new GridLayoutManager(activity, GridSettings.getInstance().getDisplayMode());
    linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
    
    // Album mode uses a decoration built from 4dp converted to pixels; the image grid uses one
    // built from a fixed 2.
    gridSpaceDecoration = new GridItemDecoration(DensityUtils.dp2px(activity, 4.0F));
    spaceDecoration = new GridItemDecoration(2);
    
    // The list starts in album mode with the album adapter and its decoration.
    recyclerView.setLayoutManager(linearMode ? linearLayoutManager : gridLayoutManager);
    recyclerView.setSelectEnabled(false);
    recyclerView.setAdapter(selectAdapter);
    recyclerView.addItemDecoration(gridSpaceDecoration);

    // The image adapter is prepared now but becomes the list's adapter only in showSelectLayout.
    adapter = new ImageListAdapter2(activity, recyclerView, listener);
    adapter.attach(slidingLayout, recyclerView);
    slidingLayout.setSlidingEnabled(true);
    
    selectDecoration = new SectionItemDecoration(activity, adapter, adapter);
    // Column count is read once here, when the page is built.
    selectLayoutManager = new GridLayoutManager(activity, GridSettings.getInstance().getColumnCount());
    // The span count is read on each lookup, so a changed column count applies. Entries that
    // isSectionHeader reports as true fill a whole row; all others take one cell.
    selectLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int index) {
        if (adapter.isSectionHeader(index)) {
          return selectLayoutManager.getSpanCount();
        }
        return 1;
      }
    });
  }

  private void initViews() {
    // Inflated without a parent; the page attaches rootView on show.
    rootView = activity.getLayoutInflater()
        .inflate(LayoutIds.groupImageLayoutId, null);

    slidingLayout = rootView.findViewById(ResourceIds2.slidingSelectLayoutId);
    lottieView = rootView.findViewById(ResourceIds2.lottieViewId);
    recyclerView = rootView.findViewById(ResourceIds2.recyclerViewId);

    // Held only in a local variable, so this decoration is never removed and stays on in both
    // modes.
    GridItemDecoration decoration = new GridItemDecoration(2);
    recyclerView.addItemDecoration(decoration);
    // Stays hidden until onLoadFinished has album data to show.
    recyclerView.setVisibility(View.GONE);
    emptyView = rootView.findViewById(ResourceIds2.emptyViewId);
  }

  private void showSelectLayout(List<ImageEntity> images) {
    selectMode = true;
    recyclerView.setSelectEnabled(true);
    // The list is hidden while adapter, layout manager and decorations are swapped, then the
    // posted task scrolls and reveals it after layout, so it appears already at its target row.
    // With 50 images and scrollToLast set it scrolls to 49, otherwise to 0.
    recyclerView.setVisibility(View.GONE);
    adapter.setItems(images);
    // Replaces album spacing with image spacing plus section headers; onBackPressed reverses
    // exactly these three changes.
    recyclerView.removeItemDecoration(gridSpaceDecoration);
    recyclerView.addItemDecoration(spaceDecoration);
    recyclerView.addItemDecoration(selectDecoration);
    recyclerView.setLayoutManager(selectLayoutManager);
    recyclerView.setAdapter(adapter);
    recyclerView.post(() -> {
      recyclerView.scrollToPosition(GalleryConstants.scrollToLast ? adapter.getItemCount() - 1 : 0);
      recyclerView.setVisibility(View.VISIBLE);
    });
    listener.notifyCountChanged();
  }

  public List<GroupEntity> getSelectedList() {
    return selectAdapter.getSelectedGroups();
  }

  public int getSelectCount() {
    // Counts all images held by the image adapter.
    return adapter.getImages().size();
  }

  public List<ImageEntity> getItems() {
    return adapter.getImages();
  }

  public boolean isSelectMode() {
    return selectMode;
  }

  public void clearSelect() {
    // Delegates to the adapter's refreshSelection.
    adapter.refreshSelection();
  }

  public void loadGroup(GroupEntity group) {
    this.group = group;
    // Returns at once; the images reach showSelectLayout later on the UI thread through LoadTask.
    BackgroundExecutor.getInstance().execute(loadTask);
  }

  @Override
  public void show(ViewGroup container) {
    super.show(container);
    EventBus.getInstance().register(this);
  }

  @Override
  public void hide() {
    EventBus.getInstance().unregister(this);
    super.hide();
  }

  @Override
  public View getEmptyView() {
    // Same lookup as in AlbumImageFragment: getThemeMode() taken as a position, null when no bound
    // holder exists.
    int index = activity.getThemeMode();
    if (index >= 0 && recyclerView != null) {
      RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
      if (holder != null) {
        return holder.itemView;
      }
    }
    return null;
  }

  @Subscribe
  public void onDataChange(AlbumChangeEvent event) {
    refresh();
  }

  @Subscribe
  public void onImageRotate(ImageRotateEvent event) {
    // In album mode a rotation reloads everything; in image mode only the matching item is
    // patched, and a lookup or cast exception is swallowed.
    if (!selectMode) {
      refresh();
      return;
    }
    ImageEntity entity = event.getEntity();
    if (entity != null && adapter != null) {
      int index = adapter.indexOfImage(entity);
      if (index >= 0) {
        try {
          ImageEntity image = (ImageEntity) adapter.getItems().get(index);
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
  protected Object queryData(Object arg) {
    LoadResult result = new LoadResult();
    List<GroupEntity> groups = AlbumUtils.loadMediaList(activity, position);
    // Albums whose id is 3 or 2 are removed from the list.
    ListUtils.removeIf(groups, group -> group.getAlbumId() == 3 || group.getAlbumId() == 2);

    // Leave out the album the images are being added to
    int index = -1;
    // Matches by album path; only the first album with that path is removed.
    for (int i = 0; i < groups.size(); i++) {
      if (groups.get(i).getAlbumPath().equals(initialGroup.getAlbumPath())) {
        index = i;
        break;
      }
    }
    if (index != -1) groups.remove(index);

    result.groups = groups;
    // Images of all remaining albums are fetched for the media type, so the album adapter gets
    // albums and images together.
    result.images = MediaDatabase.getInstance().queryImagesOfAlbumsByType(groups, position);
    return result;
  }

  @Override
  public boolean onBackPressed() {
    if (selectMode) {
      // The select button is hidden only when the host is AddPrivacyActivity.
      if (activity instanceof AddPrivacyActivity) {
        ((AddPrivacyActivity) activity).hideSelectButton();
      }
      // Restores album mode; returning true consumes the back press, while false in album mode
      // leaves it to the caller.
      selectMode = false;
      recyclerView.setSelectEnabled(false);
      recyclerView.removeItemDecoration(selectDecoration);
      recyclerView.removeItemDecoration(spaceDecoration);
      recyclerView.addItemDecoration(gridSpaceDecoration);
      recyclerView.setLayoutManager(linearMode ? linearLayoutManager : gridLayoutManager);
      recyclerView.setAdapter(selectAdapter);
      listener.notifyCountChanged();
      return true;
    }
    return false;
  }

  @Override
  protected void onLoadFinished(Object arg, Object data) {
    LoadResult result = (LoadResult) data;
    selectAdapter.setData(result.groups, result.images);
    // Stops the loading animation, reveals the list and sets the empty view, which shows when the
    // album adapter has no items.
    lottieView.cancelAnimation();
    lottieView.setVisibility(View.GONE);
    recyclerView.setVisibility(View.VISIBLE);
    recyclerView.setEmptyView(emptyView);
    listener.notifyCountChanged();
  }

  @Override
  public int getPositionOf(ImageEntity image) {
    // Returns -1 when the image is absent and scrolls only on a hit.
    int index = adapter.indexOfImage(image);
    if (index >= 0) {
      recyclerView.scrollToPosition(index);
    }
    return index;
  }

  /**
   * Carries the album and image lists from queryData to onLoadFinished.
   */
  static class LoadResult {
    List<GroupEntity> groups;
    List<ImageEntity> images;
  }
}
