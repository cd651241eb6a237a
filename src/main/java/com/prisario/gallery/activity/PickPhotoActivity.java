/*
 * Lets the user pick a photo through two tabbed pages, a media grid and a thumbnail page. It also
 * handles storage permission itself. onViewReady builds the toolbar, pager and tabs.
 * setupViewPager either refreshes media at once or asks for permission with code 2000.
 * onPermissionsGranted and onActivityResult finish that request. A result with code 5 that comes
 * back OK is forwarded as this activity's own result and the activity ends.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import event.EventBus;
import event.PermissionAccessEvent;
import permission.PermissionRequest;
import permission.StoragePermissionHelper;
import res.Ids;
import res.Layouts;
import res.Strings;
import app.theme.ColorTheme;
import app.theme.ThemeColors;
import app.theme.ThemeManager;
import app.dialog.DialogUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;
import com.lb.library.AndroidUtil;

import app.gallery.group.BasePage;
import app.gallery.group.MediaGridPage;
import app.gallery.group.ThumbnailPage;

import database.EntityMapper;

import gallery.adapter.ItemPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PickPhotoActivity extends BaseActivity {
    private PagerSlidingTabStrip tabStrip;
    private MyViewPager viewPager;
    private List<BasePage> fragments;

    @Override
    public void onSkinChanged(ThemeColors themeColors) {
        super.onSkinChanged(themeColors);
        ColorTheme theme = (ColorTheme) themeColors;
        // The selected color is used for both the selected tab text and the indicator; the normal
        // color is used for unselected tab text.
        tabStrip.setTextColors(theme.getSelectedColor(), theme.getNormalColor());
        tabStrip.setIndicatorColor(theme.getSelectedColor());
    }

    @Override
    protected boolean shouldRequestPermissions() {
        // Returns false because setupViewPager checks and requests storage permission itself, with
        // request code 2000.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Hides each page built in setupViewPager before the activity is torn down.
        for (BasePage fragment : fragments) {
            fragment.hide();
        }
        super.onDestroy();
    }

    private void setupViewPager() {
        MediaGridPage mediaGridPage = new MediaGridPage(this);
        ThumbnailPage thumbnailPage = new ThumbnailPage(this);
        fragments = new ArrayList<>(2);
        fragments.add(mediaGridPage);
        fragments.add(thumbnailPage);
        List<String> tabTitles = new ArrayList<>(2);
        tabTitles.add(getString(Strings.photos));
        tabTitles.add(getString(Strings.albums));
        ItemPagerAdapter adapter = new ItemPagerAdapter(fragments, tabTitles);
        // With only two pages, a limit of 2 keeps both pages alive while the user swipes between
        // them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        // Media is refreshed when the required permissions are held, or, in the last branch, on
        // API 30+ when all-files access is already granted. Otherwise a request with code 2000 is
        // shown through a dialog built by DialogUtils.createNoCancelBuilder.
        if (StoragePermissionHelper.hasPermissions(this, BaseActivity.getRequiredPermissions())) {
            EntityMapper.getInstance().refreshMedia();
        } else if (Build.VERSION.SDK_INT < 30 || !Environment.isExternalStorageManager()) {
            StoragePermissionHelper.request(new PermissionRequest.Builder(this, 2000, BaseActivity.getRequiredPermissions()).withDialog(DialogUtils.createNoCancelBuilder(this)).build());
        } else {
            EntityMapper.getInstance().refreshMedia();
        }
    }

    @Override
    protected int getLayoutId() {
        return Layouts.layoutPickPhoto;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = (CustomToolbarLayout) findViewById(Ids.toolbar);
        toolbarLayout.setup(this, Strings.selectPicture);
        tabStrip = findViewById(Ids.tabStrip);
        viewPager = findViewById(Ids.viewPager);
        setupViewPager();
        // The theme is applied only after tabStrip has been found, since onSkinChanged colors it.
        onSkinChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onPermissionsGranted(int requestCode, List permissions) {
        // On API 34+, either the full or the partial media permissions are enough.
        // PermissionAccessEvent is posted before the refresh.
        if (Build.VERSION.SDK_INT >= 34 && (StoragePermissionHelper.hasPermissions(this, BaseActivity.mediaPermissions) || StoragePermissionHelper.hasPermissions(this, BaseActivity.partialMediaPermissions))) {
            EventBus.getInstance().post(new PermissionAccessEvent());
            EntityMapper.getInstance().refreshMedia();
        } else if (StoragePermissionHelper.hasPermissions(this, BaseActivity.getRequiredPermissions())) {
            EntityMapper.getInstance().refreshMedia();
        } else {
            // None of the accepted permission sets is held, so the grant is handled as a denial.
            onPermissionsDenied(requestCode, permissions);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 5 is the request code that PickImageActivity.start uses; an OK result with the
        // chosen data is passed straight back to this activity's caller.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            AndroidUtil.end(this);
        } else if (requestCode == 2000) {
            // On return from the code 2000 request, a granted permission refreshes media and
            // returns early, skipping the base handler; without the permission the activity
            // finishes.
            if (StoragePermissionHelper.hasPermissions(this, BaseActivity.getRequiredPermissions())) {
                EntityMapper.getInstance().refreshMedia();
                return;
            } else {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
