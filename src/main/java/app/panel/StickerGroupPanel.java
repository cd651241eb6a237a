/*
 * Sliding panel that lists sticker groups as ViewPager2 pages, with a tab strip kept in step by
 * CustomTabMediator. Three built-in groups, history, custom and default, take indices 0 to 2.
 * Remote groups produced by loadData and delivered to onDataLoaded are appended after them.
 * refreshGroups rebuilds the combined list and restores the selected page, and a group requested
 * before remote data arrives is remembered and scrolled to once it loads. Remote tab covers come
 * from a local cache file when present; otherwise they load from the server while the file
 * downloads in the background.
 */
package app.panel;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.entity.ResourceBean.GroupBean;
import com.lfj.common.view.viewpager.CustomTabLayout;
import com.lfj.common.view.viewpager.CustomTabMediator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.adapter.GroupAdapter;
import app.config.AppUpdater;
import app.config.ServerConfig;
import app.data.Analytics;
import app.bridge.PhotoEditorLauncher;
import app.store.DownloadChecker;

import helper.ImageLoader;

import res.Drawables;
import res.Ids;
import res.Layouts;

/**
 * 贴图分组面板。
 *
 * <p>提供贴图分组选择与分组数据加载等能力。</p>
 */
public class StickerGroupPanel extends SlidingPanel implements View.OnClickListener {
    /** 当前展示的根布局。 */
    private View rootView;
    /** 页签导航。 */
    private final CustomTabLayout tabLayout;
    /** 分组页卡容器。 */
    private final ViewPager2 viewPager;
    /** 分组页卡适配器。 */
    private GroupAdapter adapter;
    /** 页卡与标签同步器。 */
    private CustomTabMediator tabMediator;
    /** 当前选中的组。 */
    private GroupBean selectedGroup;
    /** 页面展示的全部分组。 */
    private final List allGroups = new ArrayList();
    /** 内置分组（历史、自定义、默认）。 */
    private final List builtinGroups = new ArrayList();
    /** 远端拉取到的分组。 */
    private List remoteGroups;
    /** 数据加载完成前请求跳转的分组名。 */
    private String pendingGroupName;

    /**
     * 创建贴图分组面板。
     *
     * @param activity 当前编辑器页面。
     */
    public StickerGroupPanel(AppCompatActivity activity) {
        // super looks up the shared container; rootView is added to it only by showPanel.
        super(activity);
        this.rootView = activity.getLayoutInflater().inflate(Layouts.stickerGroupPanel, null);
        // Consumes every touch on the panel so it does not reach the views underneath.
        this.rootView.setOnTouchListener((v, event) -> true);
        this.rootView.findViewById(Ids.shopButton).setOnClickListener(this);
        // Visibility is fixed at construction from the pro flag and does not follow later changes
        // to that status.
        this.rootView.findViewById(Ids.shopButton).setVisibility(
                PhotoEditorLauncher.getConfig().getUserInfo().isPro() ? View.VISIBLE : View.GONE);
        this.rootView.findViewById(Ids.closeButton).setOnClickListener(this);
        this.tabLayout = (CustomTabLayout) this.rootView.findViewById(Ids.groupTabLayout);
        this.viewPager = (ViewPager2) this.rootView.findViewById(Ids.groupViewPager);
        // Page swipes and tab taps both update selectedGroup, which refreshGroups uses to reselect
        // the same group after rebuilding the list.
        this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Relies on allGroups having the same order as the list given to the adapter.
                selectedGroup = (GroupBean) allGroups.get(position);
            }
        });

        this.adapter = new GroupAdapter(activity);
        this.viewPager.setAdapter(this.adapter);
        // Tab views are bound by position; positions 0 to 2 get fixed icons matching the built-in
        // groups.
        tabMediator = new CustomTabMediator(this.tabLayout, this.viewPager,
                new CustomTabMediator.TabConfigurator() {
                    @Override
                    public int getTabLayoutId() {
                        return Layouts.stickerGroupTab;
                    }

                    @Override
                    public void onBindTab(View view, int position) {
                        ImageView coverView = (ImageView) view.findViewById(Ids.tabIcon);
                        if (position == 0) {
                            // Clears any image loaded into the reused tab view before setting the
                            // fixed icon.
                            ImageLoader.clear(activity, coverView);
                            coverView.setImageResource(Drawables.historyGroupIcon);
                        } else if (position == 1) {
                            ImageLoader.clear(activity, coverView);
                            coverView.setImageResource(Drawables.customGroupIcon);
                        } else if (position == 2) {
                            ImageLoader.loadResource(activity, Drawables.defaultGroupIcon, coverView);
                        } else {
                            GroupBean groupBean = (GroupBean) allGroups.get(position);
                            // The name is the String hashCode of the relative cover URL, not
                            // AppUpdater.hashUrl, and the same path is the download target below,
                            // so later binds find the file.
                            String coverPath = ServerConfig.groupDir + groupBean.getGroup_bg_url().hashCode();
                            if (new File(coverPath).exists()) {
                                ImageLoader.load(activity, coverPath, coverView);
                            } else {
                                // Until the file exists, the cover loads from the server URL, and
                                // each bind of this tab queues the download again.
                                ImageLoader.load(activity, ServerConfig.serverUrl +
                                        groupBean.getGroup_bg_url(), coverView);
                                // Resumable download straight to coverPath with no listener, so
                                // nothing rebinds the tab when it finishes; a later bind picks up
                                // the cached file.
                                AppUpdater.checkForUpdateFile(ServerConfig.serverUrl +
                                        groupBean.getGroup_bg_url(), coverPath, true, null);
                            }
                        }
                    }
                });

        // Attached before any data is set; refreshGroups below supplies the first list.
        tabMediator.attach();
        // Built-ins are added as history, custom, default to match tab positions 0, 1, 2 and the
        // indices used by refreshHistoryState and refreshCustomState.
        GroupBean historyGroup = new GroupBean();
        historyGroup.setGroup_name("history");
        builtinGroups.add(historyGroup);
        GroupBean customGroup = new GroupBean();
        customGroup.setGroup_name("custom");
        builtinGroups.add(customGroup);
        GroupBean defaultGroup = new GroupBean();
        defaultGroup.setGroup_name("default");
        builtinGroups.add(defaultGroup);
        // The default group starts selected, so the panel opens on index 2.
        this.selectedGroup = defaultGroup;
        // Shows the built-in groups at once; loadGroups then starts the remote fetch.
        refreshGroups();
        loadGroups();
        Analytics.requestUpdate();
    }

    /**
     * 拼接内置分组与远端分组并刷新页卡数据。
     */
    public void refreshGroups() {
        // Rebuilt in place: built-in groups first, then remote groups once they are loaded.
        this.allGroups.clear();
        this.allGroups.addAll(this.builtinGroups);
        if (this.remoteGroups != null) {
            this.allGroups.addAll(this.remoteGroups);
        }
        this.adapter.setGroups(this.allGroups);
        // With no pending request, or before remote data arrives, the previous group is
        // reselected; indexOf gives -1 when it is absent, which ViewPager2 clamps to page 0.
        if (TextUtils.isEmpty(this.pendingGroupName) || this.remoteGroups == null) {
            this.viewPager.setCurrentItem(this.allGroups.indexOf(this.selectedGroup), false);
            return;
        }
        // A name recorded before the data arrived is resolved now and then cleared, even if no
        // remote group has that name.
        scrollToGroup(this.pendingGroupName);
        this.pendingGroupName = null;
    }

    /**
     * 判断远端分组缓存中是否存在指定分组。
     *
     * @param groupName 分组名称。
     * @return 命中返回 {@code true}。
     */
    public boolean hasGroup(String groupName) {
        // Searches remote groups only, so built-in names never match, and the answer is false
        // before loading.
        if (this.remoteGroups == null) {
            return false;
        }
        for (GroupBean groupBean : (List<GroupBean>) this.remoteGroups) {
            if (groupBean.getGroup_name().equals(groupName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 刷新自定义分组状态。
     */
    public void refreshCustomState() {
        // Index 1 is the custom group; the "state" payload asks the adapter for a partial rebind
        // of that item.
        this.adapter.notifyItemChanged(1, "state");
    }

    /**
     * 触发分组数据加载。
     */
    public void loadGroups() {
        reload();
    }

    /**
     * 刷新历史分组状态。
     */
    public void refreshHistoryState() {
        // Index 0 is the history group.
        this.adapter.notifyItemChanged(0, "state");
    }

    /**
     * 滚动到指定组，并记录尚未加载到数据的组名以便稍后重试。
     *
     * @param groupName 分组名称。
     */
    public void scrollToGroup(final String groupName) {
        // Before remote data exists, the name is stored for refreshGroups to use later; only the
        // latest request is kept.
        if (this.remoteGroups == null) {
            this.pendingGroupName = groupName;
            return;
        }
        for (GroupBean groupBean : (List<GroupBean>) this.remoteGroups) {
            if (groupBean.getGroup_name().equals(groupName)) {
                // Offset by the built-in groups, so the second remote group is page 3 + 1 = 4.
                final int index = this.builtinGroups.size() + this.remoteGroups.indexOf(groupBean);
                // Posted to the view's queue so the jump runs after the current work; a name with
                // no match leaves the page unchanged.
                this.viewPager.post(() ->
                        StickerGroupPanel.this.viewPager.setCurrentItem(index, false));
                break;
            }
        }
    }

    /**
     * 展示分组面板。
     *
     * @param animate 是否使用动画展示。
     * @param addView true 表示新增到面板容器，否则将其移到最前。
     */
    public void showPanel(boolean animate, boolean addView) {
        // As in the edit panel, pass addView true only on the first show, since a view already in
        // the container cannot be added again.
        super.show(animate);
        if (addView) {
            this.container.addView(this.rootView);
        } else {
            this.container.bringChildToFront(this.rootView);
        }
    }

    /**
     * 加载并排序分组数据，已下载分组优先展示。
     *
     * @return 排序后的分组列表。
     */
    @Override
    protected Object loadData(Object other) {
        // Returns null when Analytics has no resource data.
        ResourceBean resourceBean = Analytics.getResourceBean();
        if (resourceBean != null) {
            List stickerGroups = resourceBean.getStickers();
            // Sorted in place. If groups a and b are both downloaded with folder times 200 and
            // 100, a comes first. Undownloaded groups compare equal, and because Collections.sort
            // is stable they keep their server order.
            Collections.sort(stickerGroups, new Comparator<GroupBean>() {
                /**
                 * 本地已下载组优先展示，已下载之间按目录修改时间倒序。
                 */
                @Override
                public int compare(GroupBean groupBean, GroupBean groupBean2) {
                    boolean groupBeanDownloaded = DownloadChecker.isLocal(groupBean);
                    boolean groupBean2Downloaded = DownloadChecker.isLocal(groupBean2);
                    if (groupBeanDownloaded && groupBean2Downloaded) {
                        // Timestamps come from stickerDir plus the group name; a missing folder
                        // gives 0, which sorts last among downloaded groups.
                        long groupBeanDownloadTime = new File(ServerConfig.stickerDir + groupBean.getGroup_name()).lastModified();
                        long groupBean2DownloadTime = new File(ServerConfig.stickerDir + groupBean2.getGroup_name()).lastModified();
                        long timeInterval = groupBeanDownloadTime - groupBean2DownloadTime;
                        // The difference is mapped to -1, 0 or 1 instead of cast to int, which
                        // could overflow for large gaps.
                        return (timeInterval < 0 ? 1 : (timeInterval == 0 ? 0 : -1));
                    }
                    if (groupBeanDownloaded) {
                        return -1;
                    }
                    if (groupBean2Downloaded) {
                        return 1;
                    }
                    return 0;
                }
            });
            return stickerGroups;
        }
        return null;
    }

    @Override
    protected void onDataLoaded(Object object, Object extra) {
        // extra carries the remote list; the first argument is not used here.
        this.remoteGroups = (List) extra;
        refreshGroups();
    }

    /**
     * 处理商店入口与关闭按钮点击。
     */
    @Override
    public void onClick(View v) {
        // Each editor type opens the shop with its own first argument; any other host activity
        // makes the click do nothing.
        if (v.getId() == Ids.shopButton) {
            if (this.activity instanceof PhotoEditorActivity) {
                ShopActivity.openActivity(this.activity, 0, 0, false, 33);
            } else if (this.activity instanceof CollageActivity) {
                ShopActivity.openActivity(this.activity, 1, 0, false, 33);
            } else if (this.activity instanceof FreestyleActivity) {
                ShopActivity.openActivity(this.activity, 2, 0, false, 33);
            } else if ((this.activity instanceof TemplateActivity)) {
                ShopActivity.openActivity(this.activity, 5, 0, false, 33);
            }
        } else if (v.getId() == Ids.closeButton) {
            // Closing only hides the panel and leaves the sticker selection unchanged.
            hide(true);
        }
    }
}
