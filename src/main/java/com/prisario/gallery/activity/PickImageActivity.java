/*
 * Shows the images of one group as a grid from which the user can pick one. start opens it with
 * request code 5 and the group as the "group_entity" extra. onViewReady builds the toolbar,
 * refresh layout and grid, then reloads. The group's images are queried in getTaskArg and applied
 * in onTaskResult. Event-bus subscribers keep the grid in step with column-count, album and action
 * changes, sharing the firstLoad flag with onTaskResult.
 */
package com.prisario.gallery.activity;

import app.core.GalleryConstants;
import app.core.ViewUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import event.Subscribe;
import event.ActionEvent;
import event.AlbumChangeEvent;
import event.ColumnsChangeEvent;
import app.filepaths.GridSettings;
import res.Ids;
import res.Layouts;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.SectionItemDecoration;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import database.MediaDatabase;

import gallery.adapter.CoverImageAdapter;

import java.util.List;

public class PickImageActivity extends BaseActivity {
    private AutoRefreshLayout refreshLayout;
    private GalleryRecyclerView recyclerView;
    private GroupEntity groupEntity;
    private CoverImageAdapter adapter;
    private View emptyView;
    private GridLayoutManager layoutManager;
    private boolean firstLoad = true;

    /**
     * The request code 5 here is the one PickPhotoActivity.onActivityResult checks before passing
     * the picked result back to its own caller.
     */
    public static void start(BaseActivity activity, GroupEntity groupEntity) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra("group_entity", groupEntity);
        activity.startActivityForResult(intent, 5);
    }

    @Override
    protected int getLayoutId() {
        return Layouts.layoutPickImage;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        // The group comes back from the extra written by start. The toolbar title below and the
        // query in getTaskArg both read it.
        groupEntity = getIntent().getParcelableExtra("group_entity");

        CustomToolbarLayout toolbarLayout = (CustomToolbarLayout) findViewById(Ids.toolbar);
        toolbarLayout.setup(this, groupEntity.getBucketName());

        refreshLayout = (AutoRefreshLayout) rootView.findViewById(Ids.refreshLayout);
        recyclerView = (GalleryRecyclerView) findViewById(Ids.recyclerView);
        refreshLayout.setRecyclerView(recyclerView);

        recyclerView.addItemDecoration(new GridItemDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = findViewById(Ids.emptyView);
        ViewUtil.bindGroupHeader(emptyView, new GroupEntity());
        layoutManager = new GridLayoutManager(this, GridSettings.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        // Creates the adapter only if this instance has none yet, so the grid keeps one adapter
        // even if onViewReady runs again.
        if (adapter == null) {
            adapter = new CoverImageAdapter(this);
            recyclerView.setAdapter(adapter);
        }
        recyclerView.addItemDecoration(new SectionItemDecoration(this, adapter, adapter));
        reloadData();
    }

    @Override
    protected Object getTaskArg(Object obj) {
        // Queries the images that belong to the group read from the intent in onViewReady.
        return MediaDatabase.getInstance().queryGroupMediaImages(groupEntity);
    }

    @Override
    protected void onTaskResult(Object s, Object obj) {
        final List entities = (List) obj;
        // An empty list ends the screen, but only for the two album ids tested here; any other
        // group keeps the screen open and shows the empty view.
        if (entities.isEmpty() && (groupEntity.getAlbumId() == 0 || groupEntity.getAlbumId() == 6)) {
            finish();
            return;
        }
        adapter.setItems(entities);
        if (firstLoad) {
            // Jump to the start or end of the list only once after the first load
            recyclerView.post(() -> {
                // With latestAtBottom the last item is shown, so 40 items scroll to index 39;
                // otherwise the grid scrolls to the top.
                recyclerView.scrollToPosition(GalleryConstants.latestAtBottom ? adapter.getItemCount() - 1 : 0);
                firstLoad = false;
                // The empty view is attached only after the posted scroll has run, once the new
                // items are in the adapter.
                recyclerView.setEmptyView(emptyView);
            });
        } else {
            recyclerView.setEmptyView(emptyView);
        }
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        if (layoutManager != null) {
            // Has no effect before onViewReady has created the layout manager.
            layoutManager.setSpanCount(GridSettings.getInstance().getColumnCount());
        }
    }

    @Subscribe
    public void onDataChange(AlbumChangeEvent event) {
        // Setting firstLoad again makes the next result repeat the one-time scroll jump.
        firstLoad = true;
        reloadData();
    }

    @Subscribe
    public void onDataChange(ActionEvent event) {
        // Reloads without resetting firstLoad, so the current scroll position is not forced to the
        // start or end.
        reloadData();
    }
}
