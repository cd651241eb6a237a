/*
 * Shows the background groups as a horizontal tab page and sends each pick to the right flow. Data
 * loaded through the BaseTab base fills the group list, and the list is pushed to a GroupAdapter.
 * Built-in entries are routed by their resources index: -1 opens the shop, -3 runs the blur flow,
 * -4 opens the photo picker, and any other index opens an ImagePanel for that group. The blur flow
 * reads the parent's shared mode and any pending path left by applyBlurImage. While attached, the
 * page listens on the EventBus and refreshes on background updates.
 */
package photoeditor.multifit;

import event.Subscribe;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.MoreDetailsActivity;
import com.prisario.photoeditor.entity.BgGroup;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lfj.common.view.seekbar.CustomSeekBar;

import page.BaseTab;
import app.picker.GroupAdapter;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;
import event.EventBus;
import data.Analytics;
import decoration.SpaceItemDecoration;
import selection.GroupListBuilder;
import helper.GroupNameResolver;
import helper.ImageLoader;
import event.BackgroundUpdateEvent;
import util.DensityUtils;
import util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BackgroundPage extends BaseTab {
    private MultiFitActivity activity;
    private RecyclerView recyclerView;
    private MultiFitConfigure configure;
    private GroupAdapter adapter;
    /**
     * Raw list of ResourceBean.GroupBean, fully replaced on each load and read by position when
     * opening a group.
     */
    private List groups = new ArrayList();
    private BlurController blurController;
    /**
     * Pending blur image path set by applyBlurImage and cleared after the next blur selection.
     */
    private String blurPath;
    private MultiFitPanel parent;
    private PanelRegistry callback;

    public BackgroundPage(MultiFitActivity activity, MultiFitConfigure configure, MultiFitPanel parent, PanelRegistry callback) {
        super(activity);
        this.activity = activity;
        this.configure = configure;
        this.parent = parent;
        this.callback = callback;
        initViews();
    }

    private void openGroup(ResourceBean.GroupBean group) {
        // Gives -1 when the group is not in the list, which then scrolls to getDefaultCount() - 1.
        int index = groups.indexOf(group);
        List list = GroupListBuilder.build(group.getDataList(), group.getGroup_name(), 0);
        String name = GroupNameResolver.resolve(activity, group.getGroup_name());
        new ImagePanel(activity, configure, parent, index, list, name).attach(callback);
        // Group positions in the adapter come after the adapter's default entries, so the list
        // index is shifted by getDefaultCount() to reach the opened group's cell.
        recyclerView.scrollToPosition(index + adapter.getDefaultCount());
    }

    public void updateAdapter() {
        adapter.updateGroups(groups);
    }

    @Override
    protected Object createDefaultData(Object data) {
        return Analytics.defaultData();
    }

    @Override
    protected void onDataLoaded(Object data, Object response) {
        // A null response keeps the previous groups and adapter contents as they are.
        if (response == null) return;
        List<ResourceBean.GroupBean> list = ((ResourceBean) response).getBackgrounds();
        groups.clear();
        groups.addAll(list);
        updateAdapter();
    }

    @Override
    public void onViewAttached(ViewGroup parent) {
        super.onViewAttached(parent);
        // Registration is paired with the unregister in onDetach, so events reach this page only
        // while its view is attached.
        EventBus.getInstance().register(this);
        Analytics.reportView();
    }

    @Override
    public void onDetach() {
        // Unregister before the base detach so no event is delivered to a detached page.
        EventBus.getInstance().unregister(this);
        super.onDetach();
    }

    /**
     * Reached through EventBus only between onViewAttached and onDetach.
     */
    @Subscribe
    public void onBackgroundUpdate(BackgroundUpdateEvent event) {
        refresh();
    }

    public void initViews() {
        // Inflated with no parent; the view is attached later through the BaseTab view lifecycle.
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupG.multifit_background_page, null);
        recyclerView = rootView.findViewById(ResourceIds2.background_recycler);
        int space = DensityUtils.dp2px(activity, 4f);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Adds the same 4dp spacing on both sides of each item in the horizontal list.
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, true, false, space, space));
        adapter = new GroupAdapter(activity, new GroupAdapter.GroupListener() {
            @Override
            public void onBuiltInSelected(BgGroup group) {
                if (group.getResourcesIndex() == -1) {
                    // Index -1 opens the shop screen instead of changing the background.
                    ShopActivity.openActivity(activity, 4, 1, false, 34);
                } else if (group.getResourcesIndex() == -3) {
                    // Mode -4 is the state applyBlurImage leaves behind: the blur strength is set
                    // to 2 and the mode moves to -3 before the blur controls open.
                    if (parent.getMode() == -4) {
                        configure.setBlurProgress(2);
                        activity.refreshPreview();
                        parent.setMode(-3);
                        // The controller is created lazily on the first blur selection and reused
                        // afterwards, so its state lasts across openings.
                        if (blurController == null) {
                            blurController = new BlurController(activity, configure, parent);
                        }
                        blurController.attach(callback);
                    } else if (parent.getMode() == -3) {
                        if (blurController == null) {
                            blurController = new BlurController(activity, configure, parent);
                        }
                        blurController.attach(callback);
                    } else {
                        // Looked up from the activity, not this page's view, since the seek bar
                        // lives outside this layout.
                        CustomSeekBar seekBar = activity.findViewById(ResourceIds2.blur_seek_bar);
                        if (blurController == null) {
                            blurController = new BlurController(activity, configure, parent);
                        }
                        // A pending image from applyBlurImage wins with a fixed progress of 2;
                        // otherwise the controller's path and the seek bar's current progress are
                        // used. For example, blurPath "a.jpg" gives path "a.jpg" and progress 2.
                        String path = blurPath == null ? blurController.getPath() : blurPath;
                        int progress = blurPath == null ? seekBar.getProgress() : 2;
                        if (path == null) {
                            // With no image path, the blur is applied without a separate
                            // background image.
                            configure.setNotSameBg();
                            configure.setBlurProgress(progress);
                            activity.refreshPreview();
                            parent.setMode(-3);
                            blurController.attach(callback);
                        } else {
                            // The bitmap loads asynchronously; path and progress were captured
                            // beforehand, so clearing blurPath below does not change what this
                            // callback applies.
                            ImageLoader.load(activity, path, new e3.c_2() {
                                public void onBitmapReady(Bitmap bitmap, f3.b_2 transition) {
                                    configure.setBlurImagePath(path);
                                    configure.setBlurBg(bitmap);
                                    configure.setBlurProgress(progress);
                                    activity.refreshPreview();
                                    parent.setMode(-3);
                                    blurController.attach(callback);
                                }

                                @Override
                                public void e(Object resource, f3.b_2 transition) {
                                    onBitmapReady((Bitmap) resource, transition);
                                }

                                @Override
                                public void j(Drawable placeholder) {}
                            });
                        }
                    }
                    // Runs for every -3 branch, so a pending image path is used at most once.
                    blurPath = null;
                } else if (group.getResourcesIndex() == -4) {
                    // Single-photo picker; the chosen photo comes back through the activity and
                    // not through this page.
                    PhotoSelectActivity.openActivity(activity, 52, new PhotoSelectCallback(),
                            new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6));
                } else {
                    openGroup(group.getGroupBean());
                }
            }

            @Override
            public void onRemoteSelected(ResourceBean.GroupBean group) {
                MoreDetailsActivity.start(activity, 0, group, 39);
            }

            @Override
            public int getSelectedIndex() {
                // The parent's shared mode doubles as the adapter's selection marker, so any
                // setMode call changes which entry is highlighted.
                return parent.getMode();
            }

            @Override
            public int getSelectedColor() {
                return 0;
            }
        }, true);
        recyclerView.setAdapter(adapter);
        // The adapter must be set before its groups are pushed; the list is empty until
        // onDataLoaded fills it.
        updateAdapter();
        refresh();
    }

    public void applyBlurColor(String color) {
        if (blurController != null) {
            // Ignored until the blur controller has been created by a first blur selection.
            blurController.setColor(color);
        }
    }

    public void applyBlurImage(String path) {
        // Resets the existing controller before the new image replaces the blur source.
        if (blurController != null) blurController.reset();
        this.blurPath = path;
        ImageLoader.load(activity, path, new e3.c_2() {
            public void onBitmapReady(Bitmap bitmap, f3.b_2 transition) {
                configure.setBlurImagePath(path);
                configure.setBlurBg(bitmap);
                // The new image starts at progress 0 and mode -4, so the next -3 selection takes
                // the first branch and raises the progress to 2.
                configure.setBlurProgress(0);
                activity.refreshPreview();
                parent.setMode(-4);
            }

            @Override
            public void e(Object resource, f3.b_2 transition) {
                onBitmapReady((Bitmap) resource, transition);
            }

            @Override
            public void j(Drawable placeholder) {}
        });
    }

    public void selectGroupByName(String name) {
        if (!groups.isEmpty()) {
            // Only the first group whose name matches is opened; with no match nothing happens.
            for (Object obj : groups) {
                ResourceBean.GroupBean groupBean = (ResourceBean.GroupBean) obj;
                if (StringUtil.isEqual(groupBean.getGroup_name(), name)) {
                    openGroup(groupBean);
                    break;
                }
            }
        }
    }

    @Override
    public void refresh() {
        update();
    }
}
