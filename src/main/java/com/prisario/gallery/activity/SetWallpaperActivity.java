/*
 * Shows an image in a crop view and sets the cropped result as the home-screen wallpaper, the
 * lock-screen wallpaper, or both. The static starters put the image URI, the targets and the image
 * orientation into the intent. interceptCreate reads them and ends the screen if no URI is
 * present, and onViewReady loads the image and labels the done action. Tapping the content crops
 * the image and hands the bitmap to applyWallpaper, which writes it on a background thread and
 * finishes the activity on the UI thread. The applying flag blocks a second write while one is
 * running.
 */
package com.prisario.gallery.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.resources.R;

import util.BackgroundExecutor;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.crop.MaxImageView;
import com.lb.library.AndroidUtil;

import util.SystemBarUtils;
import util.AppContext;
import util.ToastUtils;

import java.io.File;

import app.crop.CropCallback;
import app.crop.MaxImageCallback;

public class SetWallpaperActivity extends BaseActivity {
    private Uri imageUri;
    private MaxImageView cropView;
    private View loadingView;
    private View contentView;
    /**
     * Targets read from the extras; both default to true when an extra is absent.
     */
    private boolean homeScreen;
    private boolean lockScreen;
    private int orientation;
    /**
     * Set when a background write starts and cleared on the UI thread just before finishing.
     */
    private boolean applying;

    /**
     * Accessors used by the anonymous image-load callback in onViewReady.
     */
    static View getContentView(SetWallpaperActivity activity) {
        return activity.contentView;
    }

    static View getLoadingView(SetWallpaperActivity activity) {
        return activity.loadingView;
    }

    public static void startHomeAndLock(BaseActivity appCompatActivity, ImageEntity imageEntity) {
        Intent intent = new Intent();
        intent.putExtra("home_screen", true);
        intent.putExtra("lock_screen", true);
        start(appCompatActivity, imageEntity, intent);
    }

    public static void startHome(BaseActivity appCompatActivity, ImageEntity imageEntity) {
        Intent intent = new Intent();
        intent.putExtra("home_screen", true);
        intent.putExtra("lock_screen", false);
        start(appCompatActivity, imageEntity, intent);
    }

    public static void startLock(BaseActivity appCompatActivity, ImageEntity imageEntity) {
        Intent intent = new Intent();
        intent.putExtra("home_screen", false);
        intent.putExtra("lock_screen", true);
        start(appCompatActivity, imageEntity, intent);
    }

    /**
     * Shared starter: a null intent is replaced, the component is set explicitly, the image path
     * becomes a file URI in the data field, and the orientation is added as an extra.
     */
    public static void start(BaseActivity appCompatActivity, ImageEntity imageEntity, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setComponent(new ComponentName(appCompatActivity, SetWallpaperActivity.class));
        intent.setData(Uri.fromFile(new File(imageEntity.getPath())));
        intent.putExtra("image_orientation", imageEntity.getOrientation());
        appCompatActivity.startActivity(intent);
    }

    protected void startCrop() {
        this.loadingView.setVisibility(View.VISIBLE);
        this.cropView.cropImage(new CropCallback() {
            @Override
            public void onCropFailed() {
                ToastUtils.show(SetWallpaperActivity.this, R.string.fail_set_wallpaper);
                SetWallpaperActivity.this.finish();
            }

            @Override
            public void onCropped(Bitmap bitmap) {
                SetWallpaperActivity.this.applyWallpaper(bitmap);
            }
        });
    }

    public void applyWallpaper(final Bitmap bitmap) {
        // A call made while a write is running, or with a null bitmap, only shows a failure toast
        // and hides the spinner; a write already running still finishes the screen on its own.
        if (this.applying || bitmap == null) {
            ToastUtils.show(this, R.string.fail_set_wallpaper);
            this.loadingView.setVisibility(View.GONE);
            return;
        }
        final WallpaperManager wallpaperManager = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);
        applying = true;
        BackgroundExecutor.getInstance().execute(() -> {
            try {
                // From API 24 the targets map to flags: both gives LOCK|SYSTEM, lock alone gives
                // LOCK, and any other combination, home only included, falls back to SYSTEM. Older
                // APIs set only the system wallpaper.
                if (Build.VERSION.SDK_INT >= 24) {
                    int which = WallpaperManager.FLAG_SYSTEM;
                    if (homeScreen && lockScreen) {
                        which = WallpaperManager.FLAG_LOCK | WallpaperManager.FLAG_SYSTEM;
                    } else if (lockScreen) {
                        which = WallpaperManager.FLAG_LOCK;
                    }
                    // A null crop hint uses the whole bitmap, and true allows the wallpaper to be
                    // backed up.
                    wallpaperManager.setBitmap(bitmap, null, true, which);
                } else {
                    wallpaperManager.setBitmap(bitmap);
                }
                // Toasts in this block use the application context rather than the activity.
                ToastUtils.show(AppContext.getInstance().getContext(), R.string.current_wallpaper_set);
            } catch (Exception e2) {
                ToastUtils.show(AppContext.getInstance().getContext(), R.string.fail_set_wallpaper);
            } finally {
                // The bitmap is recycled whatever the outcome. Resetting the flag and finishing
                // are posted to the UI thread, because this block runs on the executor.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                runOnUiThread(() -> {
                    applying = false;
                    finish();
                });
            }
        });
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        findViewById(R.id.activity_crop_cancel).setOnClickListener(v -> onBackPressed());
        this.contentView = findViewById(R.id.activity_crop_content);
        this.contentView.setOnClickListener(v -> startCrop());
        TextView tv = findViewById(R.id.activity_crop_done_text);
        // The label follows the same flag choice as applyWallpaper, including the home-screen
        // label before API 24, where only that target can be set.
        if (Build.VERSION.SDK_INT >= 24) {
            if (this.homeScreen && this.lockScreen) {
                tv.setText(R.string.set_home_screen_and_lock_wallpaper);
            } else if (this.lockScreen) {
                tv.setText(R.string.set_lock_screen_wallpaper);
            } else {
                tv.setText(R.string.set_home_screen_wallpaper);
            }
        } else {
            tv.setText(R.string.set_home_screen_wallpaper);
        }
        this.loadingView = findViewById(R.id.loading);
        this.cropView = findViewById(R.id.image_view);
        // onLoaded swaps the spinner for the content view; a load failure shows a toast and ends
        // the screen.
        this.cropView.loadImage(this, this.imageUri, this.orientation, new MaxImageCallback() {
            @Override
            public void onLoaded() {
                SetWallpaperActivity.getLoadingView(SetWallpaperActivity.this).setVisibility(View.GONE);
                SetWallpaperActivity.getContentView(SetWallpaperActivity.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed() {
                ToastUtils.show(SetWallpaperActivity.this, R.string.fail_set_wallpaper);
                SetWallpaperActivity.this.finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gallery_activity_set_wallpaper;
    }

    @Override
    protected boolean interceptCreate(Bundle bundle) {
        Intent intent = getIntent();
        this.imageUri = intent.getData();
        // Without an image URI the screen is ended and true is returned instead of the base
        // result.
        if (this.imageUri == null) {
            ToastUtils.show(this, R.string.fail_set_wallpaper);
            AndroidUtil.end(this);
            return true;
        }
        this.homeScreen = intent.getBooleanExtra("home_screen", true);
        this.lockScreen = intent.getBooleanExtra("lock_screen", true);
        // The orientation defaults to 0 when the extra is missing and is passed to the crop view's
        // image load.
        this.orientation = intent.getIntExtra("image_orientation", 0);
        SystemBarUtils.makeTranslucent(this);
        enterImmersiveFullScreen();
        return super.interceptCreate(bundle);
    }
}
