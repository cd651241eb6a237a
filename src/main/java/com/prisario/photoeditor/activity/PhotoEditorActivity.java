package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.lfj.crop.CropConfig;
import com.prisario.gallery.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.view.editor.fit.FitView;

import java.util.List;

import app.blur.BlurFragment;
import app.blur.CropFragment;
import app.blur.CustomStickerFragment;
import app.blur.EditorHost;
import app.blur.FramePickerFragment;
import editor.background.BackgroundTabs;
import editor.background.OverlayHost;

/**
 * The single-photo editor screen, opened by PhotoEditorLauncher with the photo to work on. The
 * photo becomes the edit bitmap; each tool of the tool row works on it over the screen and hands
 * its result back as the new edit bitmap; Save writes the edit bitmap.
 */
public class PhotoEditorActivity extends BaseEditorActivity implements EditorHost {

    /** The longest side the edit bitmap is decoded to. */
    private static final int MAX_SIZE = 2048;
    /** The request the background tool's photo group opens the photo selection with. */
    private static final int REQUEST_BACKGROUND_PHOTO = 52;
    /** The requests the store's background tab and a group's details page are opened with. */
    private static final int REQUEST_BACKGROUND_SHOP = 34;
    private static final int REQUEST_GROUP_DETAILS = 39;

    private Bitmap editBitmap;
    private ImageView imageView;
    private View backgroundTool;
    private FitView backgroundFitView;
    private OverlayHost backgroundOverlay;
    private BackgroundTabs backgroundTabs;

    public static void openActivity(Activity activity, int requestCode, EditorParams params) {
        start(activity, PhotoEditorActivity.class, requestCode, params);
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.editor_photo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_editor;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        imageView = findViewById(R.id.editor_image);
        initStickerLayer(findViewById(R.id.editor_sticker_view));
        List<ImageEntity> photos = getPhotos();
        if (!photos.isEmpty()) {
            updateBitmap(decode(photos.get(0).getPath()));
        }
        addTool(R.drawable.editor_tool_crop, R.string.editor_tool_crop, v -> showFragment(CropFragment.newInstance(null)));
        addTool(R.drawable.editor_tool_blur, R.string.editor_tool_blur, v -> showFragment(new BlurFragment()));
        addTool(R.drawable.editor_tool_custom_sticker, R.string.editor_tool_custom_sticker, v -> showFragment(new CustomStickerFragment()));
        addTool(R.drawable.editor_tool_frame, R.string.frame, v -> openFrames());
        addTool(R.drawable.tab_ic_background, R.string.editor_background, v -> openBackground());
        addTool(R.drawable.editor_tool_text, R.string.editor_text, v -> onAddTextClicked());
        addTool(R.drawable.editor_tool_sticker, R.string.editor_sticker, v -> showStickerPanel());
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The frame and poster tool, with both its tabs: frames and poster templates.
     */
    private void openFrames() {
        showFragment(FramePickerFragment.newInstance(0));
    }

    /** The edit bitmap the tools work on. */
    public Bitmap getCurrentBitmap() {
        return editBitmap;
    }

    /** A tool's result becomes the edit bitmap. */
    public void updateBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        editBitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    public void showLoading(boolean loading) {
        findViewById(R.id.editor_loading).setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public FragmentManager getHostFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * The crop tool's result becomes the edit bitmap. This screen keeps no crop state, so the two
     * flags and the crop config go unused.
     */
    public void onCropResult(Bitmap bitmap, boolean firstFlag, boolean secondFlag, CropConfig cropConfig) {
        updateBitmap(bitmap);
    }

    /**
     * The background tool over the screen: the edit bitmap fitted in a square over a background
     * that its tabs and panels choose. Done makes the square the edit bitmap; Cancel or back
     * leaves the edit bitmap as it was.
     */
    private void openBackground() {
        ViewGroup container = findViewById(R.id.editor_fragment_container);
        backgroundTool = getLayoutInflater().inflate(R.layout.editor_background, container, false);
        container.addView(backgroundTool);
        backgroundFitView = backgroundTool.findViewById(R.id.background_fit_view);
        backgroundFitView.setImageBitmap(editBitmap);
        FrameLayout panels = backgroundTool.findViewById(R.id.background_panels);
        backgroundOverlay = new OverlayHost(panels);
        backgroundTabs = new BackgroundTabs(this, this, backgroundOverlay, backgroundFitView);
        backgroundTabs.attachTo(panels);
        backgroundTool.findViewById(R.id.background_cancel).setOnClickListener(v -> closeBackground());
        backgroundTool.findViewById(R.id.background_done).setOnClickListener(v -> {
            updateBitmap(backgroundFitView.createBitmap(Math.max(editBitmap.getWidth(), editBitmap.getHeight())));
            closeBackground();
        });
    }

    private void closeBackground() {
        // The pages leave the pager (onDetach), so they stop hearing resource updates.
        ((ViewPager) backgroundTool.findViewById(R.id.view_pager)).setAdapter(null);
        ((ViewGroup) backgroundTool.getParent()).removeView(backgroundTool);
        backgroundTool = null;
        backgroundFitView = null;
        backgroundOverlay = null;
        backgroundTabs = null;
    }

    /**
     * Back in the background tool closes its top panel, else the tool.
     */
    private boolean onBackgroundBackPressed() {
        if (backgroundTool == null) {
            return false;
        }
        if (!backgroundOverlay.onBackPressed()) {
            closeBackground();
        }
        return true;
    }

    /**
     * The photo picked for the background tool becomes its background.
     */
    private void onBackgroundPhotoPicked(Intent data) {
        List<String> paths = data == null ? null : data.getStringArrayListExtra(PhotoSelectCallback.EXTRA_PATHS);
        if (backgroundTabs != null && paths != null && !paths.isEmpty()) {
            backgroundTabs.setBackgroundImage(paths.get(0));
        }
    }

    /**
     * The background tool's page changed: its open panels close.
     */
    @Override
    public void updateState() {
        if (backgroundOverlay != null) {
            backgroundOverlay.closePanels();
        }
    }

    @Override
    public View getContentView() {
        return findViewById(android.R.id.content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BACKGROUND_PHOTO && resultCode == RESULT_OK) {
            onBackgroundPhotoPicked(data);
        }
        String group = data == null ? null : data.getStringExtra("key_use_group");
        if ((requestCode == REQUEST_BACKGROUND_SHOP || requestCode == REQUEST_GROUP_DETAILS) && backgroundTabs != null) {
            backgroundTabs.refreshGroupTab();
            if (group != null) {
                backgroundTabs.filterGroups(group);
            }
        }
    }

    /**
     * Runs a tool's task on the main thread, since it changes the tool's views.
     */
    public void executeTask(Runnable task) {
        runOnUiThread(task);
    }

    /**
     * The edit bitmap with the stickers drawn on a copy of it, where they sit over the picture.
     */
    @Override
    protected Bitmap renderResult() {
        if (editBitmap == null) {
            return null;
        }
        Bitmap result = editBitmap.copy(Bitmap.Config.ARGB_8888, true);
        RectF shown = new RectF(0, 0, editBitmap.getWidth(), editBitmap.getHeight());
        imageView.getImageMatrix().mapRect(shown);
        shown.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        drawStickers(result, imageView, shown);
        return result;
    }

    /**
     * The background tool takes the back press first; else a tool fragment or a panel that is up
     * (as the base screen has it).
     */
    @Override
    public void onBackPressed() {
        if (onBackgroundBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
