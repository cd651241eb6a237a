/*
 * Shows the row of background groups and routes each tap to the shop, the custom image picker, the
 * photo picker or a BackgroundGroupPanel for that group. Group data comes from Analytics through
 * loadData and onDataLoaded, and is reloaded whenever a BackgroundUpdateEvent arrives while the
 * tab is attached. The tab writes the FitView background directly and reports what is active
 * through the shared selected type on BackgroundTabs. A photo path stored by loadBackground
 * changes how the next custom-image tap behaves, and that tap clears the path.
 */
package editor.background;

import event.Subscribe;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.MoreDetailsActivity;
import com.prisario.photoeditor.entity.BgGroup;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import app.picker.GroupAdapter;
import base.BaseTab;
import event.EventBus;
import app.data.Analytics;
import decoration.SpaceItemDecoration;
import event.BackgroundUpdateEvent;
import selection.GroupListBuilder;
import helper.GroupNameResolver;
import helper.ImageLoader;
import app.blur.EditorHost;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import util.DensityUtils;
import util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BackgroundGroupTab extends BaseTab {
    private GroupAdapter adapter;
    private PhotoEditorActivity activity;
    /**
     * Replaced as a whole by onDataLoaded; a group's position here is the groupIndex handed to its
     * panel.
     */
    private List<ResourceBean.GroupBean> groups = new ArrayList();
    /**
     * Set by loadBackground and cleared by the next tap on the custom image entry, so it affects
     * only that one tap.
     */
    private String imagePath;
    private EditorHost host;
    private FitView fitView;
    private RecyclerView groupList;
    private OverlayHost overlay;
    /**
     * Created on the first custom image tap and then reused, so search input and reset reach the
     * same picker later.
     */
    private CustomBackgroundPicker picker;
    private BackgroundTabs tabs;

    public BackgroundGroupTab(PhotoEditorActivity activity, EditorHost host, FitView fitView, BackgroundTabs tabs, OverlayHost overlay) {
        super(activity);
        this.activity = activity;
        this.host = host;
        this.fitView = fitView;
        this.tabs = tabs;
        this.overlay = overlay;
        initView();
    }

    private void showGroupPanel(ResourceBean.GroupBean group) {
        int index = this.groups.indexOf(group);
        // The items are built from the group's data list and name with a last argument of 0, and
        // the title is resolved from the same name.
        List list = GroupListBuilder.build(group.getDataList(), group.getGroup_name(), 0);
        new BackgroundGroupPanel(this.activity, this.fitView, this.tabs, index, list, GroupNameResolver.resolve(this.activity, group.getGroup_name())).show(this.overlay);
        // Group rows come after the adapter's default entries, so with a default count of 3 the
        // group at index 2 is at row 5.
        this.groupList.scrollToPosition(this.adapter.getDefaultCount() + index);
    }

    public void refreshGroups() {
        this.adapter.updateGroups(this.groups);
    }

    public void initView() {
        this.rootView = this.activity.getLayoutInflater().inflate(LayoutIds.background_group_tab, null);
        this.groupList = (RecyclerView) this.rootView.findViewById(ViewIds.group_recycler);
        int spacing = DensityUtils.dp2px(this.activity, 4.0f);
        this.groupList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        this.groupList.addItemDecoration(new SpaceItemDecoration(0, true, false, spacing, spacing));
        this.adapter = new GroupAdapter(this.activity, new GroupAdapter.GroupListener() {
            @Override
            public void onRemoteSelected(ResourceBean.GroupBean group) {
                MoreDetailsActivity.start(BackgroundGroupTab.this.activity, 0, group, 39);
            }

            // -1 opens the shop, -3 is the custom image background, -4 picks a photo
            @Override
            public void onBuiltInSelected(final BgGroup bgGroup) {
                int selectedColor;
                if (bgGroup.getResourcesIndex() == -1) {
                    ShopActivity.openActivity(BackgroundGroupTab.this.activity, 0, 1, false, 34);
                    return;
                }
                if (bgGroup.getResourcesIndex() == -3) {
                    // The background is already a picked photo (-4), so it is only switched to
                    // blur level 2 and marked as custom (-3) without loading again.
                    if (BackgroundGroupTab.this.tabs.getSelectedType() == -4) {
                        BackgroundGroupTab.this.fitView.setBlurLevel(2);
                        BackgroundGroupTab.this.tabs.setSelectedType(-3);
                        if (BackgroundGroupTab.this.picker == null) {
                            BackgroundGroupTab.this.picker = new CustomBackgroundPicker(BackgroundGroupTab.this.activity, BackgroundGroupTab.this.host, BackgroundGroupTab.this.fitView, BackgroundGroupTab.this.tabs);
                        }
                        BackgroundGroupTab.this.picker.show(BackgroundGroupTab.this.overlay);
                    } else if (BackgroundGroupTab.this.tabs.getSelectedType() == -3) {
                        if (BackgroundGroupTab.this.picker == null) {
                            BackgroundGroupTab.this.picker = new CustomBackgroundPicker(BackgroundGroupTab.this.activity, BackgroundGroupTab.this.host, BackgroundGroupTab.this.fitView, BackgroundGroupTab.this.tabs);
                        }
                        BackgroundGroupTab.this.picker.show(BackgroundGroupTab.this.overlay);
                    } else {
                        // For any other type the image is loaded again; the seek bar is read
                        // before the load starts, so its current progress is used.
                        SeekBar bar = (CustomSeekBar) BackgroundGroupTab.this.host.getContentView().findViewById(ViewIds.seek_bar);
                        if (BackgroundGroupTab.this.picker == null) {
                            BackgroundGroupTab.this.picker = new CustomBackgroundPicker(BackgroundGroupTab.this.activity, BackgroundGroupTab.this.host, BackgroundGroupTab.this.fitView, BackgroundGroupTab.this.tabs);
                        }
                        // A photo path from loadBackground wins over the picker's own path.
                        final String path = BackgroundGroupTab.this.imagePath == null ? BackgroundGroupTab.this.picker.getImagePath() : BackgroundGroupTab.this.imagePath;
                        // With no stored photo the blur level follows the seek bar, so progress 5
                        // gives level 5; with a stored photo it is fixed at 2, matching the first
                        // branch.
                        if (BackgroundGroupTab.this.imagePath == null) {
                            selectedColor = bar.getProgress();
                        } else {
                            selectedColor = 2;
                        }
                        final int position = selectedColor;
                        // The background, blur and selected type change only when the bitmap
                        // arrives, and the picker opens after that.
                        ImageLoader.loadBitmap(BackgroundGroupTab.this.activity, path, new CustomTarget() {
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }

                            public void onBitmapLoaded(Bitmap resource, Transition transition) {
                                BackgroundGroupTab.this.fitView.setBgBitmap(resource);
                                BackgroundGroupTab.this.fitView.setBlurLevel(position);
                                BackgroundGroupTab.this.fitView.setBgPath(path);
                                BackgroundGroupTab.this.tabs.setSelectedType(-3);
                                BackgroundGroupTab.this.picker.show(BackgroundGroupTab.this.overlay);
                            }

                            @Override
                            public void onResourceReady(Object obj, Transition transition) {
                                onBitmapLoaded((Bitmap) obj, transition);
                            }
                        });
                    }
                    // The path was already copied into the final local for the load callback, so
                    // clearing it here does not affect that load.
                    BackgroundGroupTab.this.imagePath = null;
                    return;
                }
                if (bgGroup.getResourcesIndex() == -4) {
                    // Opens the photo selector with a limit of one photo under request code 52.
                    PhotoSelectActivity.openActivity(BackgroundGroupTab.this.activity, 52, new PhotoSelectCallback(), new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6));
                } else {
                    // Any other index stands for a downloaded group and opens its item panel.
                    BackgroundGroupTab.this.showGroupPanel(bgGroup.getGroupBean());
                }
            }

            @Override
            public int getSelectedIndex() {
                // The adapter highlights by the shared selected type, so the group index stored by
                // a confirmed BackgroundGroupPanel highlights that group.
                return BackgroundGroupTab.this.tabs.getSelectedType();
            }

            @Override
            public int getSelectedColor() {
                return 0;
            }
        }, true);
        this.groupList.setAdapter(this.adapter);
        // groups is still empty here, so the adapter first gets an empty list; refresh() then
        // starts the reload that fills it.
        refreshGroups();
        refresh();
    }

    public void onSearchInput(String text) {
        CustomBackgroundPicker customBackgroundPicker = this.picker;
        if (customBackgroundPicker != null) {
            customBackgroundPicker.onSearchInput(text);
        }
    }

    public void loadBackground(final String path) {
        CustomBackgroundPicker customBackgroundPicker = this.picker;
        if (customBackgroundPicker != null) {
            // Resetting the picker first makes it drop its own state before the new photo takes
            // over.
            customBackgroundPicker.reset();
        }
        this.imagePath = path;
        ImageLoader.loadBitmap(this.activity, path, new CustomTarget() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            public void onBitmapLoaded(Bitmap resource, Transition transition) {
                BackgroundGroupTab.this.fitView.setBgBitmap(resource);
                // A picked photo is shown with blur level 0 and marked -4, the state the next
                // custom image tap checks for.
                BackgroundGroupTab.this.fitView.setBlurLevel(0);
                BackgroundGroupTab.this.fitView.setBgPath(path);
                BackgroundGroupTab.this.tabs.setSelectedType(-4);
            }

            @Override
            public void onResourceReady(Object obj, Transition transition) {
                onBitmapLoaded((Bitmap) obj, transition);
            }
        });
    }

    public void selectGroupByName(String name) {
        // Only the first group whose name matches opens a panel; with no match nothing happens.
        if (!this.groups.isEmpty()) {
            for (ResourceBean.GroupBean groupBean : this.groups) {
                if (StringUtil.isEqual(groupBean.getGroup_name(), name)) {
                    showGroupPanel(groupBean);
                    return;
                }
            }
        }
    }

    @Override
    protected Object loadData(Object cacheKey) {
        return Analytics.getResourceBean();
    }

    @Override
    protected void onDataLoaded(Object cacheKey, Object data) {
        // Null data leaves the current groups and adapter untouched.
        if (data == null) {
            return;
        }
        ResourceBean resourceBean = (ResourceBean) data;
        List<ResourceBean.GroupBean> backgrounds = resourceBean.getBackgrounds();
        // Cleared first so a reload replaces the list instead of appending duplicate groups.
        this.groups.clear();
        this.groups.addAll(backgrounds);
        refreshGroups();
    }

    @Override
    public void onAttach(ViewGroup host) {
        super.onAttach(host);
        // Registration is paired with the unregister in onDetach, so update events reach the tab
        // only while it is attached.
        EventBus.getInstance().register(this);
        // Asks for fresh resource data each time the tab is attached.
        Analytics.requestUpdate();
    }

    @Override
    public void onDetach() {
        EventBus.getInstance().unregister(this);
        super.onDetach();
    }

    @Subscribe
    public void onBackgroundUpdate(BackgroundUpdateEvent event) {
        // Any background update reloads the group data through refresh().
        refresh();
    }

    @Override
    public void refresh() {
        reload();
    }
}
