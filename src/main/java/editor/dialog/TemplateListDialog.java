/*
 * Lists the templates of one type in a grid and lets the user pick one. showTemplates fills the
 * adapter and shows the dialog; each TemplateViewHolder asks AppUpdater for its template's state
 * when bound, subscribes to CacheCleaner for that download path and draws progress and selection.
 * A tap either starts a download, showing TemplateDownloadDialog and leaving onEnd to unzip and
 * select, or, for a ready template, closes the list and posts TemplateSelectEvent. Every dismiss
 * posts TemplateRefreshEvent first.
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

import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.base.BaseDialog;
import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.model.download.DownloadProgressView;

import app.bridge.PhotoEditorLauncher;
import app.config.AppUpdater;
import app.config.ServerConfig;
import app.config.SingleStringHolder;
import app.ids.LayoutIds;
import app.resources.ResourceIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import event.EventBus;

import app.util.FileUtils;
import common.ZipUtils;

import decoration.SpaceItemDecoration;

import app.download.CacheCleaner;
import downloader.DownloadListener;

import event.TemplateRefreshEvent;
import event.TemplateSelectEvent;

import helper.GroupNameResolver;
import helper.ImageLoader;

import util.AccountUtils;
import util.DensityUtils;
import util.MainThreadExecutor;
import util.ScreenUtils;
import util.ToastUtils;

import java.util.List;

public class TemplateListDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView;
    private RecyclerView recyclerView;
    private TemplateAdapter adapter;
    private TemplateDownloadDialog downloadDialog;
    private Drawable selectedForeground;
    /**
     * The template drawn with selectedForeground; updateState compares each tile's template to it
     * with equals.
     */
    private TemplateBean.Template selectedTemplate;

    public TemplateListDialog(Context context) {
        super(context);
    }

    /**
     * Relies on titleView, recyclerView and adapter set in initView, so it must run after the view
     * is created; scrolling to the top first makes a new list open at its start.
     */
    public void showTemplates(TemplateBean.Template template, TemplateBean.Type type, List list) {
        this.selectedTemplate = template;
        this.titleView.setText(GroupNameResolver.resolve(this.activity, type.getType()));
        this.recyclerView.scrollToPosition(0);
        this.adapter.setItems(list);
        super.show();
    }

    @Override
    public int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void dismiss() {
        // Posted before super.dismiss on every call, from the close button and from a tile
        // selection alike, so when a tile closes the list TemplateRefreshEvent goes out before
        // TemplateSelectEvent.
        EventBus.getInstance().post(new TemplateRefreshEvent());
        super.dismiss();
    }

    @Override
    protected void initView(View view) {
        view.findViewById(ViewIds.closeList).setOnClickListener(this);
        this.titleView = (TextView) view.findViewById(ViewIds.titleId);
        this.recyclerView = (RecyclerView) view.findViewById(ViewIds.recyclerId);
        boolean landscape = ScreenUtils.isLandscape(this.activity);
        int spacing = DensityUtils.dp2px(this.activity, 8.0f);
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(spacing));
        // Three columns in landscape and two in portrait, decided once when the view is built,
        // with 8dp item spacing.
        GridLayoutManager layoutManager = new GridLayoutManager(this.activity, landscape ? 3 : 2);
        this.recyclerView.setLayoutManager(layoutManager);
        TemplateAdapter templateAdapter = new TemplateAdapter(this.activity);
        this.adapter = templateAdapter;
        this.recyclerView.setAdapter(templateAdapter);
        this.selectedForeground = ContextCompat.getDrawable(this.activity, ResourceIds.templateSelectedForeground);
    }

    @Override
    protected int getMargin() {
        return DensityUtils.dp2px(this.activity, 16.0f);
    }

    @Override
    protected int getDialogHeight() {
        // Screen height minus 56dp: on a 1920px screen at density 3 this is 1920 - 168 = 1752px.
        return ScreenUtils.getScreenHeight(this.activity) - DensityUtils.dp2px(this.activity, 56.0f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.layoutTemplateList;
    }

    @Override
    protected boolean isCanceledOutside() {
        return true;
    }

    /**
     * Only the close button uses this listener, so it just dismisses.
     */
    @Override
    public void onClick(View view) {
        dismiss();
    }

    /**
     * Untyped adapter: both onBindViewHolder overrides cast the holder to TemplateViewHolder and
     * forward to the typed helpers.
     */
    private class TemplateAdapter extends RecyclerView.Adapter {
        private List items;
        private LayoutInflater inflater;

        public TemplateAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            List list = this.items;
            return list == null ? 0 : list.size();
        }

        public void bindViewHolder(TemplateViewHolder templateViewHolder, int i) {
            templateViewHolder.bind((TemplateBean.Template) this.items.get(i));
        }

        /**
         * An empty payload list falls back to the base three-argument bind, which calls the
         * two-argument onBindViewHolder for a full bind; any payload only reruns updateState and
         * skips the image load.
         */
        public void bindPayload(TemplateViewHolder templateViewHolder, int i, List list) {
            if (list.isEmpty()) {
                super.onBindViewHolder(templateViewHolder, i, list);
            } else {
                templateViewHolder.updateState();
            }
        }

        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new TemplateViewHolder(this.inflater.inflate(LayoutIds.layoutTemplateItem, viewGroup, false));
        }

        public void setItems(List list) {
            this.items = list;
            // Replaces the whole list and redraws every tile; the adapter holds the given list
            // itself.
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindViewHolder((TemplateViewHolder) holder, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i, List list) {
            bindPayload((TemplateViewHolder) holder, i, list);
        }
    }

    /**
     * One tile: binds a template, reflects its download state in progressView and, as a
     * CacheCleaner listener, follows that template's download events.
     */
    private class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView coverView;
        private DownloadProgressView progressView;
        private TemplateBean.Template template;

        public TemplateViewHolder(View view) {
            super(view);
            this.coverView = (ImageView) view.findViewById(ViewIds.coverId);
            this.progressView = (DownloadProgressView) view.findViewById(ViewIds.downloadProgressId);
            view.setOnClickListener(this);
        }

        @Override
        public void onProgress(String path, long current, long total) {
            TemplateBean.Template template = this.template;
            // Matches only this holder's current template path, so a recycled holder ignores
            // events for the template it showed before.
            if (template != null && template.getDownloadPath() != null && this.template.getDownloadPath().equals(path)) {
                this.progressView.setState(2);
                this.progressView.setProgress(((float) current) / ((float) total));
            }
        }

        @Override
        public void onStart(String path) {
            TemplateBean.Template template = this.template;
            if (template != null && template.getDownloadPath() != null && this.template.getDownloadPath().equals(path)) {
                this.progressView.setState(2);
                this.progressView.setProgress(0.0f);
            }
        }

        @Override
        public void onEnd(String path, int type) {
            TemplateBean.Template template = this.template;
            if (template != null && template.getDownloadPath() != null && this.template.getDownloadPath().equals(path)) {
                // Type 2 resets the tile and opens the updater dialog; type 0 marks it with state
                // 3 and unzips in the background; any other type resets it.
                if (type == 2) {
                    this.progressView.setState(0);
                    AppUpdater.showUpdateDialog(TemplateListDialog.this.activity);
                } else if (type == 0) {
                    this.progressView.setState(3);
                    ZipUtils.unzipAsync(this.template.getSavePath(), this.template.getUnzipPath(), new ZipUtils.UnzipCallback() {
                        @Override
                        public void onUnzipFinished() {
                            Activity activity = TemplateListDialog.this.activity;
                            // The unzip leads to a selection only in an editor activity and only
                            // when SingleStringHolder reports this path as the last one; otherwise
                            // the template ends up unzipped with nothing selected.
                            if ((activity instanceof BaseEditorActivity) && SingleStringHolder.getInstance().isSameAsLast(path)) {
                                // Closing and selecting are queued on MainThreadExecutor; the
                                // template posted is the one captured in onEnd, not whatever the
                                // holder's field holds when the task runs.
                                MainThreadExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        TemplateListDialog.this.dismiss();
                                        EventBus.getInstance().post(new TemplateSelectEvent(template));
                                    }
                                });
                            }
                        }
                    });
                } else {
                    this.progressView.setState(0);
                }
            }
        }

        public void bind(TemplateBean.Template template) {
            this.template = template;
            ImageLoader.load(TemplateListDialog.this.activity, ServerConfig.serverUrl + template.getPreview(), this.coverView);
            // A template in state 3 whose unzip folder is missing is unzipped synchronously during
            // bind, before its state is drawn.
            if (AppUpdater.startDownload(template.getDownloadPath(), template.getSavePath()) == 3 && !FileUtils.exists(template.getUnzipPath())) {
                ZipUtils.unzip(template.getSavePath(), template.getUnzipPath());
            }
            updateState();
        }

        /**
         * State 1 or 2 ignores the tap. State 0 needs a network check, shows
         * TemplateDownloadDialog when PhotoEditorLauncher.enabled, marks the tile 1 and starts the
         * fetch with this holder as listener, then returns so selection waits for onEnd. Any other
         * state selects only if ensureUnzipped returns true.
         */
        @Override
        public void onClick(View view) {
            TemplateBean.Template template = this.template;
            if (template != null) {
                int state = AppUpdater.startDownload(template.getDownloadPath(), this.template.getSavePath());
                if (state == 2 || state == 1) {
                    return;
                }
                if (state == 0) {
                    if (!AccountUtils.isAvailable(TemplateListDialog.this.activity)) {
                        ToastUtils.show(TemplateListDialog.this.activity, StringIds.noNetwork, 500);
                        return;
                    }
                    if (PhotoEditorLauncher.enabled) {
                        TemplateListDialog.this.downloadDialog = TemplateDownloadDialog.newInstance(this.template);
                        TemplateListDialog.this.downloadDialog.show(TemplateListDialog.this.activity.getSupportFragmentManager(), TemplateListDialog.this.downloadDialog.getTag());
                    }
                    this.progressView.setState(1);
                    AppUpdater.checkForUpdateFile(this.template.getDownloadPath(), this.template.getSavePath(), true, this);
                    return;
                }
                if (!ZipUtils.ensureUnzipped(this.template.getSavePath(), this.template.getUnzipPath())) {
                    return;
                }
            }
            TemplateListDialog.this.dismiss();
            EventBus.getInstance().post(new TemplateSelectEvent(this.template));
        }

        /**
         * Called on every full or payload bind; reads the state anew, passes it to progressView
         * and registers this holder for the path on each call.
         */
        public void updateState() {
            int state = AppUpdater.startDownload(this.template.getDownloadPath(), this.template.getSavePath());
            this.progressView.setState(state);
            CacheCleaner.addListener(this.template.getDownloadPath(), this);
            if (state == 3) {
                // The progress view is hidden only for state 3; any other state shows it.
                this.progressView.setVisibility(View.GONE);
            } else {
                this.progressView.setVisibility(View.VISIBLE);
            }
            // The highlight is set or cleared on each call, so a recycled tile never keeps the
            // previous template's foreground; the cast assumes the item root is a FrameLayout.
            if (this.template.equals(TemplateListDialog.this.selectedTemplate)) {
                ((FrameLayout) this.itemView).setForeground(TemplateListDialog.this.selectedForeground);
            } else {
                ((FrameLayout) this.itemView).setForeground(null);
            }
        }
    }
}
