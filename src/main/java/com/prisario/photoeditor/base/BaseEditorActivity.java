package com.prisario.photoeditor.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.util.ArrayList;
import java.util.List;

import app.bridge.PhotoEditorLauncher;
import app.dialog.TextInputDialog;
import app.panel.EditToolPanel;
import app.panel.SlidingPanel;
import app.panel.StickerGroupPanel;
import base.BaseFragment;
import callbacks.FolderCreateCallback;
import event.BackgroundUpdateEvent;
import event.CustomStickerEvent;
import event.EventBus;
import event.Subscribe;
import sticker.TextSticker;
import util.DensityUtils;

/**
 * Base of the editor's screens: they are opened with their params, run the host's ad setup and,
 * on Save, render their picture (renderResult) into the params' output folder and hand its path to
 * the params' save listener. The params stay in this process (they hold gallery entities), so the
 * intent carries only a key to them. A screen without a layout of its own (getLayoutId 0) shows
 * the photos it was given under a title bar with a back button, and saves them one above the
 * other. A screen with its own layout gets from here its tool row (addTool), its tool fragments
 * (showFragment) and, once it has a sticker layer (initStickerLayer), the text and sticker panels.
 */
public abstract class BaseEditorActivity extends BaseActivity {

    private static final String EXTRA_PARAMS_KEY = "editor_params_key";
    private static final SparseArray<Object> pendingParams = new SparseArray<>();
    private static int nextKey;

    protected Object params;
    protected LinearLayout contentLayout;
    protected TextView titleView;
    /** The sticker layer of a screen that hosts the text and sticker panels, else null. */
    private StickerView stickerView;
    private EditToolPanel editToolPanel;
    private StickerGroupPanel stickerGroupPanel;
    /** The panel whose view is in front in the panel container. */
    private SlidingPanel frontPanel;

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
     * Leaves the event bus; drops the params when the screen is really gone, not when it is only
     * recreated.
     */
    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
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
        List<ImageEntity> photos = new ArrayList<>();
        List<int[]> sizes = new ArrayList<>();
        int width = 0;
        for (ImageEntity photo : getPhotos()) {
            android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeFile(photo.getPath(), bounds);
            if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                photos.add(photo);
                sizes.add(new int[]{bounds.outWidth, bounds.outHeight});
                width = Math.max(width, Math.min(bounds.outWidth, 2048));
            }
        }
        if (photos.isEmpty()) {
            return null;
        }
        int height = 0;
        for (int[] size : sizes) {
            height += Math.round(size[1] * (float) width / size[0]);
        }
        android.graphics.Bitmap result = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(result);
        int top = 0;
        for (int i = 0; i < photos.size(); i++) {
            int[] size = sizes.get(i);
            int h = Math.round(size[1] * (float) width / size[0]);
            android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
            options.inSampleSize = 1;
            while (size[0] / (options.inSampleSize * 2) >= width) {
                options.inSampleSize *= 2;
            }
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(photos.get(i).getPath(), options);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, new android.graphics.Rect(0, top, width, top + h), null);
                bitmap.recycle();
            }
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
     * Adds a tool to the tool row (editor_tools of the screen's layout): its icon over its name; a
     * tap opens it.
     */
    protected void addTool(int iconRes, int titleRes, View.OnClickListener opener) {
        TextView tool = new TextView(this);
        tool.setText(titleRes);
        tool.setTextColor(0xFFFFFFFF);
        tool.setGravity(Gravity.CENTER);
        tool.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        tool.setPadding(dp(12), dp(8), dp(12), dp(8));
        tool.setOnClickListener(opener);
        LinearLayout toolRow = findViewById(com.prisario.gallery.R.id.editor_tools);
        toolRow.addView(tool, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows a tool's fragment over the screen (editor_fragment_container of the screen's layout),
     * once the screen's own menus are closed.
     */
    protected void showFragment(BaseFragment fragment) {
        closeMenus();
        getSupportFragmentManager().beginTransaction().add(com.prisario.gallery.R.id.editor_fragment_container, fragment).commit();
    }

    /**
     * A tool fragment takes the back press first; when it does not, it is closed. Else a text or
     * sticker panel that is up goes down. Else the screen closes.
     */
    @Override
    public void onBackPressed() {
        Fragment tool = getSupportFragmentManager().findFragmentById(com.prisario.gallery.R.id.editor_fragment_container);
        if (tool instanceof BaseFragment) {
            if (!((BaseFragment) tool).onBackPressed()) {
                ((BaseFragment) tool).close();
            }
            return;
        }
        if (frontPanel != null && frontPanel.hideIfVisible()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Makes the view the screen's sticker layer, where the text and sticker panels (the editor's
     * sliding panels in the layout's panel_container) put their stickers.
     */
    protected void initStickerLayer(StickerView stickerView) {
        this.stickerView = stickerView;
        stickerView.setOnSelectionChangeListener(this::onTextStickerSelected);
        EventBus.getInstance().register(this);
    }

    /**
     * Closes the screen's own menus before a tool fragment, or a text or sticker panel, comes up.
     * The photo editor has none.
     */
    protected void closeMenus() {
    }

    /**
     * Hooks of the editor's sliding panels (app.panel.SlidingPanel and those on it): the panel
     * came up (the tool row steps aside), went down, its "add text" was tapped, a sticker of the
     * sticker panel was tapped.
     */
    public void onPanelShown() {
        ((View) findViewById(com.prisario.gallery.R.id.editor_tools).getParent()).setVisibility(View.INVISIBLE);
    }

    public void onPanelHidden() {
        ((View) findViewById(com.prisario.gallery.R.id.editor_tools).getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * Asks for a text and adds it as a text sticker, then shows the text panel on it.
     */
    public void onAddTextClicked() {
        closeMenus();
        new TextInputDialog(this, 3, new FolderCreateCallback() {
            @Override
            public void onInit(EditText editText) {
                editText.setHint(com.prisario.gallery.R.string.editor_text);
            }

            @Override
            public void onConfirm(Dialog dialog, String input) {
                dialog.dismiss();
                stickerView.addTextSticker(new TextSticker(BaseEditorActivity.this, input));
                showTextPanel();
                editToolPanel.selectFirstTab();
            }
        }).show();
    }

    /**
     * The text panel works on the current text sticker, so it is made once there is one.
     */
    private void showTextPanel() {
        if (editToolPanel == null) {
            editToolPanel = new EditToolPanel(this, stickerView);
            editToolPanel.showStickerPanel(true, true);
        } else {
            editToolPanel.refreshAllPages();
            editToolPanel.showStickerPanel(true, false);
        }
        frontPanel = editToolPanel;
    }

    /**
     * A touch on the picture selected a text sticker (its panel comes up on it) or none or a
     * picture sticker (the text panel goes down).
     */
    private void onTextStickerSelected(TextSticker textSticker) {
        if (textSticker != null) {
            closeMenus();
            showTextPanel();
        } else if (frontPanel == editToolPanel && editToolPanel != null) {
            editToolPanel.hide(true);
        }
    }

    protected void showStickerPanel() {
        closeMenus();
        if (stickerGroupPanel == null) {
            stickerGroupPanel = new StickerGroupPanel(this);
            stickerGroupPanel.showPanel(true, true);
        } else {
            stickerGroupPanel.showPanel(true, false);
        }
        frontPanel = stickerGroupPanel;
    }

    public void onStickerSelected(Bitmap sticker) {
        stickerView.addBitmapSticker(sticker);
        stickerGroupPanel.refreshHistoryState();
    }

    /**
     * Back from the store's sticker tab (33), the sticker pages are bound again, so a group
     * downloaded there shows its stickers; back from its font tab (35), the chosen font is used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String group = data == null ? null : data.getStringExtra("key_use_group");
        if (requestCode == 33 && stickerGroupPanel != null) {
            stickerGroupPanel.refreshGroups();
            if (group != null) {
                stickerGroupPanel.scrollToGroup(group);
            }
        } else if (requestCode == 35 && data != null && editToolPanel != null) {
            FontEntity font = data.getParcelableExtra("key_use_font");
            editToolPanel.applyFont(font);
        }
    }

    /**
     * The sticker groups of the server's list came, or a group was downloaded from the store: the
     * sticker panel lists them again, downloaded groups first.
     */
    @Subscribe
    public void onStickerGroupsChanged(BackgroundUpdateEvent event) {
        if (stickerGroupPanel != null) {
            stickerGroupPanel.loadGroups();
        }
    }

    @Subscribe
    public void onCustomStickerChanged(CustomStickerEvent event) {
        if (stickerGroupPanel != null) {
            stickerGroupPanel.refreshCustomState();
        }
    }

    /**
     * Draws the stickers onto the picture (mutable) as they sit over it: shown is where the
     * picture is drawn in pictureView, a view beside the sticker layer in its parent.
     */
    protected void drawStickers(Bitmap picture, View pictureView, RectF shown) {
        RectF inStickerView = new RectF(shown);
        inStickerView.offset(pictureView.getLeft() - stickerView.getLeft(), pictureView.getTop() - stickerView.getTop());
        stickerView.drawStickers(picture, inStickerView);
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
        return DensityUtils.dp2px(this, value);
    }
}
