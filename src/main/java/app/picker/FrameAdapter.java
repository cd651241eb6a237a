/*
 * Shows frame types as pairs of rows: a header that opens a FrameDialog for that type, then a
 * horizontal strip of that type's thumbnails served by a nested ThumbAdapter. Each thumbnail
 * holder reads its download state from AppUpdater.startDownload, shows it on a
 * DownloadProgressView and listens for download events. A tap either selects the frame at once,
 * starts a download, or unpacks the archive and then selects it. Which cell is highlighted always
 * comes from FrameListener.getSelectedFrame. refreshChecks sends a "check" payload down through
 * the strip rows so only highlight and progress are redrawn. All rows read the shared FrameBean
 * given to setFrame.
 */
package app.picker;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.model.download.DownloadProgressView;

import app.bridge.PhotoEditorLauncher;
import app.config.AppUpdater;
import app.config.ServerConfig;
import app.config.SingleStringHolder;
import app.download.CacheCleaner;
import downloader.DownloadListener;
import app.util.FileUtils;
import common.ZipUtils;
import app.frame.FrameHelper;
import app.ids.LayoutIds;
import app.resources.ResourceIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import util.AccountUtils;
import util.DensityUtils;
import util.ListUtils;
import util.MainThreadExecutor;
import util.ToastUtils;
import decoration.SpaceItemDecoration;
import helper.GroupNameResolver;
import helper.ImageLoader;

import editor.dialog.FrameDialog;
import editor.dialog.FrameDownloadDialog;

import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter {

    private AppCompatActivity activity;
    private FrameListener listener;
    /**
     * One drawable, fetched once in the constructor, is set as the foreground of whichever
     * thumbnail cell is highlighted, the none cell included.
     */
    private Drawable selectedBackground;

    /**
     * Held on the adapter, so the sheet from the latest qualifying download tap stays referenced;
     * each such tap replaces it.
     */
    private FrameDownloadDialog sheet;
    /**
     * Created by the first header tap and then shared by every header row, so each adapter has at
     * most one frame dialog.
     */
    private FrameDialog dialog;
    /**
     * Source of all rows; while null the adapter reports no items, so setFrame must be called
     * before anything is drawn.
     */
    private FrameBean frame;

    public FrameAdapter(AppCompatActivity activity, FrameListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.selectedBackground = ContextCompat.getDrawable(activity, ResourceIds.frameSelectedForeground);
    }

    @Override
    public int getItemCount() {
        // Each type gives two rows, a header and its strip: 3 types make 6 rows, with headers at
        // 0, 2 and 4 and strips at 1, 3 and 5.
        return frame == null ? 0 : frame.getTypes().size() * 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions are headers (view type 0) and odd positions are strips (view type 1);
        // onCreateViewHolder and both bind methods rely on this parity when they cast the holder.
        return position % 2 == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            ((TypeViewHolder) holder).bind(position);
        } else {
            ((ListHolder) holder).bind(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            // An empty payload list means a full rebind, which the base class routes to the
            // two-argument onBindViewHolder; a non-empty list is acted on only for strip rows,
            // since headers show no selection.
            super.onBindViewHolder(holder, position, payloads);
        } else if (getItemViewType(position) == 1) {
            ((ListHolder) holder).refreshChecks();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new TypeViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemFrameType, parent, false));
        } else {
            return new ListHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemFrameList, parent, false));
        }
    }

    public void refreshChecks() {
        // The "check" payload makes each strip row call its inner adapter's refreshChecks, so
        // highlights and progress update without preview images being loaded again.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void setFrame(FrameBean frame) {
        this.frame = frame;
        notifyDataSetChanged();
    }

    private class TypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView label;
        private FrameBean.Type type;

        public TypeViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(ViewIds.frameTypeName);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // position / 2 maps both rows of a pair to one type index, so a header at 4 and a
            // strip at 5 both read type 2.
            type = (FrameBean.Type) frame.getTypes().get(position / 2);
            label.setText(GroupNameResolver.resolve(activity, type.getType()));
        }

        @Override
        public void onClick(View v) {
            if (dialog == null) {
                dialog = new FrameDialog(activity);
            }
            // A tap while the dialog is already showing is ignored; otherwise the dialog gets the
            // current selection, the tapped type and that type's frames.
            if (!dialog.isShowing()) {
                dialog.showFrames(listener.getSelectedFrame(), type, FrameHelper.getFramesByType(frame, type.getType()));
            }
        }
    }

    private class ListHolder extends RecyclerView.ViewHolder {

        private RecyclerView recycler;
        private ThumbAdapter adapter;
        private FrameBean.Type type;

        public ListHolder(@NonNull View itemView) {
            super(itemView);
            recycler = itemView.findViewById(ViewIds.frameRecyclerView);
            // 8 dp is converted to pixels once and reused for the decoration's spacing arguments.
            int dp8 = DensityUtils.dp2px(activity, 8.0F);
            recycler.addItemDecoration(new SpaceItemDecoration(dp8, true, false, dp8, dp8));
            // Each strip scrolls horizontally inside its own row and owns a separate ThumbAdapter.
            recycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            adapter = new ThumbAdapter(activity);
            recycler.setAdapter(adapter);
        }

        public void bind(int position) {
            type = (FrameBean.Type) frame.getTypes().get(position / 2);
            // position == 1 is the first type's strip, the only strip given a leading none cell.
            adapter.setItems(FrameHelper.getFramesByType(frame, type.getType()), position == 1);
        }

        public void refreshChecks() {
            adapter.refreshChecks();
        }
    }

    private class ThumbAdapter extends RecyclerView.Adapter {

        private List items;
        private boolean showNone;
        private LayoutInflater inflater;

        public ThumbAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            // The none cell adds one slot ahead of the frames, so 4 frames give 5 cells when
            // showNone is set.
            return showNone ? ListUtils.size(items) + 1 : ListUtils.size(items);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((FrameViewHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            bindPartial((FrameViewHolder) holder, position, payloads);
        }

        public void refreshChecks() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        public void bindItem(FrameViewHolder holder, int position) {
            // With the none cell, list indices shift by one: cell 0 binds null and cell 3 binds
            // items.get(2).
            if (showNone) {
                if (position == 0) {
                    holder.bind(null);
                } else {
                    holder.bind((FrameBean.Frame) items.get(position - 1));
                }
            } else {
                holder.bind((FrameBean.Frame) items.get(position));
            }
        }

        public void bindPartial(FrameViewHolder holder, int position, @NonNull List payloads) {
            if (payloads.isEmpty()) {
                // With no payload this is a full bind through bindItem; any payload only re-runs
                // refreshState.
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshState();
            }
        }

        @NonNull
        @Override
        public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FrameViewHolder(inflater.inflate(LayoutIds.itemFrame, parent, false));
        }

        public void setItems(List items, boolean showNone) {
            // The list and the none flag are replaced together and every cell is rebuilt, because
            // the item count and the index offset both depend on showNone.
            this.items = items;
            this.showNone = showNone;
            notifyDataSetChanged();
        }
    }

    private class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {

        private DownloadProgressView progress;
        private ImageView thumb;
        /**
         * The frame shown by this cell, or null for the none cell; it changes whenever the holder
         * is recycled.
         */
        private FrameBean.Frame frame;

        public FrameViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(ViewIds.frameThumb);
            progress = itemView.findViewById(ViewIds.frameDownloadProgress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onProgress(String path, long current, long total) {
            // Callbacks carry a download path and can arrive after this holder was rebound to
            // another frame, so events for any other path are dropped.
            if (frame == null || frame.getDownloadPath() == null || !frame.getDownloadPath().equals(path)) {
                return;
            }
            progress.setState(2);
            // Fraction done as a float, e.g. current 512 of total 2048 gives 0.25.
            progress.setProgress(current / (float) total);
        }

        @Override
        public void onStart(String path) {
            if (frame == null || frame.getDownloadPath() == null || !frame.getDownloadPath().equals(path)) {
                return;
            }
            progress.setState(2);
            progress.setProgress(0.0F);
        }

        @Override
        public void onEnd(String path, int state) {
            if (frame == null || frame.getDownloadPath() == null || !frame.getDownloadPath().equals(path)) {
                return;
            }
            // End state 2 resets the progress view and shows the update dialog instead of
            // unpacking.
            if (state == 2) {
                progress.setState(0);
                AppUpdater.showUpdateDialog(activity);
                return;
            }
            if (state == 0) {
                progress.setState(3);
                // The frame is captured in a final local because the holder's field may point to
                // another frame by the time the asynchronous unzip finishes.
                final FrameBean.Frame unzipped = frame;
                ZipUtils.unzipAsync(frame.getSavePath(), frame.getUnzipPath(), new ZipUtils.UnzipCallback() {
                    @Override
                    public void onUnzipFinished() {
                        if (activity instanceof BaseEditorActivity) {
                            // After unzipping, the frame is selected only in a BaseEditorActivity
                            // and only when SingleStringHolder reports this path as the same as
                            // the last one; the listener call is posted through
                            // MainThreadExecutor.
                            if (SingleStringHolder.getInstance().isSameAsLast(path)) {
                                MainThreadExecutor.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFrameSelected(unzipped);
                                    }
                                });
                            }
                        }
                    }
                });
                return;
            }
            // Any other end state puts the progress view back to state 0.
            progress.setState(0);
        }

        public void bind(FrameBean.Frame frame) {
            this.frame = frame;
            if (frame == null) {
                thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The none cell clears the thumb through ImageLoader and shows the fixed none
                // image with CENTER_INSIDE.
                ImageLoader.clear(activity, thumb);
                thumb.setImageResource(ResourceIds.frameNone);
            } else {
                thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Preview images come from the server: the frame's preview path is appended to
                // ServerConfig.serverUrl.
                ImageLoader.load(activity, ServerConfig.serverUrl + frame.getPreview(), thumb);
                // For a downloadable frame whose startDownload result is 3 but whose unzip path is
                // missing, the archive is unpacked synchronously during bind, before refreshState
                // reads the state.
                if (!FrameHelper.isBuiltIn(frame) && AppUpdater.startDownload(frame.getDownloadPath(), frame.getSavePath()) == 3 && !FileUtils.exists(frame.getUnzipPath())) {
                    ZipUtils.unzip(frame.getSavePath(), frame.getUnzipPath());
                }
            }
            refreshState();
        }

        @Override
        public void onClick(View v) {
            // The none cell and built-in frames need no files, so they are selected at once; for
            // the none cell the listener receives null.
            if (frame == null || FrameHelper.isBuiltIn(frame)) {
                listener.onFrameSelected(frame);
                return;
            }

            int state = AppUpdater.startDownload(frame.getDownloadPath(), frame.getSavePath());
            // Results 1 and 2 leave the tap without effect.
            if (state == 2 || state == 1) {
                return;
            }
            // State 0 starts a download, but only with a network. Otherwise a short toast is shown.
            if (state == 0) {
                if (!AccountUtils.isAvailable(activity)) {
                    ToastUtils.show(activity, StringIds.downloadUnavailable, 500);
                    return;
                }
                // The download sheet appears only when PhotoEditorLauncher.enabled is set; in
                // either case the download starts with this holder as its listener.
                if (PhotoEditorLauncher.enabled) {
                    sheet = FrameDownloadDialog.newInstance(frame);
                    sheet.show(activity.getSupportFragmentManager(), sheet.getTag());
                }
                progress.setState(1);
                AppUpdater.checkForUpdateFile(frame.getDownloadPath(), frame.getSavePath(), true, this);
                return;
            }
            // Any other result selects the frame only after ensureUnzipped reports success.
            if (!ZipUtils.ensureUnzipped(frame.getSavePath(), frame.getUnzipPath())) {
                return;
            }
            listener.onFrameSelected(frame);
        }

        public void refreshState() {
            if (frame == null) {
                // The none cell never shows progress and is highlighted exactly when the listener
                // has no selected frame.
                progress.setVisibility(View.GONE);
                if (listener.getSelectedFrame() == null) {
                    ((FrameLayout) itemView).setForeground(selectedBackground);
                } else {
                    ((FrameLayout) itemView).setForeground(null);
                }
                return;
            }
            if (FrameHelper.isBuiltIn(frame)) {
                progress.setVisibility(View.GONE);
            } else {
                // Progress mirrors the startDownload result and is hidden only for result 3; on
                // every refresh this holder is passed to CacheCleaner.addListener under the
                // frame's download path.
                int state = AppUpdater.startDownload(frame.getDownloadPath(), frame.getSavePath());
                progress.setState(state);
                CacheCleaner.addListener(frame.getDownloadPath(), this);
                if (state == 3) {
                    progress.setVisibility(View.GONE);
                } else {
                    progress.setVisibility(View.VISIBLE);
                }
            }

            // The highlight uses equals, so an equal but different Frame instance from the
            // listener still counts as selected.
            if (frame.equals(listener.getSelectedFrame())) {
                ((FrameLayout) itemView).setForeground(selectedBackground);
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
        }
    }

    /**
     * Implemented by the host: getSelectedFrame drives every highlight and returns null when
     * nothing is selected, which highlights the none cell; onFrameSelected receives null when the
     * none cell is tapped.
     */
    public interface FrameListener {

        FrameBean.Frame getSelectedFrame();

        void onFrameSelected(FrameBean.Frame frame);
    }

}
