/*
 * Page that lists images for one GroupEntity in a grid with section decorations and sliding
 * multi-select. The constructor inflates the layout with the list hidden and a loading animation
 * running, then builds the adapter. defaultData queries MediaDatabase with the group's bucket id
 * and loadType. onDataLoaded fills the adapter, passes the loaded images to the shared
 * SelectionManager2 and reveals the list. While shown, the page listens on the EventBus to reload
 * on album changes and to patch single rows when an image is rotated.
 */
package app.gallery.group;

import event.Subscribe;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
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
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager2;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;
import database.MediaDatabase;
import gallery.adapter.ImageListAdapter2;

import java.util.List;

public class GroupImageView extends BasePage {
    /**
     * Shared selection state: it is handed to the adapter and passed each newly loaded list.
     */
    private final SelectionManager2 callback;
    private final int loadType;
    private final GroupEntity group;
    private LottieAnimationView loadingView;
    private View emptyView;
    private SlidingSelectLayout selectLayout;
    private GalleryRecyclerView recyclerView;
    private ImageListAdapter2 adapter;

    public GroupImageView(BaseActivity activity, SelectionManager2 callback, GroupEntity group, int loadType) {
        super(activity);
        this.callback = callback;
        this.group = group;
        this.loadType = loadType;

        initViews();
        initAdapter();
    }

    private void initAdapter() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();

        // The column count comes from the GridSettings column count.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, GridSettings.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);

        if (adapter == null) {
            adapter = new ImageListAdapter2(activity, recyclerView, callback);
            // The adapter is attached to the sliding layout before sliding is enabled and the
            // adapter is set on the list.
            adapter.attach(selectLayout, recyclerView);
            selectLayout.setSlidingEnabled(true);
            recyclerView.setAdapter(adapter);
        }
        // Added after the spacing decoration from initViews; the adapter is passed for both
        // constructor arguments.
        recyclerView.addItemDecoration(new SectionItemDecoration(activity, adapter, adapter));
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupG.layout_group_image, null);

        selectLayout = rootView.findViewById(ResourceIds2.sliding_select_layout);
        loadingView = rootView.findViewById(ResourceIds2.loading_view);

        recyclerView = rootView.findViewById(ResourceIds2.recycler_view);

        recyclerView.addItemDecoration(new GridItemDecoration(2));
        // The list stays hidden until onDataLoaded reveals it.
        recyclerView.setVisibility(View.GONE);

        emptyView = rootView.findViewById(ResourceIds2.empty_view);
    }

    public int getCount() {
        // Only valid after initAdapter; counts the adapter's images.
        return adapter.getImages().size();
    }

    public List getItems() {
        return adapter.getImages();
    }

    public void clearSelection() {
        adapter.refreshSelection();
    }

    @Override
    public void show(ViewGroup container) {
        super.show(container);
        // Registered after showing and unregistered before hiding, so events are handled only
        // while the page is shown.
        EventBus.getInstance().register(this);
    }

    @Override
    public void hide() {
        EventBus.getInstance().unregister(this);
        super.hide();
    }

    @Override
    public View getEmptyView() {
        // The theme mode value is used as an adapter position. A negative value, a missing list or
        // a row that is not currently bound all give null.
        int themeMode = activity.getThemeMode();
        if (themeMode >= 0 && recyclerView != null) {
            RecyclerView.ViewHolder viewByPosition = recyclerView.findViewHolderForAdapterPosition(themeMode);
            if (viewByPosition != null) {
                return viewByPosition.itemView;
            } else {
                return null;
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
        ImageEntity imageEntity = event.getEntity();
        if (imageEntity != null && adapter != null) {
            // Rows are matched by indexOfImage, and the adapter's own entity is updated in place
            // so the list keeps the same object.
            int i = adapter.indexOfImage(imageEntity);
            if (i >= 0) {
                try {
                    ImageEntity entity = (ImageEntity) adapter.getItems().get(i);
                    entity.setOrientation(imageEntity.getOrientation());
                    entity.setSize(imageEntity.getSize());
                    entity.setWidth(imageEntity.getWidth());
                    entity.setHeight(imageEntity.getHeight());
                    entity.setDateModified(imageEntity.getDateModified());
                    // Redraws only that row; any exception from the lookup or cast is ignored and
                    // the row stays as it was.
                    adapter.notifyItemChanged(i);
                } catch (Exception ignored) {

                }
            }
        }
    }

    @Override
    protected Object defaultData() {
        // Runs the database query with this group's bucket id and the load type given at
        // construction.
        return MediaDatabase.getInstance().queryImagesExcludingBucket(group.getBucketId(), loadType);
    }

    @Override
    protected void onDataLoaded(Object data) {
        List<ImageEntity> list = (List<ImageEntity>) data;
        adapter.setItems(list);
        // Hands the loaded images to the selection manager so its selection can match this list.
        callback.retainSelected(adapter.getImages());
        // Posted to run on a later pass of the main loop, before the reveal posted next. With
        // scrollToLast set and 40 items the list goes to position 39; otherwise it goes to 0.
        recyclerView.post(() -> recyclerView.scrollToPosition(GalleryConstants.scrollToLast ? adapter.getItemCount() - 1 : 0));
        // Runs after the scroll, so the list becomes visible already at its target position, and
        // the empty view is bound only once loading is done.
        recyclerView.post(() -> {
            loadingView.cancelAnimation();
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setEmptyView(emptyView);
        });
    }

    @Override
    public int getPositionOf(ImageEntity media) {
        // Returns the adapter's index, which is negative when the image is absent.
        int position = adapter.indexOfImage(media);
        // Scroll the recycler view so that the target item is visible
        if (position >= 0) recyclerView.scrollToPosition(position);
        return position;
    }

}
