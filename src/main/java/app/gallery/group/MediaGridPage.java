/*
 * Shows date-grouped photos from MediaDatabase in a grid of cover images whose column count
 * follows GridSettings. The page listens to EventBus only between show and hide. Album, album-data
 * and slide-mode events set firstLoad before reloading, so the next result scrolls to the newest
 * end. Action events reload without scrolling.
 */
package app.gallery.group;

import event.Subscribe;
import gallery.adapter.CoverImageAdapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SectionItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import app.core.GalleryConstants;

import database.MediaDatabase;

import event.ActionEvent;
import event.AlbumChangeEvent;
import event.AlbumDataChangeEvent;
import event.ColumnsChangeEvent;
import event.EventBus;
import event.SlideModeChangeEvent;

import app.filepaths.GridSettings;

import java.util.List;

import resources.R;

public class MediaGridPage extends BasePage {
    private AutoRefreshLayout refreshLayout;
    private GalleryRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private CoverImageAdapter adapter;
    private View emptyView;
    /**
     * True until the first result has scrolled. Album changes and slide-mode changes set it again.
     */
    private boolean firstLoad = true;
    public MediaGridPage(BaseActivity baseActivity) {
        super(baseActivity);
        setupViews();
        setupAdapter();
    }
    private void setupViews() {
        rootView = activity.getLayoutInflater().inflate(R.layout.page_album, null);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view_1);
        refreshLayout.setRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new GridItemDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(R.id.empty_view_2);
    }

    private void setupAdapter() {
        // Here the span count is the plain column count, with no header factor.
        layoutManager = new GridLayoutManager(activity, GridSettings.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new CoverImageAdapter(activity);
            recyclerView.setAdapter(adapter);
        }
        recyclerView.addItemDecoration(new SectionItemDecoration(activity, adapter, adapter));
    }

    @Override
    public void show(ViewGroup viewGroup) {
        super.show(viewGroup);
        EventBus.getInstance().register(this);
    }

    @Override
    public void hide() {
        EventBus.getInstance().unregister(this);
        super.hide();
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        if (layoutManager != null) {
            // Only the span count changes; no reload is started.
            layoutManager.setSpanCount(GridSettings.getInstance().getColumnCount());
        }
    }

    @Subscribe
    public void onDataChange(ActionEvent event) {

        // firstLoad is left as it is, so a reload after an action keeps the current scroll
        // position.
        refresh();
    }

    @Subscribe
    public void onDataChange(AlbumChangeEvent event) {
        firstLoad = true;
        refresh();
    }

    @Subscribe
    public void onDataChange(AlbumDataChangeEvent event) {
        firstLoad = true;
        refresh();
    }

    @Subscribe
    public void onSlideModeChange(SlideModeChangeEvent event) {
        firstLoad = true;
        refresh();
    }

    @Override
    protected Object defaultData() {
        return MediaDatabase.getInstance().queryPhotosWithDateGroups();
    }

    @Override
    protected void onDataLoaded(Object object) {
        // The argument is cast to List, which defaultData supplies from queryPhotosWithDateGroups.
        adapter.setItems((List) object);
        if (firstLoad) {
            // Posting delays the scroll until the recycler view has processed the new items.
            // Example: 50 items in ascending order scroll to position 49, otherwise to 0.
            recyclerView.post(() -> {
                recyclerView.scrollToPosition(GalleryConstants.ascending ? (adapter.getItemCount() - 1) : 0);
                firstLoad = false;
                // In the first-load case the empty view is attached only after that scroll.
                recyclerView.setEmptyView(emptyView);
            });
        } else {
            recyclerView.setEmptyView(emptyView);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
