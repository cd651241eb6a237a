package com.prisario.photoeditor.activity;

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
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadConfig;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.ResourceNameUtils;
import com.prisario.photoeditor.view.recycler.decoration.GridSpaceDecoration;
import util.DensityUtils;
import app.util.ConnectionChecker;
import util.ScreenUtils;
import util.ToastUtils;

import lib.module.download.DownloadListener;
import lib.module.editor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one downloadable group, either backgrounds or stickers, and downloads it. When the user
 * picks a downloaded group, the group name goes back to the caller under "key_use_group".
 */
public class MoreDetailsActivity extends BaseActivity {
    private TextView titleView;
    private TextView countView;
    private ImageView coverImage;

    private RecyclerView recyclerView;

    private ButtonProgressView progressButton;

    private GroupAdapter adapter;
    private int resourceType;
    private DownloadBean.GroupBean groupBean;

    private long totalSize;
    private String groupPath;

    private void bindData() {

        // resourceType 0 means backgrounds and any other value means stickers. groupPath must be
        // set here, before getGroupState, startDownload or any bindImage call reads it.
        if (resourceType == 0) {
            countView.setText(String.format(getString(R.string.textView_resource_background_number), groupBean.getDataList().size()));
            groupPath = DownloadManager.ROOT_PATH + "/Background/" + groupBean.getGroup_name();
        } else {
            countView.setText(String.format(getString(R.string.textView_resource_sticker_number), groupBean.getDataList().size()));
            groupPath = DownloadManager.ROOT_PATH + "/Sticker/" + groupBean.getGroup_name();
        }

        titleView.setText(ResourceNameUtils.getDisplayName(this, groupBean.getGroup_name()));

        // The size arrives as text. Surrounding spaces are trimmed, but a null or non-numeric
        // value throws and stops the binding.
        totalSize = Long.parseLong(groupBean.getTotalSize().trim());

        boolean hasDetailCover = groupBean.getPreview_d_bg_url() != null;
        String coverPath = hasDetailCover ? groupBean.getPreview_d_bg_url() : groupBean.getPreview_bg_url();
        // The cover width is only known after layout, hence post. The height follows a fixed
        // ratio: a 720 px width gives 541 px for a detail cover and 300 px for the plain preview.
        coverImage.post(new Runnable() {
            @Override
            public void run() {
                int width = coverImage.getWidth();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) coverImage.getLayoutParams();
                int height;
                if (hasDetailCover) {
                    height = (int) (width / 1.33f);
                } else {
                    height = (int) (width / 2.4f);
                }
                layoutParams.width = width;
                layoutParams.height = height;
                coverImage.setLayoutParams(layoutParams);
                ImageLoadUtils.loadImage(MoreDetailsActivity.this, DownloadConfig.BASE_URL + coverPath, R.drawable.image_placeholder, 8, coverImage);
            }
        });

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new GridSpaceDecoration(DensityUtils.dp2px(this, 8), true, true));
        // The grid has 3 columns in portrait and 4 in landscape.
        int columnCount = ScreenUtils.isLandscape(this) ? 4 : 3;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columnCount);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new GroupAdapter(groupBean.getDataList());
        recyclerView.setAdapter(adapter);

        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks only act in state 0, which starts a download, and state 2, which uses the
                // group. Other states ignore taps.
                if (progressButton.getState() == 0) {
                    if (ConnectionChecker.isOffline()) {
                        ToastUtils.show(MoreDetailsActivity.this, R.string.no_network, 500);
                    } else {
                        startDownload();
                    }
                } else if (progressButton.getState() == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("key_use_group", groupBean.getGroup_name());
                    // -1 equals RESULT_OK. The caller reads the group name from "key_use_group".
                    setResult(-1, intent);
                    finish();
                }
            }
        });

        // This list must be built exactly as in startDownload, with the BASE_URL prefix, so the
        // state lookup and the download refer to the same files.
        List<String> strings = new ArrayList<>();
        for (DownloadBean.GroupBean.DataListBean dataListBean : groupBean.getDataList()) {
            strings.add(DownloadConfig.BASE_URL + dataListBean.getUrl());
        }
        int groupState = DownloadManager.getGroupState(groupBean.getGroup_name(), groupPath, strings);
        // Code 0 leaves the button idle, 1 shows zero progress, 2 resumes the download at once,
        // and 3 marks the group as ready to use. Any other code leaves the button as it is.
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

    public static void start(MoreActivity activity, int resourceType, DownloadBean.GroupBean groupBean, int requestCode) {
        Intent intent = new Intent(activity, MoreDetailsActivity.class);
        intent.putExtra("key_resource_type", resourceType);
        intent.putExtra("key_group_bean", groupBean);
        activity.startActivityForResult(intent, requestCode);
    }

    private void startDownload() {
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < groupBean.getDataList().size(); i++) {
            strings.add(DownloadConfig.BASE_URL + groupBean.getDataList().get(i).getUrl());
        }
        // In the progress callback, the totalSize parameter hides the field of the same name. The
        // percentage is currentSize / totalSize * 100, so 512 of 2048 gives 25. A total of zero
        // gives NaN or Infinity.
        DownloadManager.downloadGroup(groupBean.getGroup_name(), strings, totalSize, groupPath, new DownloadListener() {
            @Override
            public void onDownloadStart(String fileName) {

            }

            @Override
            public void onProgress(String fileName, long currentSize, long totalSize) {
                progressButton.setProgress((float) currentSize / totalSize * 100f);
            }

            @Override
            public void onResult(String fileName, int stateCode) {
                if (stateCode == 2) {
                    progressButton.setState(0);
                    DownloadManager.notifyDownloadComplete(MoreDetailsActivity.this);
                } else if (stateCode == 1) {
                    ToastUtils.show(MoreDetailsActivity.this, R.string.download_failed, 500);
                    progressButton.setState(0);
                }
            }
        });
        // Shows zero progress right after the download is requested, before the first callback
        // arrives.
        progressButton.setProgress(0);
    }


    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK but with no "key_use_group", so the caller has to check
        // for that extra.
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

        // A missing type defaults to backgrounds. groupBean must be present, because bindData
        // dereferences it.
        resourceType = getIntent().getIntExtra("key_resource_type", 0);
        groupBean = (DownloadBean.GroupBean) getIntent().getSerializableExtra("key_group_bean");

        toolbar.setTitle(resourceType == 0 ? R.string.title_background : R.string.title_sticker);

        bindData();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private String localPath;
        private String filePath;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Backgrounds fill their cell, while stickers get 20 dp of padding. Groups with light
            // set to 1 get a light backdrop behind each item.
            if (resourceType == 0) {
                ((ImageView) itemView).setPadding(0, 0, 0, 0);
            } else {
                int padding = DensityUtils.dp2px(MoreDetailsActivity.this, 20);
                ((ImageView) itemView).setPadding(padding, padding, padding, padding);
            }
            ((ImageView) itemView).setBackground(groupBean.getLight() == 1 ? androidx.core.content.ContextCompat.getDrawable(MoreDetailsActivity.this, R.drawable.item_light_background) : null);
        }

        public void bindImage(String url, int position) {
            // Code 3 means the file is already in the group folder, so the local file is loaded
            // instead of the remote URL.
            int code = DownloadManager.getFileState(url, (filePath = groupPath + "/" + DownloadManager.getFileName(url)));
            localPath = code == 3 ? filePath : url;
            itemView.setTag(R.id.tag_position, position);
            if (groupBean.getPreviewRatio() == 0) {
                ImageLoadUtils.loadImageWithTag(MoreDetailsActivity.this, localPath, R.drawable.image_placeholder, 8, (ImageView) itemView, R.id.tag_position, position);
            } else {
                // The width is measured once, from the first laid-out cell, and then shared, since
                // all grid cells are equally wide. The height is width / ratio: 240 / 0.75 gives
                // 320.
                if (adapter.itemWidth == 0) {
                    itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.itemWidth = itemView.getWidth();
                            ImageLoadUtils.loadImageWithRatio(MoreDetailsActivity.this, localPath, R.drawable.image_placeholder, groupBean.getPreviewRatio(), 8, (int) (adapter.itemWidth / groupBean.getPreviewRatio()), (ImageView) itemView, R.id.tag_position, position);
                        }
                    });
                } else {
                    ImageLoadUtils.loadImageWithRatio(MoreDetailsActivity.this, localPath, R.drawable.image_placeholder, groupBean.getPreviewRatio(), 8, (int) (adapter.itemWidth / groupBean.getPreviewRatio()), (ImageView) itemView, R.id.tag_position, position);
                }
            }
        }
    }

    private class GroupAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private List<DownloadBean.GroupBean.DataListBean> dataList;
        private LayoutInflater inflater;
        private int itemWidth;


        GroupAdapter(List<DownloadBean.GroupBean.DataListBean> dataList) {
            this.dataList = dataList;
            this.inflater = getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            // A null list yields an empty grid instead of throwing.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bindImage(DownloadConfig.BASE_URL + dataList.get(position).getUrl(), position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_more_details, parent, false);
            return new ItemViewHolder(itemView);
        }
    }
}
