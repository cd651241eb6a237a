package com.prisario.gallery.base;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import action.ActionOptions;
import app.common.ClassNameUtil;
import app.core.ImageActions;
import util.DataCache;
import app.filepaths.SelectionManager2;

import com.prisario.file.dialog.DialogProgress;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.preview.PreviewLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adds a full-screen preview layer above the screen's own layout and keeps its content across
 * recreation. createContentView stacks the inflated layout and a PreviewLayout in one FrameLayout
 * and records the largest bottom window inset seen in a static field that all instances share.
 * When saving state, the list of a visible preview goes into DataCache under a per-class key,
 * while its album and position go into the Bundle; onViewReady reads them back, and finish removes
 * the cache entry. Pause, resume and activity results are forwarded to the preview.
 */
public abstract class BasePreviewActivity extends BaseImageActivity{
    public PreviewLayout previewLayout;
    public List previewImages = new ArrayList();
    /**
     * Static, so one flag is shared by all activities; only the setter changes it.
     */
    private static boolean previewActive;
    /**
     * Only grows: bottom insets of 0, then 120, then 0 leave 120.
     */
    private static int maxWindowInset;

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        if (isPreviewEnabled()) {
            if (savedInstanceState != null) {
                // Any failure while reading or casting the cached list hides the preview instead
                // of restoring it.
                try {
                    List list = (List) DataCache.get(getStateKey(), true);
                    if (list == null || list.isEmpty()) {
                        previewLayout.setVisibility(View.GONE);
                    } else {
                        previewLayout.showFromList(this, list, savedInstanceState.getInt("out_state_preview_position"), (GroupEntity) savedInstanceState.getParcelable("out_state_preview_album"));
                    }
                } catch (Exception e) {
                    previewLayout.setVisibility(View.GONE);
                }
            } else {
                previewLayout.setVisibility(View.GONE);
            }
            // Set only when the preview is enabled.
            getWindow().setSoftInputMode(48);
        }
    }

    private String getStateKey() {
        // The key includes the class name, so different screen classes don't overwrite each
        // other's saved preview.
        return getClass().getName() + "out_state_preview_images";
    }

    public static boolean isPreviewActive() {
        return previewActive;
    }

    public static void setPreviewActive(boolean active) {
        previewActive = active;
    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSelectChanged(boolean z) {
    }

    @Override
    protected View createContentView() {
        FrameLayout frameLayout = new FrameLayout(this);
        // The layout is added first so the preview is drawn on top of it.
        frameLayout.addView(getLayoutInflater().inflate(getLayoutId(), null));
        if (isPreviewEnabled()) {
            previewLayout = new PreviewLayout(this);
            frameLayout.addView(previewLayout);
        }
        ViewCompat.setOnApplyWindowInsetsListener(frameLayout, (view, windowInsets) -> {
            if (maxWindowInset <= windowInsets.getSystemWindowInsetBottom()) {
                maxWindowInset = windowInsets.getSystemWindowInsetBottom();
            }
            return windowInsets;
        });
        return frameLayout;
    }

    public boolean isPreviewEnabled() {
        return true;
    }

    public void showPreview(List list, int position, GroupEntity album) {
        if (isPreviewEnabled() && previewLayout != null) {
            previewLayout.showFromList(this, list, position, album);
        }
    }

    public void showPreviewWithCallback(List images, int position, SelectionManager2 callback) {
        if (isPreviewEnabled() && previewLayout != null) {
            previewLayout.showWithListener(this, images, position, callback);
        }
    }

    public void updatePreview(List list, GroupEntity album) {
        if (isPreviewEnabled() && previewLayout != null) {
            previewLayout.showFromSearch(this, list, album);
        }
    }

    /**
     * From the preview: copies (saveAs) or moves the items into an album the user picks next.
     */
    public void saveOrImport(List images, boolean saveAs, ImageActions.ResultCallback callback, ActionOptions options) {
        // The album screen's flag is the inverse of saveAs.
        MoveToAlbumActivity.launch(this, images, !saveAs);
    }

    @Override
    public void finish() {
        // Clears the cached list so a later instance of this class does not restore an old
        // preview.
        DataCache.remove(getStateKey());
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (previewLayout != null) {
            previewLayout.onPermissionResult(requestCode);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isPreviewEnabled() && previewLayout != null) {
            // Brightness is restored whenever the screen leaves the foreground.
            previewLayout.restoreBrightness();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPreviewEnabled() && previewLayout != null) {
            previewLayout.onActivityResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //存储为变量
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
            DataCache.put(getStateKey(), previewLayout.getEntities());
            outState.putParcelable("out_state_preview_album", previewLayout.getGroup());
            outState.putInt("out_state_preview_position", previewLayout.getCurrentIndex());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ComponentName component = intent.getComponent();
        // Panels are hidden only when a DialogProgress is started over a visible preview.
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE && component != null && ClassNameUtil.matches(component.getClassName(), DialogProgress.class)) {
            previewLayout.hidePanels();
        }
    }

    public static int getMaxWindowInset() {
        return maxWindowInset;
    }
}
