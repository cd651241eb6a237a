/*
 * Lists albums from AlbumUtils.loadAlbums in a padded grid whose span count is GridSettings'
 * display mode. The page subscribes to EventBus before super.show and unsubscribes before
 * super.hide, and it reloads on action and album-change events. Each result replaces the adapter's
 * items and stops the refresh indicator.
 */
package app.gallery.group;

import event.Subscribe;
import gallery.adapter.GroupAdapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import util.DensityUtils;

import event.ActionEvent;
import event.AlbumChangeEvent;
import event.EventBus;

import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;

import java.util.List;

import resources.R;

public class ThumbnailPage extends BasePage {
    private GalleryRecyclerView recyclerView;
    private GroupAdapter adapter;
    private AutoRefreshLayout refreshLayout;

    public ThumbnailPage(BaseActivity activity) {
        super(activity);
        setupViews();
        setupRecycler();
    }

    private void setupRecycler() {
        recyclerView.setHasFixedSize(false);
        int mid = DensityUtils.dp2px(activity, 2.0F);
        // The padding is 2dp converted to pixels on every side.
        recyclerView.setPadding(mid, mid, mid, mid);
        recyclerView.addItemDecoration(new GridItemDecoration(4));
        recyclerView.setLayoutManager(new GridLayoutManager(activity, GridSettings.getInstance().getDisplayMode()));
        adapter = new GroupAdapter(activity);
        // Stable ids must be set before setAdapter, since RecyclerView rejects that change once
        // the adapter has registered observers.
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
    }

    private void setupViews() {
        rootView = activity.getLayoutInflater().inflate(R.layout.page_album, null);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view_1);
        refreshLayout.setRecyclerView(recyclerView);
        View emptyView = rootView.findViewById(R.id.empty_view_2);
        // The empty view is attached here at setup, not after the first load as on the other
        // pages.
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    public void show(ViewGroup viewGroup) {
        // Registering before super.show means events are delivered during show itself.
        EventBus.getInstance().register(this);
        super.show(viewGroup);
    }

    @Override
    public void hide() {
        EventBus.getInstance().unregister(this);
        super.hide();
    }

    @Subscribe
    public void onDataChange(ActionEvent event) {
        refresh();
    }

    @Subscribe
    public void onDataChange(AlbumChangeEvent event) {
        refresh();
    }

    @Override
    protected Object defaultData() {
        return AlbumUtils.loadAlbums(activity);
    }

    @Override
    protected void onDataLoaded(Object object) {
        // The argument is cast to List, as returned by defaultData.
        adapter.setItems((List) object);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
