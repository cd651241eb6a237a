/*
 * Lets the user pick one image of an album as that album's cover. start passes the GroupEntity in
 * the intent. onViewReady builds a grid around CoverImageAdapter and calls reloadData; getTaskArg
 * queries the album's media and onTaskResult hands the list to the adapter. setCover writes the
 * album-and-cover pair off the UI thread, then posts RefreshEvent2 and closes the screen.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.core.GalleryConstants;
import app.filepaths.GridSettings;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.ids.LayoutIds;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.SectionItemDecoration;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;

import database.MediaDatabase;

import gallery.adapter.CoverImageAdapter;

import event.RefreshEvent2;
import event.EventBus;

import util.BackgroundExecutor;

import java.util.List;

public class SetCoverActivity extends BaseActivity {
    private GalleryRecyclerView recyclerView;
    private CoverImageAdapter coverAdapter;
    private GroupEntity groupEntity;

    public static void start(BaseActivity baseActivity, GroupEntity groupEntity) {
        Intent intent = new Intent(baseActivity, SetCoverActivity.class);
        intent.putExtra("group_entity", groupEntity);
        baseActivity.startActivity(intent);
    }

    /**
     * The database write runs on BackgroundExecutor. Only the event post and finish are moved back
     * to the UI thread. image must be non-null because its path is read.
     */
    public void setCover(ImageEntity image) {
        BackgroundExecutor.getInstance().execute(() -> {
            MediaDatabase.getInstance().insertAlbumWithCover(groupEntity, image.getPath());
            runOnUiThread(() -> {
                EventBus.getInstance().post(new RefreshEvent2());
                finish();
            });
        });
    }

    @Override
    protected void onViewReady(View contentView, Bundle savedInstanceState) {
        // The album must arrive in the intent, because getTaskArg queries with it.
        groupEntity = getIntent().getParcelableExtra("group_entity");
        CustomToolbarLayout toolbarLayout = findViewById(ResourceIds2.toolbarLayout);
        toolbarLayout.setup(this, ResourceIds3.setCover);

        recyclerView = findViewById(ResourceIds2.recyclerView);
        // The column count follows the shared GridSettings value, so this grid matches the user's
        // grid preference.
        GridLayoutManager layoutManager = new GridLayoutManager(this, GridSettings.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        coverAdapter = new CoverImageAdapter(this);
        recyclerView.setAdapter(coverAdapter);
        recyclerView.addItemDecoration(new GridItemDecoration(2));
        recyclerView.addItemDecoration(new SectionItemDecoration(this, coverAdapter, coverAdapter));
        // Loading starts only after the adapter is attached, because onTaskResult fills
        // coverAdapter.
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activitySetCover;
    }

    @Override
    protected Object getTaskArg(Object obj) {
        return MediaDatabase.getInstance().queryAlbumMedia(groupEntity);
    }

    @Override
    protected void onTaskResult(Object obj, Object data) {
        // The unchecked cast relies on queryAlbumMedia returning a List of ImageEntity.
        List<ImageEntity> list = (List<ImageEntity>) data;
        coverAdapter.setItems(list);
        // Posting defers the scroll until the new items have been laid out. With scrollToEnd and
        // 40 items the target is index 39; otherwise it is 0.
        recyclerView.post(() -> recyclerView.scrollToPosition(GalleryConstants.scrollToEnd ? coverAdapter.getItemCount() - 1 : 0));
    }
}
