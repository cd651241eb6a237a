/*
 * Shows downloadable templates grouped by type, as alternating rows: a type title at each even
 * position and a horizontal list of that type's templates at the next odd position. setTemplate
 * replaces the data. Each list row fills its own TypeListAdapter with TemplateUtils.filterByType
 * for its type. TemplateViewHolder asks AppUpdater for each template's download state, shows
 * progress, listens through CacheCleaner, starts downloads on tap, and makes sure the archive is
 * extracted before it passes the template to TemplateListener. Title taps open a reused
 * TemplateListDialog, and refreshChecks pushes a "check" payload down to the nested lists.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.model.download.DownloadProgressView;

import decoration.SpaceItemDecoration;
import editor.dialog.TemplateDownloadDialog;
import editor.dialog.TemplateListDialog;
import app.config.AppUpdater;
import app.config.ServerConfig;
import app.config.SingleStringHolder;
import app.util.FileUtils;
import common.ZipUtils;
import downloader.DownloadListener;
import helper.GroupNameResolver;
import helper.ImageLoader;
import helper.TemplateUtils;
import app.bridge.PhotoEditorLauncher;
import app.ids.LayoutIds;
import app.resources.ResourceIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.download.CacheCleaner;
import util.AccountUtils;
import util.DensityUtils;
import util.MainThreadExecutor;
import util.ToastUtils;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter {

    private AppCompatActivity activity;
    private TemplateListener listener;
    /**
     * Null until setTemplate, and the adapter shows no rows while it is null.
     */
    private com.prisario.photoeditor.entity.TemplateBean template;
    /**
     * Created on the first title tap and reused after that.
     */
    private TemplateListDialog typeDialog;

    private TemplateDownloadDialog templateDialog;

    /**
     * Drawn as the item foreground of the template that equals the listener's selected one.
     */
    private Drawable selectedForeground;

    public TemplateAdapter(AppCompatActivity activity, TemplateListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.selectedForeground = androidx.core.content.ContextCompat.getDrawable(activity, ResourceIds.template_selected_foreground);
    }

    @Override
    public int getItemCount() {
        // With three types, getItemCount gives six rows: titles at 0, 2, 4 and lists at 1, 3, 5.
        if (template == null) {
            return 0;
        }
        // each type takes a title row followed by a list row
        return template.getTypes().size() * 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position / 2 gives the type index for both kinds of row, so position 5 is the list row
        // of type 2.
        return position % 2 == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            ((TypeViewHolder) holder).bind(position);
        } else {
            ((TypeListHolder) holder).bind(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        // Only list rows respond to a payload, by passing the check refresh to their nested
        // adapter. Title rows have no selection state.
        if (getItemViewType(position) == 1) {
            ((TypeListHolder) holder).refreshChecks();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ? new TypeViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_template_type, parent, false)) :
                new TypeListHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_template_type_list, parent, false));
    }

    public void refreshChecks() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * Rebinds every row, which refilters each type's templates.
     */
    public void setTemplate(TemplateBean template) {
        this.template = template;
        notifyDataSetChanged();
    }

    private class TypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TemplateBean.Type type;
        private TextView title;

        public TypeViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.template_type_title);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            type = (TemplateBean.Type) template.getTypes().get(position / 2);
            title.setText(GroupNameResolver.resolve(activity, type.getType()));
        }

        /**
         * Skips the call while the dialog is already showing, so fast repeated taps don't reopen
         * it.
         */
        @Override
        public void onClick(View v) {
            if (typeDialog == null) {
                typeDialog = new TemplateListDialog(activity);
            }
            if (!typeDialog.isShowing()) {
                typeDialog.showTemplates(listener.getSelectedTemplate(), type, TemplateUtils.filterByType(template, type.getType()));
            }
        }
    }

    private class TypeListHolder extends RecyclerView.ViewHolder {

        private TemplateBean.Type type;
        private RecyclerView recyclerView;
        private TypeListAdapter adapter;

        /**
         * Spacing, layout manager and nested adapter are set once per holder, so rebinding never
         * stacks extra item decorations.
         */
        public TypeListHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(ViewIds.recycler_view);
            // 8dp in pixels, passed to SpaceItemDecoration for the gaps between template cards.
            int space = DensityUtils.dp2px(activity, 8F);
            recyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            adapter = new TypeListAdapter(activity);
            recyclerView.setAdapter(adapter);
        }

        public void bind(int position) {
            type = (TemplateBean.Type) template.getTypes().get(position / 2);
            // Gives the nested adapter a fresh filtered list on each bind, which rebinds all of
            // its cards.
            adapter.setItems(TemplateUtils.filterByType(template, type.getType()));
        }

        public void refreshChecks() {
            adapter.refreshChecks();
        }

    }

    private class TypeListAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;
        /**
         * Null until the first setItems, and counts as empty until then.
         */
        private List templates;

        public TypeListAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            if (templates == null) {
                return 0;
            }
            return templates.size();
        }

        public void refreshChecks() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        public void bindHolder(TemplateViewHolder holder, int position) {
            holder.bind((TemplateBean.Template) templates.get(position));
        }

        /**
         * An empty payload list goes to the base implementation for a full bind. A "check" payload
         * only reruns updateState.
         */
        public void bindHolderPartial(TemplateViewHolder holder, int position, @NonNull List payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            holder.updateState();
        }

        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateViewHolder(inflater.inflate(LayoutIds.item_template, parent, false));
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TemplateViewHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            bindHolderPartial((TemplateViewHolder) holder, position, payloads);
        }

        public void setItems(List items) {
            this.templates = items;
            notifyDataSetChanged();
        }

    }

    private class TemplateViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, DownloadListener {

        /**
         * This field shadows the outer adapter's template, so inside this holder it means the
         * single card's template.
         */
        private TemplateBean.Template template;

        private ImageView preview;
        private DownloadProgressView downloadProgress;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(ViewIds.template_preview);
            downloadProgress = itemView.findViewById(ViewIds.download_progress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onProgress(String key, long currentBytes, long totalBytes) {
            // Callbacks are matched by download path, which also serves as the CacheCleaner key in
            // updateState.
            if (template != null && template.getDownloadPath() != null) {
                if (template.getDownloadPath().equals(key)) {
                    downloadProgress.setState(2);
                    downloadProgress.setProgress((float) currentBytes / (float) totalBytes);
                }
            }
        }

        @Override
        public void onStart(String key) {
            if (template != null && template.getDownloadPath() != null) {
                if (template.getDownloadPath().equals(key)) {
                    downloadProgress.setState(2);
                    downloadProgress.setProgress(0);
                }
            }
        }

        /**
         * End state 2 resets the view and opens the update dialog, and any state other than 0 or 2
         * resets it. State 0 marks it 3 and extracts the archive in the background.
         */
        @Override
        public void onEnd(String key, int state) {
            if (template != null && template.getDownloadPath() != null) {
                if (template.getDownloadPath().equals(key)) {
                    if (state == 2) {
                        downloadProgress.setState(0);
                        AppUpdater.showUpdateDialog(activity);
                    } else if (state == 0) {
                        downloadProgress.setState(3);
                        final TemplateBean.Template finishedTemplate = template;
                        ZipUtils.unzipAsync(
                                template.getSavePath(),
                                template.getUnzipPath(),
                                new ZipUtils.UnzipCallback() {
                                    @Override
                                    public void onUnzipFinished() {
                                        // Selection happens only in an editor activity, and only
                                        // when SingleStringHolder reports this key as the last one
                                        // recorded.
                                        if (activity instanceof BaseEditorActivity
                                                && SingleStringHolder.getInstance().isSameAsLast(key)) {
                                            // Posted through MainThreadExecutor so the listener
                                            // runs on the main thread whichever thread calls
                                            // onUnzipFinished.
                                            MainThreadExecutor.getInstance().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // This passes the template whose download ended,
                                                    // even if the holder was rebound in the meantime.
                                                    listener.onTemplateSelected(finishedTemplate);
                                                }
                                            });
                                        }
                                    }
                                });
                    } else {
                        downloadProgress.setState(0);
                    }
                }
            }
        }

        /**
         * Loads the preview from the server. When the state is 3 but the unzip folder is missing,
         * it extracts the archive synchronously before updateState.
         */
        public void bind(TemplateBean.Template template) {
            this.template = template;
            ImageLoader.load(activity, ServerConfig.serverUrl + template.getPreview(), preview);
            int state = AppUpdater.startDownload(template.getDownloadPath(), template.getSavePath());
            if (state == 3) {
                if (!FileUtils.exists(template.getUnzipPath())) {
                    ZipUtils.unzip(template.getSavePath(), template.getUnzipPath());
                }
            }
            updateState();
        }

        @Override
        public void onClick(View v) {
            if (template != null) {
                int state = AppUpdater.startDownload(template.getDownloadPath(), template.getSavePath());
                // States 2 and 1 ignore the tap. State 0 needs a network, starts the
                // download and returns without selecting. Other states select only after the
                // archive is extracted.
                if (state == 2 || state == 1) {
                    return;
                }
                if (state == 0) {
                    // Without an available account a toast is shown for 500 and no download
                    // starts.
                    if (!AccountUtils.isAvailable(activity)) {
                        ToastUtils.show(activity, StringIds.not_logged_in, 500);
                        return;
                    }
                    // The download dialog is shown only when the launcher flag is on. The progress
                    // state and the download start either way.
                    if (PhotoEditorLauncher.enabled) {
                        templateDialog = TemplateDownloadDialog.newInstance(template);
                        templateDialog.show(activity.getSupportFragmentManager(), templateDialog.getTag());
                    }
                    downloadProgress.setState(1);
                    // Passing this holder as the listener routes progress and the end state to the
                    // callbacks above.
                    AppUpdater.checkForUpdateFile(template.getDownloadPath(), template.getSavePath(), true, this);
                    return;
                }
                // A failed extraction ends the tap without selecting the template.
                if (!ZipUtils.ensureUnzipped(template.getSavePath(), template.getUnzipPath())) {
                    return;
                }
            }
            listener.onTemplateSelected(template);
        }

        /**
         * Progress stays visible for every state except 3. The highlight uses equals against the
         * listener's template, so it depends on how Template defines equality.
         */
        public void updateState() {
            int state = AppUpdater.startDownload(template.getDownloadPath(), template.getSavePath());
            downloadProgress.setState(state);
            CacheCleaner.addListener(template.getDownloadPath(), this);
            if (state == 3) {
                downloadProgress.setVisibility(View.GONE);
            } else {
                downloadProgress.setVisibility(View.VISIBLE);
            }
            if (template.equals(listener.getSelectedTemplate())) {
                ((FrameLayout) itemView).setForeground(selectedForeground);
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
        }

    }

    public interface TemplateListener {

        void onTemplateSelected(TemplateBean.Template baseTemplate);

        TemplateBean.Template getSelectedTemplate();

    }
}
