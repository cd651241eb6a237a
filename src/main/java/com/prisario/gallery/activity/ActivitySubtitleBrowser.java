/*
 * Lets the user browse folders for a subtitle file to attach to the video passed in the launching
 * Intent. interceptCreate reads that video and returns early without it; onViewReady then builds a
 * FolderBrowser filtered for the video and a list adapter over its files. Entering a folder saves
 * the list's scroll position keyed by depth, and going back restores it. Picking a file stores its
 * path on the video, writes it to a database on a background thread, then sets RESULT_OK, posts
 * refresh events and finishes.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import event.ActionEvent;
import event.EventBus;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.entity.FolderFile;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import database.MediaDatabase;

import event.RefreshEvent;

import util.BackgroundExecutor;

import favorite.FavoriteManager;

import media.MediaIndexer;

import java.util.List;

import app.resources.DrawableIds;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import app.scan.FolderBrowser;
import app.scan.MediaFileFilter;

import scroll.ScrollPosition;

import util.LogUtils;
import util.SystemBarUtils;

public class ActivitySubtitleBrowser extends BaseActivity {
    /**
     * Entering a folder at depth d stores the scroll position under d - 1, and going back to depth
     * d - 1 restores that entry and removes it.
     */
    private final SparseArray scrollPositions = new SparseArray();
    private GalleryRecyclerView recyclerView;
    private ImageEntity video;
    private TextView titleText;
    private TextView pathText;
    private FolderBrowser folderManager;
    private LinearLayoutManager layoutManager;
    private SubtitleAdapter listAdapter;


    /**
     * The entity goes under "KEY_VIDEO", the key interceptCreate reads back.
     */
    public static void start(BaseActivity baseActivity, ImageEntity entity, int requestCode) {
        Intent intent = new Intent(baseActivity, ActivitySubtitleBrowser.class);
        intent.putExtra("KEY_VIDEO", entity);
        baseActivity.startActivityForResult(intent,requestCode);
    }

    /**
     * Redraws the header and list for the browser's current folder; depth 0 shows the
     * all-subtitles title with the path hidden.
     */
    private void onDataChanged() {
        FolderFile folderFile = folderManager.getCurrentFolder();
        if (folderFile.getDepth() == 0) {
            titleText.setText(StringIds.media_all_subtitles);
            pathText.setVisibility(View.GONE);
        } else {
            titleText.setText(folderFile.getName());
            pathText.setText(folderFile.getPath());
            pathText.setVisibility(View.VISIBLE);
        }
        listAdapter.setData(folderManager.getFiles());
    }

    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        findViewById(ViewIds.backButtonId).setOnClickListener(v -> onBackPressed());

        titleText = findViewById(ViewIds.titleTextId);
        pathText = findViewById(ViewIds.pathTextId);

        // Relies on video having been set in interceptCreate.
        folderManager = new FolderBrowser(getApplicationContext(), new MediaFileFilter(video));

        recyclerView = findViewById(ViewIds.recyclerViewId);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        listAdapter = new SubtitleAdapter(getLayoutInflater());
        recyclerView.setAdapter(listAdapter);
        recyclerView.setEmptyView(findViewById(ViewIds.emptyViewId));

        // Fills the header and list once for the starting folder.
        onDataChanged();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.layout_subtitle_browser;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            video = getIntent().getParcelableExtra("KEY_VIDEO");
        }
        if (video == null) {
            return true;
        }
        SystemBarUtils.makeTranslucent(this);
        SystemBarUtils.setStatusBarLight(this, false);
        setNavigationBar(Color.BLACK, false);
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    protected boolean shouldApplyTheme() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // goToParent returning false means there is no parent to move to, so the activity closes
        // normally.
        if (folderManager.goToParent(folderManager.getCurrentFolder())) {
            onDataChanged();
            int displayDepth = folderManager.getCurrentFolder().getDepth();
            if (LogUtils.DEBUG) {
                Log.e("ActivityBrowser", "back depth : " + displayDepth);
            }
            // Example: entering a depth-2 folder stored the position under 1; returning to depth 1
            // finds it and deletes it, so a later visit starts from the top.
            ScrollPosition scrollPosition = (ScrollPosition) scrollPositions.get(displayDepth, null);
            scrollPositions.delete(displayDepth);
            if (scrollPosition != null) {
                layoutManager.scrollToPositionWithOffset(scrollPosition.position, scrollPosition.offset);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * One list row; clicking a directory enters it, clicking anything else chooses it as the
     * subtitle.
     */
    private class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FolderFile folder;
        ImageView thumbnail;
        TextView nameText;

        FolderViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ViewIds.thumbnailId);
            nameText = itemView.findViewById(ViewIds.nameId);
            itemView.setOnClickListener(this);
        }

        private ActivitySubtitleBrowser getBrowser() {
            return ActivitySubtitleBrowser.this;
        }

        @Override
        public void onClick(View view) {
            if (folder.isDirectory()) {
                if (folderManager.enterFolder(folder, true)) {
                    ScrollPosition scrollPosition = new ScrollPosition();
                    // Captured before onDataChanged replaces the list; the offset is the first
                    // child's top, or 0 when no child is laid out.
                    scrollPosition.position = layoutManager.findFirstVisibleItemPosition();
                    View firstView = recyclerView.getChildAt(0);
                    scrollPosition.offset = firstView != null ? firstView.getTop() : 0;
                    scrollPositions.put(folder.getDepth() - 1, scrollPosition);
                    onDataChanged();
                }
                return;
            }

            // Picking a file makes it the video's subtitle and resets index and offset to 0.
            video.setSubtitlePath(folder.getPath());
            video.setSubtitleIndex(0);
            video.setSubtitleOffset(0);

            // The database write runs off the main thread, to FavoriteManager for private videos and
            // to MediaDatabase otherwise. The result, index update, events and finish then happen
            // on the UI thread, after the write.
            BackgroundExecutor.getInstance().execute(() -> {
                if (video.isPrivacy()) {
                    FavoriteManager.getInstance().updateSubtitle(video);
                } else {
                    MediaDatabase.getInstance().updateSubtitle(video);
                }
                getBrowser().runOnUiThread(() -> {
                    getBrowser().setResult(RESULT_OK);
                    MediaIndexer.getInstance().onSubtitleChanged(video);
                    EventBus.getInstance().post(new RefreshEvent());
                    EventBus.getInstance().post(ActionEvent.create(0));
                    getBrowser().finish();
                });
            });
        }

        public void bind(FolderFile folderFile) {
            this.folder = folderFile;
            // Depth-1 entries get the vault or all icon depending on their selected flag; deeper
            // directories get a folder icon and everything else a file icon.
            if (folderFile.getDepth() == 1) {
                if (folderFile.isSelected()) {
                    thumbnail.setImageResource(DrawableIds.gallery_vector_folder_vault);
                } else {
                    thumbnail.setImageResource(DrawableIds.gallery_vector_folder_all);
                }
            } else if (folderFile.isDirectory()) {
                thumbnail.setImageResource(DrawableIds.gallery_vector_folder);
            } else {
                thumbnail.setImageResource(DrawableIds.gallery_vector_file);
            }
            nameText.setText(folderFile.getName());
        }
    }

    /**
     * Holds the browser's file list as given; until setData is called the list is null and the
     * count is 0.
     */
    private class SubtitleAdapter extends RecyclerView.Adapter {
        private List items;
        private final LayoutInflater inflater;

        SubtitleAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new FolderViewHolder(inflater.inflate(LayoutIds.layout_subtitle_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((FolderViewHolder) viewHolder).bind((FolderFile) items.get(position));
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        public void setData(List files) {
            this.items = files;
            notifyDataSetChanged();
        }
    }
}
