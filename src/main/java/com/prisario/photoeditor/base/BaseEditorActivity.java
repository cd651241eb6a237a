package com.prisario.photoeditor.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import app.bridge.PhotoEditorLauncher;

/**
 * Base of the editor's screens: they are opened with their params, run the host's ad setup and,
 * on Save, render their picture (renderResult) into the params' output folder and hand its path to
 * the params' save listener. The params stay in this process (they hold gallery entities), so the
 * intent carries only a key to them. A screen without a layout of its own (getLayoutId 0) shows
 * the photos it was given under a title bar with a back button, and saves them one above the
 * other.
 */
public abstract class BaseEditorActivity extends BaseActivity {

    private static final String EXTRA_PARAMS_KEY = "editor_params_key";
    private static final SparseArray<Object> pendingParams = new SparseArray<>();
    private static int nextKey;

    protected Object params;
    protected LinearLayout contentLayout;
    protected TextView titleView;

    protected static void start(Activity activity, Class<? extends BaseEditorActivity> screen, int requestCode, Object params) {
        int key;
        synchronized (pendingParams) {
            key = ++nextKey;
            pendingParams.put(key, params);
        }
        Intent intent = new Intent(activity, screen).putExtra(EXTRA_PARAMS_KEY, key);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        int key = getIntent().getIntExtra(EXTRA_PARAMS_KEY, 0);
        synchronized (pendingParams) {
            params = pendingParams.get(key);
        }
        if (params == null) {
            // Restarted after the process was gone: the params are lost with it.
            finish();
            return true;
        }
        PhotoEditorLauncher.getConfig().initAds();
        return false;
    }

    @Override
    protected View createContentView() {
        if (getLayoutId() != 0) {
            return super.createContentView();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(this);
        back.setText("\u2190");
        back.setTextSize(22);
        back.setPadding(dp(16), dp(12), dp(16), dp(12));
        back.setOnClickListener(v -> onBackPressed());
        titleBar.addView(back);
        titleView = new TextView(this);
        titleView.setText(getScreenTitle());
        titleView.setTextSize(18);
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        View action = createTitleAction();
        if (action != null) {
            titleBar.addView(action);
        }
        root.addView(titleBar);

        ScrollView scrollView = new ScrollView(this);
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        for (ImageEntity photo : getPhotos()) {
            addPhoto(photo);
        }
        return root;
    }

    /**
     * A screen with a layout of its own has its back and save buttons wired here.
     */
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        View back = findViewById(com.prisario.gallery.R.id.editor_back);
        if (back != null) {
            back.setOnClickListener(v -> onBackPressed());
        }
        View save = findViewById(com.prisario.gallery.R.id.editor_save);
        if (save != null) {
            save.setOnClickListener(this::save);
        }
    }

    /**
     * Drops the params when the screen is really gone, not when it is only recreated.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            int key = getIntent().getIntExtra(EXTRA_PARAMS_KEY, 0);
            synchronized (pendingParams) {
                pendingParams.remove(key);
            }
        }
    }

    protected abstract CharSequence getScreenTitle();

    /**
     * The photos the screen shows.
     */
    protected List<ImageEntity> getPhotos() {
        if (params instanceof com.prisario.photoeditor.manager.params.PhotoParams) {
            return ((com.prisario.photoeditor.manager.params.PhotoParams<?>) params).getPhotos();
        }
        return new ArrayList<>();
    }

    /**
     * A view for the right end of the title bar of a screen without a layout, or null. By default
     * the save button.
     */
    protected View createTitleAction() {
        TextView save = new TextView(this);
        save.setText(com.prisario.gallery.R.string.editor_save);
        save.setTextSize(16);
        save.setPadding(dp(16), dp(12), dp(16), dp(12));
        save.setOnClickListener(this::save);
        return save;
    }

    /**
     * Renders the picture off the main thread, writes it and reports the path.
     */
    protected void save(View button) {
        button.setEnabled(false);
        final android.graphics.Bitmap result = renderResult();
        util.BackgroundExecutor.getInstance().execute(() -> {
            String path = writeResult(result);
            runOnUiThread(() -> {
                button.setEnabled(true);
                onSaved(path);
            });
        });
    }

    /**
     * The picture Save writes, made on the main thread (views draw there), or null. By default
     * the photos one above the other at a common width.
     */
    protected android.graphics.Bitmap renderResult() {
        List<android.graphics.Bitmap> bitmaps = new ArrayList<>();
        int width = 0;
        for (ImageEntity photo : getPhotos()) {
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(photo.getPath());
            if (bitmap != null) {
                bitmaps.add(bitmap);
                width = Math.max(width, Math.min(bitmap.getWidth(), 2048));
            }
        }
        if (bitmaps.isEmpty()) {
            return null;
        }
        int height = 0;
        for (android.graphics.Bitmap bitmap : bitmaps) {
            height += Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth());
        }
        android.graphics.Bitmap result = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(result);
        int top = 0;
        for (android.graphics.Bitmap bitmap : bitmaps) {
            int h = Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth());
            canvas.drawBitmap(bitmap, null, new android.graphics.Rect(0, top, width, top + h), null);
            top += h;
        }
        return result;
    }

    /**
     * Writes the picture as a JPEG into the params' output folder (else the first photo's folder)
     * and adds it to the media store. Returns its path, or null.
     */
    private String writeResult(android.graphics.Bitmap result) {
        List<ImageEntity> photos = getPhotos();
        if (result == null || photos.isEmpty()) {
            return null;
        }
        String dir = params instanceof com.prisario.photoeditor.manager.params.PhotoParams
                ? ((com.prisario.photoeditor.manager.params.PhotoParams<?>) params).getOutputDir() : null;
        java.io.File folder = new java.io.File(dir != null ? dir : new java.io.File(photos.get(0).getPath()).getParent());
        folder.mkdirs();
        java.io.File file = new java.io.File(folder, getClass().getSimpleName().replace("Activity", "") + "_" + System.currentTimeMillis() + ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            result.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
        } catch (java.io.IOException e) {
            return null;
        }
        media.MediaStoreHelper.getInstance().add(file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /** Tells the params' save listener the saved path, and closes with RESULT_OK. */
    protected void onSaved(String path) {
        if (path == null) {
            util.ToastUtils.show(this, com.prisario.gallery.R.string.editor_save_failed);
            return;
        }
        if (params instanceof com.prisario.photoeditor.manager.params.PhotoParams) {
            com.prisario.photoeditor.manager.IPhotoSaveListener listener =
                    ((com.prisario.photoeditor.manager.params.PhotoParams<?>) params).getPhotoSaveListener();
            if (listener != null) {
                List<String> saved = new ArrayList<>();
                saved.add(path);
                listener.onPhotosSaved(saved);
            }
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Hooks of the editor's sliding panels (app.panel.SlidingPanel and those on it): the panel
     * came up, went down, its "add text" was tapped, a sticker of the sticker panel was tapped. A
     * screen that hosts the panels overrides them.
     */
    public void onPanelShown() {
    }

    public void onPanelHidden() {
    }

    public void onAddTextClicked() {
    }

    public void onStickerSelected(android.graphics.Bitmap sticker) {
    }

    protected ImageView addPhoto(ImageEntity photo) {
        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setPadding(dp(8), dp(4), dp(8), dp(4));
        imageView.setContentDescription(photo.getPath());
        contentLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Glide.with(this).load(photo.getPath()).into(imageView);
        return imageView;
    }

    protected int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
