/*
 * Shows one downloadable resource group, either backgrounds or stickers, passed in by the caller:
 * a title, an item count, a cover image sized from its own width, a grid of item previews and a
 * download button. initViews reads the extras written by start, then calls bindData, which sets
 * the group's local folder, builds the grid and asks AppUpdater for the group's state to set the
 * button. A button click either starts downloadUpdateList or returns the group name to the caller.
 * Each grid cell shows its local file when AppUpdater reports code 3 for it, and the server URL
 * otherwise.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import app.config.AppUpdater;
import app.config.ServerConfig;
import helper.GroupNameResolver;
import helper.ImageLoader;
import decoration.GridSpaceDecoration;
import util.DensityUtils;
import app.util.ConnectionChecker;
import util.ScreenUtils;
import util.ToastUtils;

import downloader.DownloadListener;
import lib.module.editor.R;

import java.util.ArrayList;
import java.util.List;

public class MoreDetailsActivity extends BaseActivity {
    private TextView titleView;
    private TextView countView;
    private ImageView coverImage;

    private RecyclerView recyclerView;

    private ButtonProgressView progressButton;

    private GroupAdapter adapter;
    private int resourceType;
    private ResourceBean.GroupBean groupBean;

    /**
     * Parsed once in bindData from the group's size text and passed to downloadUpdateList as the
     * expected total.
     */
    private long totalSize;
    /**
     * Folder under ServerConfig.rootDir that holds this group's files; each item is saved as
     * groupPath + "/" + AppUpdater.hashUrl(url).
     */
    private String groupPath;

    private void bindData() {

        // resourceType 0 means backgrounds and any other value means stickers. groupPath must be
        // set here, before startBatchDownload, startDownload or any bindImage call reads it.
        if (resourceType == 0) {
            countView.setText(String.format(getString(R.string.textView_resource_background_number), groupBean.getDataList().size()));
            groupPath = ServerConfig.rootDir + "/Background/" + groupBean.getGroup_name();
        } else {
            countView.setText(String.format(getString(R.string.textView_resource_sticker_number), groupBean.getDataList().size()));
            groupPath = ServerConfig.rootDir + "/Sticker/" + groupBean.getGroup_name();
        }

        titleView.setText(GroupNameResolver.resolve(this, groupBean.getGroup_name()));

        // getTotalSize() must hold a decimal number, with surrounding spaces allowed; anything
        // else makes parseLong throw, and bindData stops before the grid is built.
        totalSize = Long.parseLong(groupBean.getTotalSize().trim());

        boolean hasDetailCover = groupBean.getPreview_d_bg_url() != null;
        // The detail cover is used when present, and the preview cover is the fallback.
        String coverPath = hasDetailCover ? groupBean.getPreview_d_bg_url() : groupBean.getPreview_bg_url();
        // Deferred with post so it runs after layout, when getWidth() returns the real width
        // instead of 0.
        coverImage.post(new Runnable() {
            @Override
            public void run() {
                int width = coverImage.getWidth();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) coverImage.getLayoutParams();
                int height;
                // A 1080 px wide detail cover gets a height of 1080 / 1.33 = 812 px; the fallback
                // cover gets 1080 / 2.4 = 450 px.
                if (hasDetailCover) {
                    height = (int) (width / 1.33f);
                } else {
                    height = (int) (width / 2.4f);
                }
                layoutParams.width = width;
                layoutParams.height = height;
                coverImage.setLayoutParams(layoutParams);
                ImageLoader.loadRounded(MoreDetailsActivity.this, ServerConfig.serverUrl + coverPath, coverImage, 8);
            }
        });

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new GridSpaceDecoration(DensityUtils.dp2px(this, 8), true, true));
        // Four columns in landscape and three in portrait, fixed when the grid is created.
        int columnCount = ScreenUtils.isLandscape(this) ? 4 : 3;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columnCount);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new GroupAdapter(groupBean.getDataList());
        recyclerView.setAdapter(adapter);

        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 0 starts a download when online, and state 2 hands the group back; any
                // other state ignores the click.
                if (progressButton.getState() == 0) {
                    if (ConnectionChecker.isOffline()) {
                        ToastUtils.show(MoreDetailsActivity.this, R.string.no_network, 500);
                    } else {
                        startDownload();
                    }
                } else if (progressButton.getState() == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("key_use_group", groupBean.getGroup_name());
                    // The caller reads the group name from "key_use_group".
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        // This list must be built exactly as in startDownload, with the serverUrl prefix, so the
        // state lookup and the download refer to the same files.
        List<String> strings = new ArrayList<>();
        for (ResourceBean.GroupBean.DataListBean dataListBean : groupBean.getDataList()) {
            strings.add(ServerConfig.serverUrl + dataListBean.getUrl());
        }
        // The result sets the first button state: 0 leaves it idle, 1 shows zero progress, 2
        // starts the download at once, and 3 marks it done so a click returns the group. Any other
        // value leaves the button untouched.
        int groupState = AppUpdater.startBatchDownload(groupBean.getGroup_name(), groupPath, strings);
        switch (groupState) {
            case 0:
                progressButton.setState(0);
                break;
            case 1:
                progressButton.setProgress(0.0f);
                break;
            case 2:
                startDownload();
                break;
            case 3:
                progressButton.setState(2);
                break;
        }
    }

    /**
     * The caller receives requestCode in its activity result; "key_use_group" is present only when
     * the user tapped the finished button.
     */
    public static void start(Activity activity, int resourceType, ResourceBean.GroupBean groupBean, int requestCode) {
        Intent intent = new Intent(activity, MoreDetailsActivity.class);
        intent.putExtra("key_resource_type", resourceType);
        intent.putExtra("key_group_bean", groupBean);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the URL list the same way as bindData, then hands it to AppUpdater with the group's
     * expected total size and folder.
     */
    private void startDownload() {
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < groupBean.getDataList().size(); i++) {
            strings.add(ServerConfig.serverUrl + groupBean.getDataList().get(i).getUrl());
        }
        AppUpdater.downloadUpdateList(groupBean.getGroup_name(), strings, totalSize, groupPath, new DownloadListener() {
            @Override
            public void onStart(String fileName) {

            }

            @Override
            public void onProgress(String fileName, long currentSize, long totalSize) {
                // Here totalSize is the callback's parameter, which hides the field. The float
                // cast avoids integer division: 512 of 2048 gives 25.0 instead of 0.
                progressButton.setProgress((float) currentSize / totalSize * 100f);
            }

            @Override
            public void onEnd(String fileName, int stateCode) {
                // Code 2 resets the button and shows the update dialog, and code 1 reports a
                // failure and resets it; any other code leaves the button as the progress calls
                // set it.
                if (stateCode == 2) {
                    progressButton.setState(0);
                    AppUpdater.showUpdateDialog(MoreDetailsActivity.this);
                } else if (stateCode == 1) {
                    ToastUtils.show(MoreDetailsActivity.this, R.string.download_failed, 500);
                    progressButton.setState(0);
                }
            }
        });
        // Shows zero progress right after the download is registered, before the first onProgress
        // arrives.
        progressButton.setProgress(0);
    }


    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK with an empty intent, so the caller must check for
        // "key_use_group" rather than trust the result code.
        setResult(RESULT_OK, new Intent());
        finish();
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_details;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = findViewById(R.id.group_name);
        countView = findViewById(R.id.group_count);
        coverImage = findViewById(R.id.cover_image);
        recyclerView = findViewById(R.id.recycler_view);
        progressButton = findViewById(R.id.download_button);

        // A missing extra defaults to 0, which this screen treats as backgrounds.
        resourceType = getIntent().getIntExtra("key_resource_type", 0);
        // bindData dereferences groupBean without a check, so start must have put the group into
        // the intent.
        groupBean = getIntent().getParcelableExtra("key_group_bean");

        toolbar.setTitle(resourceType == 0 ? R.string.title_background : R.string.title_sticker);

        // Runs last, because bindData needs every view above and both extras.
        bindData();
    }

    /**
     * Inner class, so it reads the activity's resourceType, groupBean, groupPath and adapter
     * directly.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private String localPath;
        private String filePath;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Backgrounds fill the cell, while stickers get 20 dp of padding on every side; groups
            // with light set to 1 also get a light backdrop.
            if (resourceType == 0) {
                ((ImageView) itemView).setPadding(0, 0, 0, 0);
            } else {
                int padding = DensityUtils.dp2px(MoreDetailsActivity.this, 20);
                ((ImageView) itemView).setPadding(padding, padding, padding, padding);
            }
            ((ImageView) itemView).setBackground(groupBean.getLight() == 1 ? androidx.core.content.ContextCompat.getDrawable(MoreDetailsActivity.this, R.drawable.item_light_background) : null);
        }

        public void bindImage(String url, int position) {
            // Assigns filePath and asks for its status in one step; only code 3 makes the cell
            // load the local file.
            int code = AppUpdater.startDownload(url, (filePath = groupPath + "/" + AppUpdater.hashUrl(url)));
            localPath = code == 3 ? filePath : url;
            itemView.setTag(R.id.tag_position, position);
            // A ratio of 0 loads the image at the cell's layout size; any other ratio sets the
            // height first.
            if (groupBean.getPreviewRatio() == 0) {
                ImageLoader.loadRounded(MoreDetailsActivity.this, localPath, (ImageView) itemView, 8);
            } else {
                // itemWidth stays 0 until a cell has been laid out, so the first cells measure
                // themselves after layout and store the width for all later cells.
                if (adapter.itemWidth == 0) {
                    itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.itemWidth = itemView.getWidth();
                            loadWithRatio();
                        }
                    });
                } else {
                    loadWithRatio();
                }
            }
        }

        /**
         * Sizes the cell to the shared width / the group's preview ratio and loads the picture.
         */
        private void loadWithRatio() {
            // With itemWidth 300 and a ratio of 0.75, the cell becomes 300 / 0.75 = 400 px tall.
            itemView.getLayoutParams().height = (int) (adapter.itemWidth / groupBean.getPreviewRatio());
            itemView.requestLayout();
            ImageLoader.loadRounded(MoreDetailsActivity.this, localPath, (ImageView) itemView, 8);
        }
    }

    /**
     * Holds the group's items and the cell width that all holders share; columns are equal, so one
     * measurement fits every cell.
     */
    private class GroupAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private List<ResourceBean.GroupBean.DataListBean> dataList;
        private LayoutInflater inflater;
        private int itemWidth;


        GroupAdapter(List<ResourceBean.GroupBean.DataListBean> dataList) {
            this.dataList = dataList;
            this.inflater = getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty grid instead of failing.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // Uses the same serverUrl prefix as bindData, so hashUrl maps each cell to the file
            // the batch download writes.
            holder.bindImage(ServerConfig.serverUrl + dataList.get(position).getUrl(), position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_more_details, parent, false);
            return new ItemViewHolder(itemView);
        }
    }
}
