/*
 * Shows a picker of background groups, with a fixed set of built-in entries first and remote
 * resource groups after them. The constructor picks the built-in entries from the mainGroup flag
 * and the launcher config, and updateGroups appends the remote groups. GroupViewHolder draws each
 * row by its resourcesIndex. For remote groups it asks AppUpdater for the batch-download state and
 * follows progress through DownloadListener callbacks registered with CacheCleaner. Selection
 * lives in GroupListener: rows read its selected index and color to draw highlights and send taps
 * back to it, and refreshChecks reruns only that highlight step.
 */
package app.picker;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.BgGroup;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.view.ColorButton;

import app.config.TabDefinition;
import app.config.AppUpdater;
import app.config.ServerConfig;
import helper.GroupNameResolver;
import helper.ImageLoader;
import app.bridge.PhotoEditorLauncher;
import app.resources.ColorIds;
import app.ids.LayoutIds;
import app.resources.ResourceIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.download.CacheCleaner;
import downloader.DownloadListener;
import util.DensityUtils;
import util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows with a negative resourcesIndex are built-in entries and the rest are remote groups, so one
 * int space covers both and selection compares against it directly.
 */
public class GroupAdapter extends RecyclerView.Adapter {

    private BaseActivity activity;
    private GroupListener listener;
    /**
     * Filled rounded shape placed behind the icon of the -1, -3 and -4 rows in updateState.
     */
    private GradientDrawable backgroundDrawable;
    /**
     * Stroke-only rounded shape set as the row foreground, so the outline draws over the row
     * content when the row is selected.
     */
    private GradientDrawable selectedDrawable;

    /**
     * Holds defaultGroups first, then the remote groups, so remote group i sits at position
     * getDefaultCount() + i.
     */
    private final List groups = new ArrayList<>();
    /**
     * Built once in the constructor and copied back into groups on every updateGroups call, so the
     * built-in rows survive each refresh.
     */
    private final List defaultGroups = new ArrayList<>();

    /**
     * 5dp in pixels, shared by both drawables so the fill and the selection stroke have matching
     * corners.
     */
    private int cornerRadius;

    /**
     * With mainGroup true and remote enabled the rows are -1, -3, -4. With mainGroup false in a
     * MultiFitActivity and no tab definitions, they are only -5 and -6.
     */
    public GroupAdapter(BaseActivity activity, GroupListener listener, boolean mainGroup) {
        this.activity = activity;
        this.listener = listener;
        this.cornerRadius = DensityUtils.dp2px(activity, 5F);
        this.backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(androidx.core.content.ContextCompat.getColor(this.activity, ColorIds.group_background));
        backgroundDrawable.setCornerRadius(cornerRadius);
        this.selectedDrawable = new GradientDrawable();
        selectedDrawable.setStroke(DensityUtils.dp2px(this.activity, 2F), androidx.core.content.ContextCompat.getColor(this.activity, ColorIds.selected_stroke));
        selectedDrawable.setCornerRadius(cornerRadius);
        // 添加默认分组
        if (mainGroup) {
            // The template group is listed only when the resource config enables remote resources.
            if (PhotoEditorLauncher.getConfig().getResourceConfig().isRemoteEnabled()) {
                defaultGroups.add(new BgGroup(-1, ResourceIds.bg_group_template, StringIds.bg_group_template));
            }
            defaultGroups.add(new BgGroup(-3, ResourceIds.bg_group_color, StringIds.bg_group_color));
            defaultGroups.add(new BgGroup(-4, ResourceIds.bg_group_custom_color, StringIds.bg_group_custom_color));
        } else {
            // The "none" entry (-2) is left out when the host is a MultiFitActivity.
            if (!(activity instanceof MultiFitActivity)) {
                defaultGroups.add(new BgGroup(-2, 0, StringIds.bg_group_none));
            }
            defaultGroups.add(new BgGroup(-5, 0, StringIds.bg_group_white));
            defaultGroups.add(new BgGroup(-6, 0, StringIds.bg_group_black));
            List<TabDefinition> tabDefinitions = (List<TabDefinition>) PhotoEditorLauncher.getConfig().getResourceConfig().getTabDefinitions();
            // Rows follow the order of the tab definitions, and a type other than 0, 1 or 2 adds
            // nothing. Two definitions of the same type give two rows with the same index.
            for (TabDefinition tabDefinition : tabDefinitions) {
                // tab types 0, 1 and 2 map to the built-in groups -7, -8 and -9
                if (tabDefinition.getType() == 0) {
                    defaultGroups.add(new BgGroup(-7, tabDefinition.getIconRes(), tabDefinition.getTitleRes()));
                } else if (tabDefinition.getType() == 1) {
                    defaultGroups.add(new BgGroup(-8, tabDefinition.getIconRes(), tabDefinition.getTitleRes()));
                } else if (tabDefinition.getType() == 2) {
                    defaultGroups.add(new BgGroup(-9, tabDefinition.getIconRes(), tabDefinition.getTitleRes()));
                }
            }
        }
        // Filling groups here lets the built-in rows show before any updateGroups call.
        groups.addAll(defaultGroups);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(((GroupViewHolder) holder), position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolderPartial(((GroupViewHolder) holder), position, payloads);
    }

    /**
     * Number of leading built-in rows, which is the offset of the first remote group.
     */
    public int getDefaultCount() {
        return defaultGroups.size();
    }

    /**
     * The "check" payload sends each row through bindHolderPartial, which reruns only updateState
     * and leaves labels and icons as they are.
     */
    public void refreshChecks() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void bindHolder(GroupViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * An empty payload list goes to the base implementation, which calls the two-argument
     * onBindViewHolder and so does a full bind.
     */
    public void bindHolderPartial(GroupViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        holder.updateState(position);
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_bg_group, parent, false));
    }

    /**
     * Remote groups get index i from their place in groupBeans, which keeps them non-negative and
     * apart from the built-in rows. A null list leaves only the defaults.
     */
    public void updateGroups(List<ResourceBean.GroupBean> groupBeans) {
        groups.clear();
        groups.addAll(defaultGroups);
        if (groupBeans != null) {
            for (int i = 0; i < groupBeans.size(); i++) {
                groups.add(new BgGroup(i, groupBeans.get(i)));
            }
        }
        // The whole list is replaced, so every row is rebound rather than diffed.
        notifyDataSetChanged();
    }

    /**
     * Each holder is both the row view and a download listener, registered under its group name in
     * updateState.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, DownloadListener {

        /**
         * Set by bind, and read by the click handler, updateState and the download callbacks.
         */
        private BgGroup group;
        private FrameLayout container;
        private ImageView icon;
        private ColorButton colorButton;
        private TextView label;
        private DownloadProgressView progress;

        public GroupViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(ViewIds.group_container);
            icon = (ImageView) itemView.findViewById(ViewIds.group_icon);
            colorButton = itemView.findViewById(ViewIds.color_button);
            label = (TextView) itemView.findViewById(ViewIds.group_name);
            progress = (DownloadProgressView) itemView.findViewById(ViewIds.download_progress);
            itemView.setOnClickListener(this);
        }

        /**
         * Acts only when the key equals this holder's current group name, so built-in rows (null
         * bean) ignore it. For example, 512 of 2048 bytes shows 0.25.
         */
        @Override
        public void onProgress(String key, long currentBytes, long totalBytes) {
            if (group.getGroupBean() != null) {
                if (StringUtil.isEqual(group.getGroupBean().getGroup_name(), key)) {
                    progress.setState(2);
                    progress.setProgress((float) currentBytes / (float) totalBytes);
                }
            }
        }

        /**
         * A start puts the bar into state 2 and resets it to zero.
         */
        @Override
        public void onStart(String key) {
            if (group.getGroupBean() != null) {
                if (StringUtil.isEqual(group.getGroupBean().getGroup_name(), key)) {
                    progress.setState(2);
                    progress.setProgress(0);
                }
            }
        }

        /**
         * End state 2 resets the view and opens the update dialog, end state 0 sets the view to
         * state 3, and any other end state resets it to 0.
         */
        @Override
        public void onEnd(String key, int state) {
            if (group.getGroupBean() != null) {
                if (StringUtil.isEqual(group.getGroupBean().getGroup_name(), key)) {
                    if (state == 2) {
                        progress.setState(0);
                        AppUpdater.showUpdateDialog(activity);
                    } else if (state == 0) {
                        progress.setState(3);
                    } else {
                        progress.setState(0);
                    }
                }
            }
        }

        /**
         * Picks the label source and the icon or color-swatch look by resourcesIndex. It then
         * falls through to updateState, so a full bind and a check refresh apply the same
         * selection and progress logic.
         */
        public void bind(int position) {
            group = (BgGroup) groups.get(position);
            // negative indexes are the built-in groups, the others are remote resource groups
            if (group.getResourcesIndex() == -1) {
                label.setText(group.getNameId());
                icon.setVisibility(View.VISIBLE);
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Clears any ImageLoader request on this recycled view before it takes a plain
                // drawable resource.
                ImageLoader.clear(activity, icon);
                icon.setImageResource(group.getIconId());
                colorButton.setVisibility(View.GONE);
            } else if (group.getResourcesIndex() == -2) {
                label.setText(group.getNameId());
                icon.setVisibility(View.GONE);
                colorButton.setVisibility(View.VISIBLE);
                // The swatch's display mode and color here are placeholders; updateState sets the
                // real color for the -2 row.
                colorButton.setDisplayMode(1);
                colorButton.setCornerRadius(DensityUtils.dp2px(activity, 5F));
                colorButton.setColor(Color.TRANSPARENT, false);
            } else if (group.getResourcesIndex() == -3) {
                label.setText(group.getNameId());
                icon.setVisibility(View.VISIBLE);
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clear(activity, icon);
                icon.setImageResource(group.getIconId());
                colorButton.setVisibility(View.GONE);
            } else if (group.getResourcesIndex() == -4) {
                label.setText(group.getNameId());
                icon.setVisibility(View.VISIBLE);
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clear(activity, icon);
                icon.setImageResource(group.getIconId());
                colorButton.setVisibility(View.GONE);
            } else if (group.getResourcesIndex() == -5) {
                label.setText(group.getNameId());
                icon.setVisibility(View.GONE);
                colorButton.setVisibility(View.VISIBLE);
                colorButton.setDisplayMode(3);
                colorButton.setCornerRadius(DensityUtils.dp2px(activity, 5F));
                colorButton.setColor(Color.WHITE, false);
            } else if (group.getResourcesIndex() == -6) {
                label.setText(group.getNameId());
                icon.setVisibility(View.GONE);
                colorButton.setVisibility(View.VISIBLE);
                colorButton.setDisplayMode(3);
                colorButton.setCornerRadius(DensityUtils.dp2px(activity, 5F));
                colorButton.setColor(Color.BLACK, false);
            } else if (group.getResourcesIndex() == -7) {
                label.setText(group.getNameId());
                icon.setVisibility(View.VISIBLE);
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadRounded(activity, group.getIconId(), icon, 5);
                colorButton.setVisibility(View.GONE);
            } else if (group.getResourcesIndex() == -8) {
                label.setText(group.getNameId());
                icon.setVisibility(View.VISIBLE);
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadRounded(activity, group.getIconId(), icon, 5);
                colorButton.setVisibility(View.GONE);
            } else if (group.getResourcesIndex() == -9) {
                label.setText(group.getNameId());
                icon.setVisibility(View.VISIBLE);
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadRounded(activity, group.getIconId(), icon, 5);
                colorButton.setVisibility(View.GONE);
            } else {
                // Remote groups take their label from the group name through GroupNameResolver
                // instead of a string resource.
                label.setText(GroupNameResolver.resolve(activity, group.getGroupBean().getGroup_name()));
                icon.setVisibility(View.VISIBLE);
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Cache file name is groupDir plus the hashCode of the relative URL.
                // String.hashCode can be negative, so the name may start with '-'.
                String localPath = ServerConfig.groupDir + group.getGroupBean().getGroup_bg_url().hashCode();
                if (new File(localPath).exists()) {
                    ImageLoader.loadRounded(activity, localPath, icon, 5);
                } else {
                    ImageLoader.loadRounded(activity, ServerConfig.serverUrl + group.getGroupBean().getGroup_bg_url(), icon, 5);
                    AppUpdater.checkForUpdateFile(ServerConfig.serverUrl + group.getGroupBean().getGroup_bg_url(),
                            localPath, true, null);
                }
                colorButton.setVisibility(View.GONE);
            }
            updateState(position);
        }

        /**
         * Relies on group from the last bind, so it must only run after bind for this position.
         */
        public void updateState(int position) {
            // The "none" swatch shows the listener's selected color only while it is the selected
            // group, and otherwise goes back to transparent.
            if (group.getResourcesIndex() == -2) {
                if (listener.getSelectedIndex() == group.getResourcesIndex()) {
                    colorButton.setColor(listener.getSelectedColor(), true);
                } else {
                    colorButton.setColor(Color.TRANSPARENT, false);
                }
            } else if (group.getResourcesIndex() == -1
                    || group.getResourcesIndex() == -3
                    || group.getResourcesIndex() == -4) {
                // The -1, -3 and -4 rows get the filled background and a white icon tint. Every
                // other row clears both, because recycled views keep these settings otherwise.
                container.setBackground(backgroundDrawable);
                icon.setColorFilter(Color.WHITE);
            } else {
                container.setBackground(null);
                icon.setColorFilter(null);
            }
            // Built-in rows never download, so their progress view is hidden.
            if (group.getResourcesIndex() < 0) {
                progress.setVisibility(View.GONE);
            } else {
                // The group name is the batch key and backgroundDir + group name is the target
                // folder.
                // The URL list and startBatchDownload are rebuilt on every bind and every check
                // refresh.
                String groupName = group.getGroupBean().getGroup_name();
                String parentPath = ServerConfig.backgroundDir + group.getGroupBean().getGroup_name();
                List urls = new ArrayList<>();
                for (ResourceBean.GroupBean.DataListBean item : group.getGroupBean().getDataList()) {
                    urls.add(ServerConfig.serverUrl + item.getUrl());
                }
                // The URL list and the start call are rebuilt each time. The returned state goes
                // straight to the progress view, and state 3 hides it.
                int state = AppUpdater.startBatchDownload(groupName, parentPath, urls);
                progress.setState(state);
                CacheCleaner.addListener(groupName, this);
                if (state == 3) {
                    progress.setVisibility(View.GONE);
                } else {
                    progress.setVisibility(View.VISIBLE);
                }
            }
            // Remote indices start at 0 and built-in ones are negative, so at most one kind of row
            // can match a given selected index.
            container.setForeground(listener.getSelectedIndex() == group.getResourcesIndex() ?
                    selectedDrawable : null);
        }

        @Override
        public void onClick(View v) {
            if (group.getResourcesIndex() < 0) {
                listener.onBuiltInSelected(group);
            } else {
                String groupName = group.getGroupBean().getGroup_name();
                String parentPath = ServerConfig.backgroundDir + group.getGroupBean().getGroup_name();
                List urls = new ArrayList<>();
                for (ResourceBean.GroupBean.DataListBean item : group.getGroupBean().getDataList()) {
                    urls.add(ServerConfig.serverUrl + item.getUrl());
                }
                int state = AppUpdater.startBatchDownload(groupName, parentPath, urls);
                if (state != 2 && state != 1) {
                    if (state == 0) {
                        listener.onRemoteSelected(group.getGroupBean());
                    } else {
                        listener.onBuiltInSelected(group);
                    }
                }
            }
        }

    }


    /**
     * The adapter keeps no selection of its own. It reads the index and color from this listener
     * on every updateState.
     */
    public interface GroupListener {

        void onRemoteSelected(ResourceBean.GroupBean groupBean);

        void onBuiltInSelected(BgGroup group);

        int getSelectedColor();

        int getSelectedIndex();

    }

}
