package com.prisario.gallery.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;

import app.common.AnimationListenerAdapter;
import app.util.ColorUtil;
import util.ToastUtils;
import app.core.ImageActions;
import app.dialog.ImageInfoDialog;
import util.BackgroundExecutor;
import app.filepaths.AlbumUtils;
import menu.DataItem;
import app.menu.MenuHelper.SelectListener;
import app.menu.MenuPopupWindow;
import app.resources.AnimIds;
import app.resources.DimenRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.theme.ThemeColors;
import app.theme.ColorTheme;

import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SettingActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for image-grid screens. onViewReady looks up the shared header, content and bottom-bar
 * views, lets the subclass build its own views, then loads the bottom-bar show and hide
 * animations. Button clicks and popup menu choices act on getSelectedList, and each action that
 * succeeds ends in refreshData. getMainList builds the popup menu from the current selection and
 * favoriteMode, and onMenuItemClick dispatches on the same item ids. Background tasks take
 * getExtraData as their argument and hand their result to onExtraLoaded.
 */
public abstract class BaseImageActivity extends BaseGalleryActivity implements View.OnClickListener, SelectListener {

    protected ViewFlipper viewFlipper;
    protected ImageView backButton, selectButton;
    protected TextView titleView;
    protected ViewGroup contentContainer, bottomContainer;
    /**
     * Created in onViewReady only when shouldInitViews returns true; null otherwise.
     */
    protected Animation showAnimation, hideAnimation;

    /**
     * Chooses which of the two favorite menu items is listed, and its inverse is the flag passed
     * to markPrivate.
     */
    protected boolean favoriteMode;


    private void initShowAnimation() {
        // Bottom padding is added only when the show animation ends and removed as soon as hiding
        // starts, so the content makes room only while the bar is fully shown.
        showAnimation = AnimationUtils.loadAnimation(this, AnimIds.showBottom);
        showAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (getContentView() != null)
                    getContentView().setPadding(0, 0, 0, (int) getResources().getDimension(DimenRes.bottomBarHeight));
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    private void initHideAnimation() {
        hideAnimation = AnimationUtils.loadAnimation(this, AnimIds.hideBottom);
        hideAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only after the animation, so the bar stays drawn while it slides
                // out.
                if (bottomContainer != null) {
                    bottomContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (getContentView() != null) {
                    getContentView().setPadding(0, 0, 0, 0);
                }
            }
        });
    }

    protected abstract void onSelectChanged(boolean selected);

    public View getContentView() {
        return contentContainer;
    }

    /**
     * The default is a new empty list, so every selection-guarded action shows the empty-selection
     * toast unless a subclass overrides this.
     */
    protected List getSelectedList() {
        return new ArrayList();
    }

    protected abstract void initViews();

    @Override
    public void onSkinChanged(ThemeColors theme) {
        super.onSkinChanged(theme);
        ColorTheme colorTheme = (ColorTheme) theme;
        if (selectButton != null) {
            ImageViewCompat.setImageTintList(selectButton, ColorUtil.createColorStateList(colorTheme.getNormalColor(),
                    colorTheme.getSelectedColor()));
        }
    }

    /**
     * When false, no views, listeners or animations are set up, and those fields stay null.
     */
    protected boolean shouldInitViews() {
        return true;
    }

    protected Object getExtraData() {
        return null;
    }

    protected void onExtraLoaded(Object data) {
    }

    protected abstract void refreshData();

    protected void onMoreClick() {
    }

    protected boolean isShowSettingsItem() {
        return true;
    }

    @Override
    protected Object getTaskArg(Object arg) {
        // The task argument is ignored; getExtraData supplies the input.
        return getExtraData();
    }

    @Override
    protected void onTaskResult(Object arg, Object result) {
        onExtraLoaded(result);
    }

    @Override
    protected void onTaskRequest(Object arg) {
        // Tasks run on the shared BackgroundExecutor.
        super.executeTask(BackgroundExecutor.getInstance(), arg);
    }

    @Override
    public List getMainList() {
        // Read once, so every check below sees the same selection.
        List selectedList = getSelectedList();
        List items = new java.util.ArrayList();
        // E.g. with this on and one non-video image for which hasUnfilteredImage and
        // hasUnnamedImage are false, outside favorite mode the menu has seven items: both album
        // items, 2131886274, 2131886285, 2131887686, 2131886430 and 2131887064.
        if (isShowSettingsItem()) {
            items.add(DataItem.create(ResourceIds3.resource2131886340));
            items.add(DataItem.create(ResourceIds3.resource2131887126));
        }
        if (!AlbumUtils.allVideos(selectedList)) {
            items.add(DataItem.create(ResourceIds3.resource2131886274));
        }
        items.add(DataItem.create(favoriteMode ? ResourceIds3.resource2131887558 : ResourceIds3.resource2131886285));
        // This item needs exactly one selected image.
        if (selectedList.size() == 1 && !AlbumUtils.hasUnfilteredImage(selectedList)) {
            items.add(DataItem.create(ResourceIds3.resource2131887686));
        }
        if (AlbumUtils.hasUnnamedImage(selectedList)) {
            items.add(DataItem.create(ResourceIds3.resource2131886116));
        } else {
            items.add(DataItem.create(ResourceIds3.resource2131886430));
        }
        items.add(DataItem.create(ResourceIds3.resource2131887064));
        return items;
    }

    protected boolean isAnimateOnSelect() {
        return true;
    }

    @Override
    public void onMenuItemClick(DataItem item, View anchor) {
        List selectedList = getSelectedList();
        // Where two ids share a branch, either variant of the item runs the same action.
        if (item.getId() == ResourceIds3.settings) {
            SettingActivity.start(this);
        } else if (item.getId() == ResourceIds3.resource2131886340 || item.getId() == ResourceIds3.resource2131887185) {
            MoveToAlbumActivity.launch(this, selectedList, true);
        } else if (item.getId() == ResourceIds3.resource2131887126 || item.getId() == ResourceIds3.resource2131887191) {
            MoveToAlbumActivity.launch(this, selectedList, false);
        } else if (item.getId() == ResourceIds3.resource2131887067) {
            // The menu opens only from menuButton with a non-empty selection, so get(0) has an
            // element; only the first item is renamed.
            showRenameImageDialogSimple((ImageEntity) selectedList.get(0), changed -> refreshData());
        } else if (item.getId() == ResourceIds3.resource2131886274) {
            ImageActions.collageOrEdit(this, selectedList);
        } else if (item.getId() == ResourceIds3.resource2131886285 || item.getId() == ResourceIds3.resource2131887558) {
            // Passes !favoriteMode, so items are marked outside favorite mode and unmarked inside
            // it; the screen refreshes only when markPrivate returns true.
            if (ImageActions.markPrivate(this, selectedList, !favoriteMode)) {
                refreshData();
            }
        } else if (item.getId() == ResourceIds3.resource2131887686) {
            ImageActions.setWallpaper(this, (ImageEntity) selectedList.get(0));
        } else if (item.getId() == ResourceIds3.resource2131886116 || item.getId() == ResourceIds3.resource2131886430) {
            // The first rename id passes true to the batch dialog and the other passes false.
            showBatchRenameDialog(selectedList, item.getId() == ResourceIds3.resource2131886116, changed -> refreshData());
        } else if (item.getId() == ResourceIds3.resource2131887064) {
            new ImageInfoDialog(this, selectedList).show(getSupportFragmentManager(), ImageInfoDialog.class.getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 2 and 3 refresh whatever the result; 6, 7 and 8 refresh only on RESULT_OK.
        if (requestCode == 3 || requestCode == 2) {
            refreshData();
        } else if (resultCode == Activity.RESULT_OK && (requestCode == 6 || requestCode == 7 || requestCode == 8)) {
            refreshData();
        }
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        if (shouldInitViews()) {
            // Any lookup can return null; only the two buttons are null-checked before listeners
            // are attached.
            viewFlipper = this.findViewById(ResourceIds2.viewFlipper);

            backButton = this.findViewById(ResourceIds2.backButton);
            if (backButton != null) {
                backButton.setOnClickListener(this);
            }
            selectButton = this.findViewById(ResourceIds2.selectButton);
            if (selectButton != null) {
                selectButton.setOnClickListener(this);
            }
            titleView = this.findViewById(ResourceIds2.titleView);
            contentContainer = this.findViewById(ResourceIds2.contentContainer);
            bottomContainer = this.findViewById(ResourceIds2.bottomContainer);

            // Runs after all lookups so subclasses can use these fields, and before the animations
            // are loaded.
            initViews();
            initShowAnimation();
            initHideAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        List selectedList = getSelectedList();
        int id = view.getId();
        if (id == ResourceIds2.backButton) {
            onBackPressed();
        } else if (id == ResourceIds2.selectButton) {
            // Requests the opposite of the button's current selected state.
            onSelectChanged(!view.isSelected());
        } else if (id == ResourceIds2.storageActionButton) {
            // Every action below back and select shows the same toast when nothing is selected.
            if (selectedList.isEmpty()) {
                ToastUtils.show(this, ResourceIds3.resource2131887681);
            } else {
                // The dialog flag follows isAnimateOnSelect before the storage check, which
                // refreshes once it is done.
                setDialogEnabled(isAnimateOnSelect());
                checkStoragePermission(selectedList, new BaseActivity.DoneCallback() {
                    @Override
                    public void onDone() {
                        refreshData();
                    }
                });
            }
        } else if (id == ResourceIds2.relocateButton) {
            if (selectedList.isEmpty()) {
                ToastUtils.show(this, ResourceIds3.resource2131887681);
            } else {
                ImageActions.relocateFiles(this, selectedList, new ImageActions.ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            refreshData();
                        }
                    }
                });
            }
        } else if (id == ResourceIds2.moreButton) {
            if (selectedList.isEmpty()) {
                ToastUtils.show(this, ResourceIds3.resource2131887681);
            } else {
                onMoreClick();
            }
        } else if (id == ResourceIds2.moveButton) {
            if (selectedList.isEmpty()) {
                ToastUtils.show(this, ResourceIds3.resource2131887681);
            } else {
                ImageActions.move(this, selectedList, new ImageActions.ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            refreshData();
                        }
                    }
                });
            }
        } else if (id == ResourceIds2.menuButton) {
            if (selectedList.isEmpty()) {
                ToastUtils.show(this, ResourceIds3.resource2131887681);
            } else {
                // This activity is both the context and the SelectListener, so getMainList and
                // onMenuItemClick build and handle the popup.
                new MenuPopupWindow(this, this).show(view);
            }
        }
    }
}
