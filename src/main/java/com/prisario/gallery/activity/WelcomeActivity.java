/*
 * Splash screen that makes sure storage or media access is in place, prepares ads and data, and
 * then hands off to the main screen. onViewReady calls checkPermissions, which either goes
 * straight to prepareAndDelay or asks for the version-specific list built in the static block; a
 * refusal closes the app. prepareAndDelay posts message 9527 with a 1.5 second delay. When the
 * handler receives it, it shows the interstitial and its callback calls goToMain, which clears
 * pending messages, starts MainActivity and finishes this screen.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import util.AppContext;
import util.SystemBarUtils;
import app.filepaths.AdManager;
import app.permissions.list.PermissionList;
import app.permissions.request.PermissionRequest;
import app.permissions.ui.PermissionInterceptor;
import app.resources.ResourceIdsGroupG;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.lb.library.AndroidUtil;

import database.EntityMapper;

import permission.StoragePermissionHelper;

import java.util.List;

/**
 * 启动界面
 */
public class WelcomeActivity extends BaseGalleryActivity {

    /**
     * Bound to the looper of the thread that creates the activity, so message 9527 is handled
     * there; the handler holds this activity until its messages are removed.
     */
    private final Handler handler = new DelayHandler(this, Looper.myLooper());
    /**
     * Filled once per class load by the static block and shared by every instance.
     */
    private static List permissions;


    /**
     * Static entry point so the handler's callback can reach the private startMainActivity.
     */
    static void goToMain(WelcomeActivity activity) {
        activity.startMainActivity();
    }

    private void requestPermissions() {
        PermissionRequest.with(this).permissions(permissions).interceptor(new PermissionInterceptor())
                .request((granted, denied) -> {
                    // Continues when nothing was denied, or on Android 14+ when partial media
                    // access is among the granted, e.g. granted = [partial], denied = [images,
                    // videos] still continues.
                    if (denied.isEmpty() ||
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && granted.contains(PermissionList.partialMediaAccess()))) {
                        onStorageReady2();
                    } else {
                        // Any other denial closes every activity in the task and then exits
                        // through AppContext.
                        exitApp();
                    }
                });
    }

    private void checkPermissions() {
        // All-files access on Android 11+ is enough on its own, so no runtime request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            prepareAndDelay();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // On Android 14+ either the full or the partial media set is enough to continue.
            if (StoragePermissionHelper.hasPermissions(this, mediaPermissions) ||
                    StoragePermissionHelper.hasPermissions(this, partialMediaPermissions)) {
                prepareAndDelay();
            } else {
                requestPermissions();
            }
        } else {
            if (StoragePermissionHelper.hasPermissions(this, getRequiredPermissions())) {
                prepareAndDelay();
            } else {
                requestPermissions();
            }
        }
    }


    private void startMainActivity() {
        // Drops any pending 9527 so a second delivery cannot start MainActivity twice.
        handler.removeCallbacksAndMessages(null);
        AndroidUtil.start(this, MainActivity.class);
        AndroidUtil.end(this);
    }

    private void prepareAndDelay() {
        // The AppContext flag limits ad setup to once per process even if this screen is shown
        // again; the preload below runs every time.
        if (!AppContext.getInstance().isPrepared()) {
            AdManager.prepareAds(getApplicationContext());
            AdManager.initAds(getApplicationContext());
            AppContext.getInstance().setPrepared(true);
        }
        EntityMapper.getInstance().preload();

        // Handled by DelayHandler after 1500 ms; removed again in startMainActivity.
        handler.sendEmptyMessageDelayed(9527, 1500);
    }


    @Override
    protected boolean shouldRequestPermissions() {
        // This screen runs its own permission flow, so the base class's request is turned off.
        return false;
    }


    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupG.welcomeLayout;
    }

    @Override
    protected boolean shouldFinishOnBack() {
        return true;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        SystemBarUtils.setup(this);
        enterImmersiveFullScreen();
        checkPermissions();
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        // When the activity is not the task root it finishes at once and reports the create as
        // handled.
        if (!isTaskRoot()) {
            AndroidUtil.end(this);
            return true;
        }
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List permissions) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List permissions) {

    }

    protected void exitApp() {
        finishAffinity();
        AppContext.getInstance().exitApp();
    }

    static {
        // Android 14+ puts partial media access before images, videos and media location; Android
        // 13 has those three; Android 11 and 12 use read and write storage plus media location;
        // older versions use only read and write storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissions = new java.util.ArrayList();
            permissions.add(PermissionList.partialMediaAccess());
            permissions.add(PermissionList.readImages());
            permissions.add(PermissionList.readVideos());
            permissions.add(PermissionList.mediaLocation());
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
            permissions = new java.util.ArrayList();
            permissions.add(PermissionList.readImages());
            permissions.add(PermissionList.readVideos());
            permissions.add(PermissionList.mediaLocation());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissions = new java.util.ArrayList();
            permissions.add(PermissionList.readStorage());
            permissions.add(PermissionList.writeStorage());
            permissions.add(PermissionList.mediaLocation());
        } else {
            permissions = new java.util.ArrayList();
            permissions.add(PermissionList.readStorage());
            permissions.add(PermissionList.writeStorage());
        }
    }


    /**
     * Called after a successful request; takes the same path as when access was already granted.
     */
    protected void onStorageReady2() {
        prepareAndDelay();
    }

}
