/*
 * Lists albums with a per-row toggle that marks each album hidden or shown, saving each change to
 * MediaDatabase on a background executor. onViewReady shows the loading animation, sets up a
 * vertical list and calls reloadData. getTaskArg loads the albums with
 * AlbumUtils.loadAlbumsForSelect, and onTaskResult refills the shared albums list, refreshes the
 * adapter and hides the loading view. A toggle click flips the bound group's hide flag and sets
 * hideChanged, so onPause posts an ActionEvent. An AlbumChangeEvent starts a fresh load.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import app.core.GalleryConstants;
import app.core.StringUtils;
import app.core.ViewUtil;
import app.filepaths.AlbumUtils;
import app.image.ImageLoader;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import util.BackgroundExecutor;

import database.MediaDatabase;

import util.DensityUtils;
import app.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import event.ActionEvent;
import event.AlbumChangeEvent;
import event.EventBus;

import event.Subscribe;

import app.theme.ThemeManager;

import gallery.adapter.HeaderRecyclerAdapter;

public class ExcludeAlbumActivity extends BaseActivity {

    private GalleryRecyclerView recyclerView;

    private LottieAnimationView loadingView;

    private View emptyView;

    private ExcludedAlbumAdapter adapter;

    /**
     * The adapter reads this list directly; onTaskResult clears and refills it rather than
     * replacing it, so the adapter keeps the same reference.
     */
    private final List<GroupEntity> albums = new ArrayList<>();

    /**
     * Set by any toggle click and never reset here, so after the first change every later pause
     * posts the event.
     */
    private boolean hideChanged = false;

    class AlbumViewHolder extends HeaderRecyclerAdapter.HeaderViewHolder implements View.OnClickListener {

        ImageView cover;

        ImageView privateIcon;

        TextView nameText;

        TextView countText;

        ColorImageView hideToggle;

        /**
         * The group bound to this row, kept so onClick knows which entity to change.
         */
        GroupEntity group;

        AlbumViewHolder(View view) {
            super(view);
            cover = view.findViewById(ViewIds.item_cover);
            privateIcon = view.findViewById(ViewIds.item_sd_icon);
            nameText = view.findViewById(ViewIds.item_name);
            countText = view.findViewById(ViewIds.item_count);
            hideToggle = view.findViewById(ViewIds.item_hide_toggle);
            hideToggle.setOnClickListener(this);
        }

        public void bind(GroupEntity group) {
            ImageLoader.loadGroupCover(ExcludeAlbumActivity.this,
                    group, cover);
            // The lock icon needs all three: external storage support, an album that is not built
            // in, and a private path.
            boolean showLock = GalleryConstants.externalStorageSupported && !AlbumUtils.isBuiltInAlbum(group)
                    && FileUtils.isPrivatePath(group.getPath());
            privateIcon.setVisibility(showLock ? View.VISIBLE : View.GONE);
            int imageCount = group.getImageCount();
            int videoCount = group.getVideoCount();
            // Zero counts leave their part empty. Example: 3 images and 1 video give the image_num
            // text for 3, then ", ", then the only_one_video text. With both counts zero the count
            // text is empty.
            String image = "";
            if (imageCount > 1) {
                image = ExcludeAlbumActivity.this
                        .getString(StringIds.image_num, StringUtils.formatCount(imageCount));
            } else if (imageCount == 1) {
                image = ExcludeAlbumActivity.this
                        .getString(StringIds.only_one_image, StringUtils.formatCount(imageCount));
            }
            String video = "";
            if (videoCount > 1) {
                video = ExcludeAlbumActivity.this
                        .getString(StringIds.video_num, StringUtils.formatCount(videoCount));
            } else if (videoCount == 1) {
                video = ExcludeAlbumActivity.this
                        .getString(StringIds.only_one_video, StringUtils.formatCount(videoCount));
            }
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(image)) {
                sb.append(image);
            }
            if (!TextUtils.isEmpty(video)) {
                if (sb.length() > 0) {
                    sb.append(", ");
                    sb.append(video);
                } else {
                    sb.append(video);
                }
            }
            countText.setText(sb.toString());
            nameText.setText(group.getBucketName());
            // Must be stored before updateHideState, which reads this.group.
            this.group = group;
            updateHideState();
        }

        @Override
        public void onClick(View view) {
            // The new state is the inverse of the toggle's current selection, so each click flips
            // it.
            boolean newHide = !view.isSelected();
            hideToggle.setSelected(newHide);
            hideToggle.setColorSelected(newHide);
            // This is the same object held in albums, so a later full rebind shows the new state
            // too.
            group.setHide(newHide);
            hideChanged = true;
            // Captured so the background write uses the group clicked, even if the holder is
            // rebound to another album first.
            final GroupEntity clicked = group;
            BackgroundExecutor.getInstance().execute(() ->
                    MediaDatabase.getInstance()
                            .updateBucketHidden(clicked));
        }

        void updateHideState() {
            hideToggle.setSelected(group.isHide());
            hideToggle.setColorSelected(hideToggle.isSelected());
        }
    }

    class ExcludedAlbumAdapter extends HeaderRecyclerAdapter {
        @Override
        protected int getContentCount() {
            return albums.size();
        }

        @Override
        public void bindContentViewHolder(HeaderViewHolder holder, int position, List payloads) {
            AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
            // A non-empty payload only refreshes the toggle and skips reloading the cover and
            // texts.
            if (payloads != null && !payloads.isEmpty()) {
                albumHolder.updateHideState();
            } else {
                albumHolder.bind(albums.get(position));
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            releaseCover((HeaderViewHolder) holder);
        }

        @Override
        public HeaderViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            return new AlbumViewHolder(getLayoutInflater()
                    .inflate(LayoutIds.item_exclude_album, parent, false));
        }

        public void releaseCover(HeaderViewHolder holder) {
            // Header holders have no cover, so only album rows are cleared.
            if (holder instanceof AlbumViewHolder) {
                AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
                ImageLoader.clearImage(ExcludeAlbumActivity.this,
                        albumHolder.cover);
            }
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ExcludeAlbumActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_exclude_album;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        ((CustomToolbarLayout) findViewById(ViewIds.toolbar_layout))
                .setup(this, StringIds.exclude_dir);
        loadingView = rootView.findViewById(ViewIds.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        recyclerView = findViewById(ViewIds.recycler_view);
        recyclerView.setFastScrollEnabled(false);
        emptyView = findViewById(ViewIds.empty_view);
        // The empty view gets its header content from a new, blank GroupEntity.
        GroupEntity empty = new GroupEntity();
        ViewUtil.bindGroupHeader(emptyView, empty);
        recyclerView.setHasFixedSize(false);
        // 2 dp of padding on every side, e.g. 6 px at a density of 3.0.
        int pd = DensityUtils.dp2px(this, 2.0F);
        recyclerView.setPadding(pd, pd, pd, pd);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);
        adapter = new ExcludedAlbumAdapter();
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
        // The loading view stays visible until onTaskResult hides it.
        reloadData();
        onSkinChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    protected Object getTaskArg(Object param) {
        return AlbumUtils.loadAlbumsForSelect(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onTaskResult(Object param, Object result) {
        // Clear and then add keeps the list instance the adapter reads.
        List<GroupEntity> list = (List<GroupEntity>) result;
        albums.clear();
        albums.addAll(list);
        adapter.notifyDataSetChanged();
        // The empty view is attached only once data has arrived, so it does not show during the
        // first load.
        recyclerView.setEmptyView(emptyView);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe
    public void onDataChange(AlbumChangeEvent event) {
        // Reloads without showing the loading view again.
        reloadData();
    }

    @Override
    protected void onPause() {
        if (hideChanged) {
            // Posted only when at least one toggle was clicked, and before super.onPause runs.
            EventBus.getInstance().post(ActionEvent.create(0));
        }
        super.onPause();
    }
}
