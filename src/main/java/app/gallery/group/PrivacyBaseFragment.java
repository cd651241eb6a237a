/*
 * Provides the shared screen for a privacy page: a selection toolbar, a page with the grid, tips
 * and loading animation, and a bottom action bar. The constructor inflates these views first and
 * only then calls the subclass's initAdapter, because the adapter attaches to selectLayout and
 * recyclerView. Subclasses supply the selection managers and item lists through the abstract
 * methods. The two listeners keep the toolbar count, select-all box and rename button in step with
 * both managers. View clicks go through onClick to handleClick, and menu picks go through
 * onMenuClick to handleMenuItem. Both act on getSelectedEntities, and successful actions end edit
 * mode through onEmptyClick.
 */
package app.gallery.group;

import callbacks.FolderCreateCallback;
import app.core.AppPrefs;
import app.core.GalleryConstants;
import app.core.ImageActions;
import app.core.ViewUtil;
import favorite.FavoriteManager;
import app.decoration.SpacingDecoration;
import app.dialog.DualButtonDialog;
import app.dialog.GridCountDialog;
import app.dialog.SortDialog3;
import app.dialog.SortOrderDialog;
import app.dialog.SortSettingDialog;
import app.dialog.TextInputDialog;
import event.AlbumRenameEvent;
import event.PrivacyViewEvent;
import event.EventBus;
import app.filepaths.AlbumUtils;
import app.filepaths.SelectionManager;
import app.filepaths.SelectionManager2;
import app.loader.PrefetchLoader;
import menu.ActionMenu;
import menu.DataItem;
import menu.HeaderItem;
import app.resources.ColorIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsGroupG;
import app.theme.ThemeManager;
import util.DensityUtils;
import util.KeyboardUtils;
import util.ToastUtils;
import app.view.decoration.OffsetItemDecoration;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.PrivacyActivity;
import com.prisario.gallery.activity.SecuritySettingActivity;
import com.prisario.gallery.activity.SetSecurityActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class PrivacyBaseFragment extends AddGroupFragment {

    protected ActionMenu menuPopup;
    protected ActionMenu listPopup;
    protected AutoRefreshLayout refreshLayout;
    protected View headerView;
    protected GalleryRecyclerView recyclerView;
    protected SlidingSelectLayout selectLayout;
    protected GridLayoutManager gridLayoutManager;
    protected PrefetchLoader prefetchLoader;
    protected View tipView;
    protected SpacingDecoration spacingDecoration;
    protected OffsetItemDecoration emptyDecoration;
    protected LottieAnimationView loadingView;
    protected View emptyTipView;
    /**
     * Every image of the last load, set by the subclass in onDataLoaded and passed whole to the
     * preview screen.
     */
    protected List images;

    public PrivacyBaseFragment(BaseGalleryActivity activity) {
        super(activity);
        // Views must exist before initAdapter runs, since the subclass adapter binds to
        // recyclerView and selectLayout. The listener fields above are already set, because field
        // initializers run before this constructor body.
        initViews();
        initAdapter();
    }

    protected abstract void selectAll(boolean selectAll);

    protected abstract List getAllItems();

    protected abstract List getSelectedFolders();

    protected abstract SelectionManager getGroupAdapter();

    protected abstract SelectionManager2 getAdapterData();

    protected abstract List getSelectedImages();

    protected abstract List getSelectedEntities();

    protected abstract void initAdapter();

    protected abstract void onDataRefreshed();

    protected abstract void performPrimaryAction();

    private void updateSelectionInfo() {
        List groups = getGroupAdapter().getSelected();
        List files = getAdapterData().getSelectedItems();
        // The title counts albums and files together, so 2 selected albums and 3 selected photos
        // show a count of 5.
        int total = groups.size() + files.size();
        titleView.setText(activity.getString(ResourceIds3.selectedCount, total));
        // The select-all box is checked only when every album is selected and the selected file
        // count equals the size of getSelectedFolders.
        checkView.setSelected(groups.size() == getAllItems().size() && getSelectedFolders().size() == files.size());
        // Renaming is only possible for a single selected album
        if (groups.size() <= 1 && files.isEmpty()) {
            // With no album and no file selected the button also stays enabled. handleClick then
            // stops at its no-selection toast before rename runs.
            emptyView.findViewById(ResourceIds2.rename).setEnabled(true);
            emptyView.findViewById(ResourceIds2.rename).setAlpha(1.0F);
        } else {
            emptyView.findViewById(ResourceIds2.rename).setEnabled(false);
            emptyView.findViewById(ResourceIds2.rename).setAlpha(0.4F);
        }

    }

    private void initViews() {
        // Three separate views are inflated: the toolbar into contentView, the page into rootView
        // and the action bar into emptyView. Each is wired to this fragment's onClick.
        contentView = activity.getLayoutInflater().inflate(ResourceIdsGroupG.selectionToolbar, null);
        iconView = contentView.findViewById(ResourceIds2.close);
        iconView.setOnClickListener(this);
        checkView = contentView.findViewById(ResourceIds2.selectAll);
        checkView.setOnClickListener(this);
        titleView = contentView.findViewById(ResourceIds2.selectCount);
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupG.privacyPage, null);
        refreshLayout = rootView.findViewById(ResourceIds2.refreshLayout);
        selectLayout = rootView.findViewById(ResourceIds2.slidingSelectLayout);
        recyclerView = rootView.findViewById(ResourceIds2.recyclerView);
        refreshLayout.setRecyclerView(recyclerView);
        // The 5 dp spacing decoration is attached at once. The 8 dp offset decoration is only
        // created here, and onDataLoaded adds it when exactly one of the two lists has content.
        recyclerView.addItemDecoration(new GridItemDecoration(2));
        spacingDecoration = new SpacingDecoration(DensityUtils.dp2px(activity, 5.0F), 0);
        recyclerView.addItemDecoration(spacingDecoration);
        emptyDecoration = new OffsetItemDecoration(DensityUtils.dp2px(activity, 8.0F), 0);
        // The list stays hidden and the Lottie animation plays until loading finishes.
        // onDataLoaded then stops and hides the animation.
        recyclerView.setVisibility(View.GONE);
        loadingView = rootView.findViewById(ResourceIds2.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        headerView = rootView.findViewById(ResourceIds2.headerLayout);
        headerView.findViewById(ResourceIds2.addButton).setOnClickListener(this);
        ViewUtil.bindGroupHeader(headerView, new GroupEntity(12, activity.getString(ResourceIds3.privacyAlbum)));
        rootView.findViewById(ResourceIds2.closeTip).setOnClickListener(this);
        tipView = rootView.findViewById(ResourceIds2.securityTip);
        // The tip follows the process-wide static flag, which closing the tip clears.
        tipView.setVisibility(GalleryConstants.showSecurityTip ? View.VISIBLE : View.GONE);
        tipView.setOnClickListener(this);
        emptyTipView = rootView.findViewById(ResourceIds2.addPrivacy);
        emptyTipView.setOnClickListener(this);
        emptyView = activity.getLayoutInflater().inflate(ResourceIdsGroupG.bottomBar, null);
        // The bar hides its optional action and shows relocate, which handleClick turns into a
        // confirmed relocation.
        emptyView.findViewById(ResourceIds2.optionalAction).setVisibility(View.GONE);
        emptyView.findViewById(ResourceIds2.relocate).setVisibility(View.VISIBLE);
        emptyView.findViewById(ResourceIds2.relocate).setOnClickListener(this);
        emptyView.findViewById(ResourceIds2.move).setOnClickListener(this);
        emptyView.findViewById(ResourceIds2.rename).setOnClickListener(this);
        emptyView.findViewById(ResourceIds2.more).setOnClickListener(this);
    }

    private void handleClick(View currentView) {
        // Every action here needs at least one resolved image. An empty selection, including
        // albums that hold no images, shows the toast and does nothing else.
        List photos = getSelectedEntities();
        if (photos.isEmpty()) {
            ToastUtils.show(activity, ResourceIds3.noSelection);
            return;
        }
        int viewId = currentView.getId();
        if (viewId == ResourceIds2.relocate) {
            // Relocation runs only after the two-button dialog's confirm callback. Edit mode ends
            // only when the relocation reports success.
            new DualButtonDialog(activity, view ->
                    ImageActions.relocateFiles(activity, photos, success -> {
                        if (success) {
                            onEmptyClick();
                        }
                    })).show();
        } else if (viewId == ResourceIds2.move) {
            ImageActions.move(activity, photos, success -> {
                if (success) {
                    onEmptyClick();
                }
            });
        } else if (viewId == ResourceIds2.rename) {
            try {
                // Renames the first selected album. Any exception, such as from get(0) when no
                // album is selected, is printed and the click is ignored.
                renameGroup((GroupEntity) getGroupAdapter().getSelected().get(0));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (viewId == ResourceIds2.more) {
            menuPopup = new ActionMenu(activity, this);
            menuPopup.show(currentView);
        }
    }

    private void handleMenuItem(DataItem dataItem) {
        // Reached from onMenuClick for the toolbar items. setAs uses the first image, since
        // createToolbarMenu offers it only when exactly one file is selected.
        List<ImageEntity> selectedImages = getSelectedEntities();
        if (dataItem.getId() == ResourceIds3.setAs) {
            ImageActions.setWallpaper(activity, selectedImages.get(0));
        } else if (dataItem.getId() == ResourceIds3.share) {
            // Selections larger than 150 images are refused with a toast instead of being shared.
            if (selectedImages.size() > 150) {
                ToastUtils.show(activity, ResourceIds3.shareLimit);
            } else {
                ImageActions.shareImages(activity, selectedImages);
            }
        } else if (dataItem.getId() == ResourceIds3.moveToAlbum) {
            MoveToPrivacyAlbumActivity.start(activity, selectedImages);
        }

    }

    private void resetSelectionInfo() {
        // Resets the title to a count of 0 and unchecks the select-all box. The rename button
        // keeps its last state.
        titleView.setText(activity.getString(ResourceIds3.selectedCount, 0));
        checkView.setSelected(false);
    }

    protected SelectionManager.SelectionListener selectionListener = new SelectionManager.SelectionListener() {
        @Override
        public void onCountChanged(int count) {
            // Album selection changes only refresh the toolbar text and check state.
            refreshSelectionState(PrivacyBaseFragment.this);
        }

        @Override
        public void onSelectModeChanged(boolean selectMode) {
            refreshLayout.setSelectMode(selectMode);
        }
    };

    protected SelectionManager2.SelectionListener dataListener = new SelectionManager2.SelectionListener() {
        @Override
        public void onCountChanged(int count) {
            refreshSelectionState(PrivacyBaseFragment.this);
        }

        @Override
        public void onSelectModeChanged(boolean selectMode) {
            // The activity must be a PrivacyActivity, since the cast is unconditional. Entering or
            // leaving edit mode also clears the count and hides both tips while selecting.
            refreshLayout.setSelectMode(selectMode);
            ((PrivacyActivity) activity).toggleLockPanel(selectMode);
            PrivacyBaseFragment.onSelectionReset(PrivacyBaseFragment.this);
            tipView.setVisibility(GalleryConstants.showSecurityTip && !selectMode ? View.VISIBLE : View.GONE);
            emptyTipView.setVisibility(!selectMode ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onSelectionReset() {
            // Forwards to the subclass, which re-syncs the adapter's selection.
            onDataRefreshed();
        }
    };

    /**
     * Static bridges the listener objects use to call the private update and reset methods.
     */
    static void refreshSelectionState(PrivacyBaseFragment fragment) {
        fragment.updateSelectionInfo();
    }

    static void onSelectionReset(PrivacyBaseFragment fragment) {
        fragment.resetSelectionInfo();
    }

    public void renameGroup(GroupEntity groupEntity) {
        // The album's files are read before the dialog opens, so the rename moves the files that
        // belonged to the album at that moment.
        List bucketFiles = FavoriteManager.getInstance().getAlbumImages(groupEntity.getBucketName());
        TextInputDialog textInputDialog = new TextInputDialog(activity, 1, new FolderCreateCallback() {

            @Override
            public void onConfirm(Dialog alertDialog, String input) {
                // The input is trimmed first, so a name of only spaces counts as empty. A name
                // matching an existing album's bucket name is also rejected, and the dialog stays
                // open in both cases.
                String folderName = input.trim();
                if (TextUtils.isEmpty(folderName)) {
                    ToastUtils.show(activity, ResourceIds3.albumNameHint);
                    return;
                }
                if (AlbumUtils.containsBucketName(folderName, getAllItems())) {
                    ToastUtils.show(activity, ResourceIds3.albumNameExists);
                    return;
                }

                // The dialog closes before the move. Edit mode ends, the stored group name changes
                // and AlbumRenameEvent is posted only if moveToPrivacy returns true, and the album
                // fragment reloads on that event.
                alertDialog.dismiss();

                if (FavoriteManager.getInstance().moveToPrivacy(bucketFiles, folderName)) {
                    PrivacyBaseFragment.this.onEmptyClick();
                    FavoriteManager.getInstance().updateGroupName(groupEntity, folderName);
                    EventBus.getInstance().post(new AlbumRenameEvent());
                }
            }

            @Override
            public void onInit(EditText inputField) {
                // The input starts as the current name with all of it selected, so typing replaces
                // it. The highlight colour follows the dark or light theme.
                inputField.setText(groupEntity.getBucketName());
                inputField.setSelectAllOnFocus(true);
                inputField.setHint(ResourceIds3.albumNameHint);
                if (ThemeManager.getInstance().getTheme().isDarkMode()) {
                    inputField.setHighlightColor(activity.getResources().getColor(ColorIds.highlightDark));
                } else {
                    inputField.setHighlightColor(activity.getResources().getColor(ColorIds.highlightLight));
                }
                KeyboardUtils.showSoftInput(inputField, activity);
            }
        });
        // A failure to show the dialog is printed and otherwise ignored.
        try {
            textInputDialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void hide() {
        // Any open popup menus are dismissed along with the page.
        super.hide();
        if (listPopup != null) {
            listPopup.onDismiss();
        }
        if (menuPopup != null) {
            menuPopup.onDismiss();
        }
    }

    @Override
    public List createToolbarMenu() {
        List selected = getSelectedImages();
        List list = new ArrayList<>();
        DataItem setHidden = DataItem.create(ResourceIds3.setAs);
        // setAs is offered only for exactly one selected file, with no album selected and when
        // hasUnfilteredImage is false for the selection. Move and share are always offered.
        if (selected.size() == 1 && getGroupAdapter().getSelected().isEmpty() && !AlbumUtils.hasUnfilteredImage(selected)) {
            list.add(setHidden);
        }
        list.add(DataItem.create(ResourceIds3.moveToAlbum));
        list.add(DataItem.create(ResourceIds3.share));
        return list;
    }

    @Override
    public List createMoreItems() {
        List items = new ArrayList<>();
        items.add(DataItem.create(ResourceIds.iconSelect, ResourceIds3.select));
        // Sort Photos needs at least one entry in getSelectedFolders, and Sort Albums needs at
        // least three entries in getAllItems.
        if (!getSelectedFolders().isEmpty()) {
            items.add(DataItem.create(ResourceIds.iconSortPhotos, ResourceIds3.sortPhotos));
        }
        if (getAllItems().size() >= 3) {
            items.add(DataItem.create(ResourceIds.iconSortAlbums, ResourceIds3.sortAlbums));
        }
        items.add(DataItem.create(ResourceIds.iconColumns, ResourceIds3.columns));
        items.add(DataItem.create(ResourceIds.iconDisplayMode, ResourceIds3.displayMode));
        items.add(HeaderItem.create());
        items.add(DataItem.create(ResourceIds.iconPreview, ResourceIds3.preview));
        items.add(DataItem.create(ResourceIds.iconSecuritySettings, ResourceIds3.securitySettings));
        items.add(DataItem.create(ResourceIds.iconOverflowOption, ResourceIds3.overflowOption));
        return items;
    }

    @Override
    public void onMenuClick(DataItem dataItem, View v) {
        if (dataItem.getId() == ResourceIds3.privacyPassword) {
            activity.showPrivacyPasswordDialog();
        } else if (dataItem.getId() == ResourceIds3.select) {
            // Edit mode starts only if either list has content, and otherwise a no-items toast is
            // shown.
            if (getSelectedFolders().isEmpty() && getAllItems().isEmpty()) {
                ToastUtils.show(activity, ResourceIds3.noItems);
            } else {
                performPrimaryAction();
            }
        } else if (dataItem.getId() == ResourceIds3.displayMode) {
            (new SortOrderDialog(activity, 1, new SortOrderDialog.OrderListener() {
                @Override
                public boolean isChecked() {
                    return AppPrefs.getInstance().getPrivacyViewAs() == GalleryConstants.displayModeOn;
                }

                @Override
                public void onValueChanged(boolean newValue) {
                    // The preference is written and PrivacyViewEvent posted only on an
                    // actual change. Re-picking the current mode posts nothing.
                    if (newValue && AppPrefs.getInstance().getPrivacyViewAs() != GalleryConstants.displayModeOn) {
                        AppPrefs.getInstance().setPrivacyViewAs(GalleryConstants.displayModeOn);
                        EventBus.getInstance().post(new PrivacyViewEvent());
                    }

                    if (!newValue && AppPrefs.getInstance().getPrivacyViewAs() != GalleryConstants.displayModeOff) {
                        AppPrefs.getInstance().setPrivacyViewAs(GalleryConstants.displayModeOff);
                        EventBus.getInstance().post(new PrivacyViewEvent());
                    }

                }
            })).show();
        } else if (dataItem.getId() == ResourceIds3.sortPhotos) {
            (new SortDialog3(activity, this instanceof AlbumGridPage ? 0 : 1) {
                @Override
                protected int getMaxHeight() {
                    return -2;
                }
            }).show();
        } else if (dataItem.getId() == ResourceIds3.sortAlbums) {
            (new SortSettingDialog(activity) {
                @Override
                protected int getMaxHeight() {
                    return -2;
                }
            }).show();
        } else if (dataItem.getId() == ResourceIds3.columns) {
            (new GridCountDialog(activity, 1)).show();
        } else if (dataItem.getId() == ResourceIds3.preview) {
            // Preview needs a finished load, and the activity must be a BasePreviewActivity for
            // the cast.
            if (images == null || images.isEmpty()) {
                ToastUtils.show(activity, ResourceIds3.noItems);
                return;
            }
            ((BasePreviewActivity) activity).updatePreview(images, null);
        } else if (dataItem.getId() == ResourceIds3.securitySettings) {
            AndroidUtil.start(activity, SecuritySettingActivity.class);
        } else {
            // Any id not matched above, such as setAs, share and move to album, is handled by
            // handleMenuItem.
            handleMenuItem(dataItem);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any id is checked.
        if (ViewUtil.isDoubleClick()) {
            return;
        }
        int viewId = v.getId();
        if (viewId == ResourceIds2.closeTip) {
            // Closing the tip clears the static flag for the running process and increments the
            // persisted close counter.
            GalleryConstants.showSecurityTip = false;
            int closeTip = AppPrefs.getInstance().getCloseTip();
            AppPrefs.getInstance().setCloseTip(closeTip + 1);
            tipView.setVisibility(View.GONE);
        } else if (viewId == ResourceIds2.securityTip) {
            // Opens the reset flow when a security question already exists, otherwise the
            // first-time setup.
            if (ImageActions.hasSecurityQuestion()) {
                SetSecurityActivity.startReset(activity);
            } else {
                SetSecurityActivity.start(activity);
            }
        } else if (viewId == ResourceIds2.addPrivacy || viewId == ResourceIds2.addButton) {
            AddPrivacyActivity.start(activity, "");
        } else if (viewId == ResourceIds2.close) {
            onEmptyClick();
        } else if (viewId == ResourceIds2.selectAll) {
            // Toggles from the box's current state, so a checked box deselects everything.
            selectAll(!v.isSelected());
        } else {
            // Every other id, namely relocate, move, rename and more, goes to handleClick.
            handleClick(v);
        }
    }

    /**
     * Data carrier for a load: allImages holds all images, visibleImages those with no privacy
     * path (sorted), and sortedImages the albums built from them.
     */
    static class LoadResult {
        List allImages;
        List sortedImages;
        List visibleImages;
        List extraItems;
    }
}
