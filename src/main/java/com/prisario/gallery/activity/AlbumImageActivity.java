/*
 * Shows one album, passed as a Parcelable GroupEntity in the intent along with a media type.
 * onViewReady reads both extras and sets the toolbar title to the album name. It builds the page
 * that matches GalleryConstants.dateViewType and shows it in contentContainer. Menus, menu clicks,
 * refresh, back presses and teardown are all handed to that page. switchToSelectMode moves the
 * page's views into this activity's containers.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.gallery.R;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.core.GalleryConstants;
import app.gallery.group.AlbumImageFragment;
import app.gallery.group.GroupImagePage;
import app.gallery.group.GroupPage;
import menu.DataItem;

/**
 * The photos and videos of one album. The page is the sectioned grid (AlbumImageFragment) or, in
 * the grid view mode, the flat grid (GroupImagePage); in select mode the page's own selection bar
 * replaces the toolbar and its action bar slides in at the bottom.
 */
public class AlbumImageActivity extends BasePreviewActivity {

    private GroupEntity group;
    private GroupPage page;
    private ViewGroup selectContainer;

    public static void start(BaseActivity activity, GroupEntity group) {
        // GalleryConstants.defaultMediaType is read at call time, so it follows its current value.
        startWithType(activity, group, GalleryConstants.defaultMediaType);
    }

    /** type: the media type the album shows (all, photos or videos). */
    public static void startWithType(BaseActivity activity, GroupEntity group, int type) {
        Intent intent = new Intent(activity, AlbumImageActivity.class);
        // These keys must match the ones onViewReady reads.
        intent.putExtra("group_entity", group);
        intent.putExtra("data_type", type);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_image;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        // If the extra is missing, group is null. The title is then skipped, but the page is still
        // built with null.
        group = getIntent().getParcelableExtra("group_entity");
        // A missing type falls back to the default media type.
        int type = getIntent().getIntExtra("data_type", GalleryConstants.defaultMediaType);
        selectContainer = findViewById(R.id.select_container);
        if (toolbarLayout != null && group != null) {
            toolbarLayout.setTitle(group.getBucketName());
        }
        // Any view type other than viewTypeGrid gives the sectioned page.
        if (GalleryConstants.dateViewType == GalleryConstants.viewTypeGrid) {
            page = new GroupImagePage(this, type, group);
        } else {
            page = new AlbumImageFragment(this, type, group);
        }
        page.show(contentContainer);
    }

    /** Swaps the toolbar for the page's selection bar and slides the page's action bar in or out. */
    public void switchToSelectMode(boolean selectMode) {
        if (selectMode) {
            // A View can have only one parent. Each view is detached before addView, which would
            // otherwise throw IllegalStateException.
            selectContainer.removeAllViews();
            View bar = page.getContentView();
            if (bar.getParent() != null) {
                ((ViewGroup) bar.getParent()).removeView(bar);
            }
            selectContainer.addView(bar);
            // Switches the flipper to its second child. Leaving select mode goes back to child 0.
            viewFlipper.setDisplayedChild(1);
            View bottom = page.getEmptyLayout();
            if (bottom.getParent() != null) {
                ((ViewGroup) bottom.getParent()).removeView(bottom);
            }
            bottomContainer.removeAllViews();
            bottomContainer.addView(bottom);
            // Cancels a hide animation that may still be running before the show animation starts.
            bottomContainer.clearAnimation();
            bottomContainer.setVisibility(View.VISIBLE);
            bottomContainer.startAnimation(showAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            // Only the hide animation runs here. The bar's views stay attached until the next
            // select mode clears them.
            bottomContainer.clearAnimation();
            bottomContainer.startAnimation(hideAnimation);
        }
    }

    /** Called when the album turned out empty: there is nothing left to show. */
    public void finishIfNotExternal() {
        finish();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void refreshData() {
        page.refresh();
    }

    @Override
    protected void onSelectChanged(boolean selected) {
    }

    @Override
    public List getSecondaryList() {
        return page.createToolbarMenu();
    }

    @Override
    public List getFilterList() {
        return page.createMoreItems();
    }

    @Override
    public List getMainList() {
        return page.createFilterItems();
    }

    @Override
    public void onMenuItemClick(DataItem item, View anchor) {
        page.onMenuClick(item, anchor);
    }

    @Override
    public View getToolbarView() {
        return page.getEmptyView();
    }

    @Override
    public void onImageEntityUpdated(ImageEntity image) {
        if (page != null) {
            themeMode = page.getPositionOf(image);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the preview layout first, then to the page, and only if neither handles it
        // does the default behaviour run.
        if (previewLayout != null && previewLayout.onBackPressed()) {
            return;
        }
        if (page != null && page.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (page != null) {
            // page is null if onViewReady never ran, so it is checked before being hidden ahead of
            // the base teardown.
            page.hide();
        }
        super.onDestroy();
    }
}
