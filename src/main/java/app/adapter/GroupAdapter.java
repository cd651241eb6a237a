package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.entity.ResourceBean.GroupBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.config.AppUpdater;
import app.config.BaseDirPathResolver;
import app.config.ServerConfig;
import app.core.AppConfig;
import app.data.Analytics;
import app.store.DownloadChecker;
import decoration.GridSpaceDecoration;
import downloader.DownloadListener;
import editor.dialog.GroupDownloadDialog;
import helper.ImageLoader;
import support.ImagePaths;
import util.DensityUtils;

/**
 * The pages of the sticker panel (StickerGroupPanel), one a group, each a grid of its stickers:
 * page 0 the stickers used last (history), page 1 the user's own (custom: the PNGs the
 * custom-sticker tool saves into AppConfig.getDirPath("CustomSticker"), newest first), page 2 the
 * built-in ones (the groups of the bundled config getLocalStickerConfig, pictures in the assets),
 * then each group of the server's list: its downloaded items, or while it is not downloaded their
 * previews on the server, where a tap downloads the group in one batch (with the group download
 * dialog showing) instead of placing it. A tap on a sticker hands its picture to the
 * screen (BaseEditorActivity.onStickerSelected) and puts it first in the history. Each bind reads
 * its group's stickers again, so a change notified for a page shows on it.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.PageHolder> {
    private static final String HISTORY_KEY = "paths";
    private static final int HISTORY_SIZE = 40;

    private final AppCompatActivity activity;
    private final List<GroupBean> groups = new ArrayList<>();

    public GroupAdapter(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setGroups(List groups) {
        this.groups.clear();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView page = new RecyclerView(activity);
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        page.setLayoutManager(new GridLayoutManager(activity, 5));
        page.addItemDecoration(new GridSpaceDecoration(DensityUtils.dp2px(activity, 4f)));
        return new PageHolder(page);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        holder.stickerAdapter.group = groups.get(position);
        holder.stickerAdapter.setPaths(getStickers(position));
    }

    /**
     * The pictures of the page's stickers: asset URIs, file paths, or server URLs of the items of
     * a group that is not downloaded.
     */
    private List<String> getStickers(int position) {
        List<String> paths = new ArrayList<>();
        if (position == 0) {
            String history = getHistory().getString(HISTORY_KEY, "");
            if (!history.isEmpty()) {
                paths.addAll(Arrays.asList(TextUtils.split(history, "\n")));
            }
        } else if (position == 1) {
            File[] files = new File(AppConfig.getDirPath("CustomSticker")).listFiles(File::isFile);
            if (files != null) {
                for (File file : files) {
                    paths.add(file.getPath());
                }
                // Named by the time they were saved, in milliseconds.
                Collections.sort(paths, Collections.reverseOrder());
            }
        } else if (position == 2) {
            String config = Analytics.readConfig(AppConfig.getConfigSource().getLocalStickerConfig());
            for (GroupBean group : ResourceBean.parse(null, config).getStickers()) {
                for (GroupBean.DataListBean item : group.getDataList()) {
                    paths.add(ImagePaths.basePath + item.getUrl());
                }
            }
        } else {
            GroupBean group = groups.get(position);
            boolean local = DownloadChecker.isLocal(group);
            BaseDirPathResolver resolver = new BaseDirPathResolver(DownloadChecker.getGroupDir(group));
            for (String url : DownloadChecker.getUrls(group)) {
                paths.add(local ? resolver.resolve(url) : url);
            }
        }
        return paths;
    }

    private SharedPreferences getHistory() {
        return activity.getSharedPreferences("sticker_history", Context.MODE_PRIVATE);
    }

    /**
     * Places the sticker on the screen's picture and moves it to the front of the history.
     */
    private void onStickerClick(GroupBean group, String path) {
        if (path.startsWith(ServerConfig.serverUrl)) {
            download(group);
            return;
        }
        Bitmap bitmap = decode(path);
        if (bitmap == null) {
            return;
        }
        List<String> history = new ArrayList<>(Arrays.asList(TextUtils.split(getHistory().getString(HISTORY_KEY, ""), "\n")));
        history.remove(path);
        history.add(0, path);
        if (history.size() > HISTORY_SIZE) {
            history = history.subList(0, HISTORY_SIZE);
        }
        getHistory().edit().putString(HISTORY_KEY, TextUtils.join("\n", history)).apply();
        if (activity instanceof BaseEditorActivity) {
            ((BaseEditorActivity) activity).onStickerSelected(bitmap);
        }
    }

    /**
     * Downloads the group's items into its folder, unless they are coming already; its page shows
     * them when they are all there.
     */
    private void download(final GroupBean group) {
        if (AppUpdater.startBatchDownload(group.getGroup_name(), DownloadChecker.getGroupDir(group), DownloadChecker.getUrls(group)) != 0) {
            return;
        }
        GroupDownloadDialog dialog = GroupDownloadDialog.newInstance(group);
        dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
        AppUpdater.downloadUpdateList(group.getGroup_name(), DownloadChecker.getUrls(group), Long.parseLong(group.getTotalSize().trim()),
                DownloadChecker.getGroupDir(group), new DownloadListener() {
                    @Override
                    public void onStart(String tag) {
                    }

                    @Override
                    public void onProgress(String tag, long downloadedSize, long totalSize) {
                    }

                    @Override
                    public void onEnd(String tag, int result) {
                        if (result == 0) {
                            notifyDataSetChanged();
                        } else if (result == 2) {
                            AppUpdater.showUpdateDialog(activity);
                        }
                    }
                });
    }

    private Bitmap decode(String path) {
        if (!path.startsWith(ImagePaths.basePath)) {
            return BitmapFactory.decodeFile(path);
        }
        try (InputStream in = activity.getAssets().open(path.substring(ImagePaths.basePath.length()))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    class PageHolder extends RecyclerView.ViewHolder {
        final StickerAdapter stickerAdapter = new StickerAdapter();

        PageHolder(RecyclerView page) {
            super(page);
            page.setAdapter(stickerAdapter);
        }
    }

    private class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private GroupBean group;
        private List<String> paths = new ArrayList<>();

        void setPaths(List<String> paths) {
            this.paths = paths;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView cell = new ImageView(activity);
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 56f)));
            cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final String path = paths.get(position);
            ImageView cell = (ImageView) holder.itemView;
            cell.setContentDescription(path);
            ImageLoader.load(activity, path, cell);
            final GroupBean page = group;
            cell.setOnClickListener(v -> onStickerClick(page, path));
        }
    }
}
