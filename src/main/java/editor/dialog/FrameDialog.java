/*
 * Lists the frames of one group in a grid and reports the chosen frame on the EventBus. The dialog
 * is full width and uses 3 columns on tablets and 2 otherwise. showFrames sets the selected frame,
 * title and list, then shows the dialog. For each frame that is not built in, a row holder reads
 * the AppUpdater.startDownload status to pick the progress state, to start a download, or to unzip
 * before selection. The holders listen to CacheCleaner for their frame's download path and unzip
 * off the main thread after a successful download.
 */
package editor.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseDialog;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.model.download.DownloadProgressView;

import app.bridge.PhotoEditorLauncher;
import app.config.AppUpdater;
import app.config.ServerConfig;
import app.config.SingleStringHolder;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;
import app.ids.StringIds;

import app.frame.FrameHelper;

import event.EventBus;

import app.util.FileUtils;
import common.ZipUtils;

import decoration.GridSpaceDecoration;

import app.download.CacheCleaner;
import downloader.DownloadListener;

import event.FrameRefreshEvent;
import event.FrameSelectEvent;

import util.AccountUtils;
import util.DensityUtils;
import util.MainThreadExecutor;
import util.ScreenUtils;
import util.ToastUtils;

import helper.GroupNameResolver;
import helper.ImageLoader;

import java.util.List;

public class FrameDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Compared with equals in refreshState to decide which cell draws the selection foreground.
     */
    private FrameBean.Frame selectFrame;
    private RecyclerView recyclerView;
    private TextView titleView;
    private Drawable selectDrawable;
    private FrameAdapter adapter;
    /**
     * Holds the last download dialog shown from a cell click.
     */
    private FrameDownloadDialog fontDialog;

    public FrameDialog(Context context) {
        super(context);
    }

    /**
     * Depends on titleView, recyclerView and adapter having been set in initView. The list is
     * scrolled to the top before the new frames replace the old ones.
     */
    public void showFrames(FrameBean.Frame defSelectStickerId, FrameBean.Type type, List<FrameBean.Frame> frameList) {
        this.selectFrame = defSelectStickerId;
        titleView.setText(GroupNameResolver.resolve(activity, type.getType()));
        recyclerView.scrollToPosition(0);
        adapter.setFrames(frameList);
        super.show();
    }

    @Override
    public int getDialogWidth() {
        return -1;
    }

    @Override
    public void dismiss() {
        // Every dismiss, including the one after a selection, posts a FrameRefreshEvent before the
        // dialog closes.
        EventBus.getInstance().post(new FrameRefreshEvent());
        super.dismiss();
    }

    @Override
    protected void initView(View view) {
        view.findViewById(ResourceIds2.btn_back).setOnClickListener(this);
        titleView = (TextView) view.findViewById(ResourceIds2.text_frame_title);
        recyclerView = (RecyclerView) view.findViewById(ResourceIds2.recycler_view);
        int spanCount = ScreenUtils.isTablet(activity) ? 3 : 2;
        int space = DensityUtils.dp2px(activity, 8.0F);
        recyclerView.addItemDecoration(new GridSpaceDecoration(space));
        GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FrameAdapter(activity);
        recyclerView.setAdapter(adapter);
        selectDrawable = ContextCompat.getDrawable(activity, ResourceIds.frame_selected);
    }

    @Override
    protected int getMargin() {
        return DensityUtils.dp2px(activity, 16.0F);
    }

    @Override
    protected int getDialogHeight() {
        // The screen height minus 56 dp: a 2000 px screen at density 3 gives 2000 - 168 = 1832 px.
        return ScreenUtils.getScreenHeight(activity) - DensityUtils.dp2px(activity, 56.0F);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupG.dialog_frame;
    }

    @Override
    protected boolean isCanceledOutside() {
        return true;
    }

    private class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {

        private FrameBean.Frame frame;
        private ImageView imageView;
        private DownloadProgressView progressView;

        public FrameViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(ResourceIds2.image_frame);
            progressView = (DownloadProgressView) v.findViewById(ResourceIds2.download_progress);
            v.setOnClickListener(this);
        }

        public void bind(FrameBean.Frame frame) {
            this.frame = frame;
            ImageLoader.load(activity, ServerConfig.serverUrl + frame.getPreview(), imageView);
            // A frame already at status 3, the same value that hides the progress view in
            // refreshState, is unzipped here on the calling thread when its unzip folder is
            // missing.
            if (!FrameHelper.isBuiltIn(frame) && AppUpdater.startDownload(frame.getDownloadPath(), frame.getSavePath()) == 3) {
                if (!FileUtils.exists(frame.getUnzipPath())) {
                    ZipUtils.unzip(frame.getSavePath(), frame.getUnzipPath());
                }
            }
            refreshState();
        }

        @Override
        public void onClick(View v) {
            // A built-in frame skips every download check and is selected at once.
            if (frame != null && !FrameHelper.isBuiltIn(frame)) {
                int status = AppUpdater.startDownload(frame.getDownloadPath(), frame.getSavePath());
                // Statuses 1 and 2 make the click do nothing.
                if (status == 2 || status == 1) {
                    return;
                }
                // Status 0 requires a network. The progress dialog shows only when
                // PhotoEditorLauncher.enabled is set, but the download check runs either way, with
                // this holder as listener.
                if (status == 0) {
                    if (AccountUtils.isAvailable(activity)) {
                        if (PhotoEditorLauncher.enabled) {
                            fontDialog = FrameDownloadDialog.newInstance(frame);
                            fontDialog.show(activity.getSupportFragmentManager(), fontDialog.getTag());
                        }
                        // The cell shows state 1 before the check starts, so it changes as soon as
                        // it is tapped.
                        progressView.setState(1);
                        AppUpdater.checkForUpdateFile(frame.getDownloadPath(), frame.getSavePath(), true, this);
                    } else {
                        // Without an available account only a toast appears, and the dialog stays
                        // open.
                        ToastUtils.show(activity, StringIds.please_login_first, 500);
                    }
                    return;
                } else if (!ZipUtils.ensureUnzipped(frame.getSavePath(), frame.getUnzipPath())) {
                    return;
                }
            }
            dismiss();
            EventBus.getInstance().post(new FrameSelectEvent(frame));
        }


        @Override
        public void onProgress(String fontName, long currentLength, long totalLength) {
            // CacheCleaner can deliver callbacks for other urls, so only the one matching this
            // frame's download path, under the name fontName, updates this cell.
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(fontName)) {
                progressView.setState(2);
                // The progress is a fraction from 0 to 1: 300 of 1200 bytes gives 0.25.
                progressView.setProgress((float) currentLength / totalLength);
            }
        }

        @Override
        public void onStart(String fontName) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(fontName)) {
                progressView.setState(2);
                progressView.setProgress(0.0F);
            }
        }

        @Override
        public void onEnd(final String fontName, int result) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(fontName)) {
                // Result 2 resets the cell and shows the update dialog, 0 moves to state 3 and
                // unzips, and any other result resets the cell.
                if (result == 2) {
                    progressView.setState(0);
                    AppUpdater.showUpdateDialog(activity);
                } else if (result == 0) {
                    progressView.setState(3);
                    // The frame is captured in a local, because a recycled holder may be rebound
                    // to another frame before the unzip finishes.
                    final FrameBean.Frame unzipped = frame;
                    ZipUtils.unzipAsync(frame.getSavePath(), frame.getUnzipPath(), new ZipUtils.UnzipCallback() {
                        @Override
                        public void onUnzipFinished() {
                            if (activity instanceof BaseEditorActivity) {
                                // Selection happens only in an editor activity and only when
                                // SingleStringHolder reports this path as the same as the last
                                // one. It is then run on the main thread executor, whatever thread
                                // the unzip callback uses.
                                if (SingleStringHolder.getInstance().isSameAsLast(fontName)) {
                                    MainThreadExecutor.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismiss();
                                            EventBus.getInstance().post(new FrameSelectEvent(unzipped));
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else {
                    progressView.setState(0);
                }
            }

        }

        /**
         * Called from bind and from partial rebinds. Each call registers this holder with
         * CacheCleaner again for the frame's download path.
         */
        public void refreshState() {
            if (FrameHelper.isBuiltIn(frame)) {
                progressView.setVisibility(View.GONE);
            } else {
                int status = AppUpdater.startDownload(frame.getDownloadPath(), frame.getSavePath());
                progressView.setState(status);
                CacheCleaner.addListener(frame.getDownloadPath(), this);
                if (status == 3) {
                    progressView.setVisibility(View.GONE);
                } else {
                    progressView.setVisibility(View.VISIBLE);
                }

            }
            // The frame must not be null here, since equals is called on it.
            if (frame.equals(selectFrame)) {
                ((FrameLayout) itemView).setForeground(selectDrawable);
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
        }
    }


    @Override
    public void onClick(View v) {
        dismiss();
    }

    private class FrameAdapter extends RecyclerView.Adapter {

        private List<FrameBean.Frame> frames;
        private LayoutInflater inflater;

        public FrameAdapter(Activity context) {
            inflater = context.getLayoutInflater();
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameViewHolder(inflater.inflate(ResourceIdsGroupG.item_frame, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FrameViewHolder frameViewHolder = (FrameViewHolder) holder;
            frameViewHolder.bind(frames.get(position));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            // Empty payloads fall back to the full bind, which reloads the preview; any payload
            // only refreshes the download and selection state.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                FrameViewHolder frameViewHolder = (FrameViewHolder) holder;
                frameViewHolder.refreshState();
            }
        }


        public void setFrames(List<FrameBean.Frame> frames) {
            this.frames = frames;
            // Replaces the whole list and redraws every cell, with no change detection.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the grid can be set up before showFrames supplies
            // frames.
            return frames == null ? 0 : frames.size();
        }

    }

}
