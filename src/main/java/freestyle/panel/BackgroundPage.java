/*
 * Tab page that lists remote background groups after the adapter's built-in entries, and sends
 * each tap to the shop, the image-background flow, the photo picker, a details screen or a group
 * overlay. Group data comes from loadData and onDataLoaded, and refresh simply calls reload. While
 * the page is attached it listens on the EventBus for BackgroundUpdateEvent and reloads when one
 * arrives. The tabs panel's last command controls which entry is highlighted and which branch the
 * image entry takes. imagePath carries a path from loadImage until the next tap on the image entry
 * uses it.
 */
package freestyle.panel;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.Analytics;
import event.Subscribe;
import base.BaseTab;
import event.BackgroundUpdateEvent;
import event.EventBus;
import editor.background.OverlayHost;
import helper.GroupNameResolver;
import helper.ImageLoader;
import selection.GroupListBuilder;
import app.picker.GroupAdapter;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import util.DensityUtils;
import util.StringUtil;
import decoration.SpaceItemDecoration;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.MoreDetailsActivity;
import com.prisario.photoeditor.entity.BgGroup;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BackgroundPage extends BaseTab {
    private GroupAdapter adapter;
    private ResourcePanel resourcePanel;
    private BackgroundTabsPanel tabs;
    private RecyclerView groupList;
    /**
     * Path set by loadImage and cleared after the image entry is next tapped; while it is set,
     * that tap loads this path instead of the ResourcePanel's.
     */
    private String imagePath;
    private FreestyleActivity activity;
    private FreestyleParentView parentView;
    /**
     * Remote groups in display order. A group's index here becomes the command its overlay applies
     * on confirm.
     */
    private List groups = new ArrayList();
    /**
     * Overlay shared with the other pages and owned by the tabs panel; the group, resource and
     * other overlay panels open on it.
     */
    private OverlayHost panelHost;

    public BackgroundPage(FreestyleActivity activity, FreestyleParentView parentView, BackgroundTabsPanel tabs, OverlayHost panelHost) {
        super(activity);
        this.activity = activity;
        this.parentView = parentView;
        this.tabs = tabs;
        this.panelHost = panelHost;
        initViews();
    }

    private void showGroup(ResourceBean.GroupBean groupBean) {
        // Gives -1 if the bean is not in groups. That value is then used both as the group index
        // and in the scroll offset.
        int indexOf = this.groups.indexOf(groupBean);
        List dataList = GroupListBuilder.build(groupBean.getDataList(), groupBean.getGroup_name(), 0);
        FreestyleActivity freestyleActivity = this.activity;
        new BackgroundGroupPanel(freestyleActivity, this.parentView, this.tabs, indexOf, dataList, GroupNameResolver.resolve(freestyleActivity, groupBean.getGroup_name())).attach(panelHost);
        // The adapter's default entries come before the groups, so their count is added. For
        // example, 3 default entries and group index 2 scroll to position 5.
        this.groupList.scrollToPosition(adapter.getDefaultCount() + indexOf);
    }

    public void refreshGroups() {
        adapter.updateGroups(this.groups);
    }

    public void initViews() {
        this.rootView = this.activity.getLayoutInflater().inflate(LayoutIds.freestyle_background, null);
        this.groupList = (RecyclerView) this.rootView.findViewById(ViewIds.group_recycler);
        int dp = DensityUtils.dp2px(this.activity, 4.0f);
        this.groupList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        // Adds 4dp spacing around the strip's items.
        this.groupList.addItemDecoration(new SpaceItemDecoration(0, true, false, dp, dp));
        this.adapter = new GroupAdapter(this.activity, new GroupAdapter.GroupListener() {
            @Override
            public int getSelectedColor() {
                return 0;
            }

            @Override
            public int getSelectedIndex() {
                // The entry matching the tabs panel's last command is highlighted, so it tracks
                // whatever was applied last.
                return tabs.getCommand();
            }

            @Override
            public void onBuiltInSelected(BgGroup bgGroup) {
                // -1 opens the shop, -3 the image background, -4 the photo picker
                if (bgGroup.getResourcesIndex() == -1) {
                    ShopActivity.openActivity(BackgroundPage.this.activity, 2, 1, false, 34);
                } else if (bgGroup.getResourcesIndex() == -3) {
                    String path;
                    // Closes any open overlay before the image-background flow opens the
                    // ResourcePanel.
                    BackgroundPage.this.activity.resetPanels();
                    // Command -4 is set once a photo from loadImage has been applied. It is
                    // converted to -3 with opacity 2 and the ResourcePanel opens over the image
                    // already shown.
                    if (tabs.getCommand() == -4) {
                        parentView.setOpacity(2);
                        tabs.applyCommand(-3);
                        // The ResourcePanel is created on first use in whichever branch runs, then
                        // reused.
                        if (BackgroundPage.this.resourcePanel == null) {
                            BackgroundPage.this.resourcePanel = new ResourcePanel(BackgroundPage.this.activity, parentView, tabs);
                        }
                        BackgroundPage.this.resourcePanel.show(BackgroundPage.this.panelHost);
                    } else if (tabs.getCommand() == -3) {
                        if (BackgroundPage.this.resourcePanel == null) {
                            BackgroundPage.this.resourcePanel = new ResourcePanel(BackgroundPage.this.activity, parentView, tabs);
                        }
                        BackgroundPage.this.resourcePanel.show(BackgroundPage.this.panelHost);
                    } else {
                        // Any other command means no image background is showing yet, so one must
                        // be loaded before the panel opens.
                        final SeekBar seekBar = (CustomSeekBar) BackgroundPage.this.activity.findViewById(ViewIds.background_seek_bar);
                        if (BackgroundPage.this.resourcePanel == null) {
                            BackgroundPage.this.resourcePanel = new ResourcePanel(BackgroundPage.this.activity, parentView, tabs);
                        }
                        int opacity = 2;
                        // Without a pending imagePath, the ResourcePanel's path is used together
                        // with the seek bar's current progress as opacity. With one, opacity stays
                        // 2.
                        if (BackgroundPage.this.imagePath == null) {
                            path = BackgroundPage.this.resourcePanel.getPath();
                            opacity = seekBar.getProgress();
                        } else {
                            path = BackgroundPage.this.imagePath;
                        }
                        // Final copies, because the asynchronous callback captures them.
                        final String loadedPath = path;
                        final int loadedOpacity = opacity;
                        ImageLoader.loadBitmap(activity, path, new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                // Opacity, path, the -3 command and the panel are applied only
                                // after the bitmap arrives; if the load never completes, none of
                                // these happen.
                                parentView.setBitmap(bitmap);
                                parentView.setOpacity(loadedOpacity);
                                parentView.setImagePath(loadedPath);
                                tabs.applyCommand(-3);
                                BackgroundPage.this.resourcePanel.show(panelHost);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable drawable) {
                            }
                        });
                    }
                    // Cleared in every branch, including before the asynchronous load above
                    // finishes, which already holds its own copy of the path.
                    BackgroundPage.this.imagePath = null;
                } else if (bgGroup.getResourcesIndex() == -4) {
                    // Opens the picker limited to one photo.
                    PhotoSelectActivity.openActivity(BackgroundPage.this.activity, 52, new PhotoSelectCallback(),
                            new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6));
                } else {
                    showGroup(bgGroup.getGroupBean());
                }
            }

            @Override
            public void onRemoteSelected(ResourceBean.GroupBean groupBean) {
                // Remote groups not yet available open their details screen instead of an overlay.
                MoreDetailsActivity.start(BackgroundPage.this.activity, 0, groupBean, 39);
            }
        }, true);
        this.groupList.setAdapter(this.adapter);
        // Binds the list, empty at this point, right away; refresh then reloads and fills it.
        refreshGroups();
        refresh();
    }

    /**
     * Dropped if the ResourcePanel has not been created yet, which happens on the first tap of the
     * image entry.
     */
    public void applyColor(String color) {
        ResourcePanel panel = this.resourcePanel;
        if (panel != null) {
            panel.setColor(color);
        }
    }

    /**
     * Applies the photo with opacity 0 and command -4 and keeps the path, so the next tap on the
     * image entry takes the -4 branch or reuses the path.
     */
    public void loadImage(final String path) {
        ResourcePanel panel = this.resourcePanel;
        if (panel != null) {
            panel.reset();
        }
        this.imagePath = path;
        ImageLoader.loadBitmap(this.activity, path, new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                parentView.setBitmap(bitmap);
                parentView.setOpacity(0);
                parentView.setImagePath(path);
                tabs.applyCommand(-4);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable drawable) {
            }
        });
    }

    /**
     * Opens the first group whose name matches; with no match or no groups it does nothing.
     */
    public void selectGroupByName(String groupName) {
        if (!this.groups.isEmpty()) {
            Iterator it = this.groups.iterator();
            while (it.hasNext()) {
                ResourceBean.GroupBean groupBean = (ResourceBean.GroupBean) it.next();
                if (StringUtil.isEqual(groupBean.getGroup_name(), groupName)) {
                    showGroup(groupBean);
                    return;
                }
            }
        }
    }

    @Override
    protected Object loadData(Object params) {
        return Analytics.getResourceBean();
    }

    @Override
    protected void onDataLoaded(Object params, Object result) {
        // A null result keeps the current groups; otherwise the list is replaced as a whole and
        // rebound.
        if (result != null) {
            List<ResourceBean.GroupBean> backgrounds = ((ResourceBean) result).getBackgrounds();
            this.groups.clear();
            this.groups.addAll(backgrounds);
            refreshGroups();
        }
    }

    @Override
    public void onAttach(ViewGroup container) {
        super.onAttach(container);
        EventBus.getInstance().register(this);
        Analytics.requestUpdate();
    }

    @Override
    public void onDetach() {
        EventBus.getInstance().unregister(this);
        super.onDetach();
    }

    @Subscribe
    public void onBackgroundUpdate(BackgroundUpdateEvent event) {
        refresh();
    }

    @Override
    public boolean canGoBack() {
        // While an overlay is showing, back is claimed so that it can close the overlay first.
        if (panelHost.isPanelShowing()) {
            return true;
        }
        return super.canGoBack();
    }

    @Override
    public void refresh() {
        reload();
    }
}
