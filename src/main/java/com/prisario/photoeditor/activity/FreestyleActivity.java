package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.base.BaseEditorActivity;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.R;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.editor.frame.FrameView;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;

import java.util.ArrayList;
import java.util.List;

import app.blur.FrameFragment;
import app.ids.StringIds;
import app.prefs.AppPreferences;
import freestyle.panel.BackgroundTabsPanel;
import freestyle.panel.SeekBarPanel;
import util.ToastUtils;

/**
 * The freestyle screen, opened by PhotoEditorLauncher with the photos to work on: they lie over a
 * background on the freestyle canvas, where a finger moves, turns and sizes them. The tool row
 * opens the background menu, the border menu (which also adds photos), the frames, the text and
 * the stickers; Save writes the canvas with its frame and stickers.
 */
public class FreestyleActivity extends BaseEditorActivity {

    /** The most photos the canvas takes, as many as the selection gives this screen. */
    private static final int MAX_PHOTOS = 9;
    /** The longest side a photo is decoded to. */
    private static final int MAX_SIZE = 1024;
    /** The request the border menu's "add photo" opens the photo selection with. */
    private static final int REQUEST_ADD_PHOTO = 51;
    /** The request the background menu's photo group opens the photo selection with. */
    private static final int REQUEST_BACKGROUND_PHOTO = 52;

    private final List<String> photoPaths = new ArrayList<>();
    private FreestyleParentView parentView;
    private FreeStyleView freeStyleView;
    private FrameView frameView;
    private FrameBean.Frame frame;
    private FrameLayout menuContainer;
    private BackgroundTabsPanel backgroundMenu;
    private SeekBarPanel seekBarPanel;
    /** The menu whose view is in the menu container, or null. */
    private Object shownMenu;

    public static void openActivity(Activity activity, int requestCode, FreestyleParams params) {
        start(activity, FreestyleActivity.class, requestCode, params);
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.editor_freestyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_freestyle;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        parentView = findViewById(R.id.freestyle_parent_view);
        freeStyleView = parentView.getFreeStyleView();
        freeStyleView.setOnSelectionChangedListener(item -> {
            if (seekBarPanel != null) {
                seekBarPanel.refresh();
            }
        });
        // The frame view shows no picture of its own: a clear pixel stretched over the canvas,
        // which the frame covers.
        frameView = findViewById(R.id.freestyle_frame_view);
        frameView.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        initStickerLayer(findViewById(R.id.editor_sticker_view));
        menuContainer = findViewById(R.id.freestyle_menu_container);
        for (ImageEntity photo : getPhotos()) {
            placePhoto(photo.getPath());
        }
        addTool(R.drawable.tab_ic_background, R.string.editor_background, v -> showBackgroundMenu());
        addTool(R.drawable.collage_icon_border_n, R.string.freestyle_border, v -> showSeekBarPanel());
        addTool(R.drawable.editor_tool_frame, R.string.frame, v -> showFragment(new FrameFragment()));
        addTool(R.drawable.editor_tool_text, R.string.editor_text, v -> onAddTextClicked());
        addTool(R.drawable.editor_tool_sticker, R.string.editor_sticker, v -> showStickerPanel());
    }

    @Override
    protected void onDestroy() {
        if (backgroundMenu != null) {
            // The pages leave the pager (onDetach), so they stop hearing resource updates.
            ((ViewPager) backgroundMenu.getRootView().findViewById(R.id.view_pager)).setAdapter(null);
        }
        super.onDestroy();
    }

    /**
     * Puts the photo at the path on the canvas, decoded to at most MAX_SIZE.
     */
    private void placePhoto(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            photoPaths.add(path);
            freeStyleView.addPhoto(bitmap);
        }
    }

    /**
     * The path of the first photo on the canvas: the picture of the image background until
     * another one is chosen.
     */
    public String getFirstPhotoPath() {
        return photoPaths.isEmpty() ? null : photoPaths.get(0);
    }

    /**
     * The background menu: its tabs of colours and image backgrounds over the canvas. It keeps
     * its choices while the screen lives.
     */
    private void showBackgroundMenu() {
        if (backgroundMenu == null) {
            backgroundMenu = new BackgroundTabsPanel(this, parentView);
        }
        showMenu(backgroundMenu, backgroundMenu.getRootView(), backgroundMenu.getPanelHeight());
    }

    /**
     * The border menu: the border colours of the photos (all, or the one selected), its width,
     * and "add photo".
     */
    private void showSeekBarPanel() {
        if (seekBarPanel == null) {
            seekBarPanel = new SeekBarPanel(this, freeStyleView);
        }
        showMenu(seekBarPanel, seekBarPanel.getRootView(), ViewGroup.LayoutParams.WRAP_CONTENT);
        seekBarPanel.refresh();
    }

    private void showMenu(Object menu, View menuView, int height) {
        closeMenu();
        menuContainer.addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        menuContainer.setVisibility(View.VISIBLE);
        shownMenu = menu;
    }

    /**
     * A tool fragment, or a text or sticker panel, comes up: the open menu closes.
     */
    @Override
    protected void closeMenus() {
        closeMenu();
    }

    private void closeMenu() {
        if (shownMenu == null) {
            return;
        }
        resetPanels();
        menuContainer.removeView(shownMenu == backgroundMenu ? backgroundMenu.getRootView() : seekBarPanel.getRootView());
        menuContainer.setVisibility(View.GONE);
        shownMenu = null;
    }

    /**
     * Closes the panels open over the background menu (a gradient list, a group's items, the
     * image background's blur), each as its back would.
     */
    public void resetPanels() {
        if (backgroundMenu != null) {
            backgroundMenu.getPanelHost().closePanels();
        }
    }

    /**
     * Adds photos to the canvas through the photo selection, as many as it still takes; with the
     * canvas full, says so.
     */
    public void showPhotoPicker() {
        if (photoPaths.size() >= MAX_PHOTOS) {
            ToastUtils.show(this, String.format(getString(StringIds.selectionLimitMessage), MAX_PHOTOS));
            return;
        }
        PhotoSelectActivity.openActivity(this, REQUEST_ADD_PHOTO, new PhotoSelectCallback(),
                new PhotoSelectParams().setMaxPhotoCount(MAX_PHOTOS - photoPaths.size()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the store's background tab (34) or a group's details page (39): the background
        // page lists the downloaded groups, and opens the one chosen there.
        String group = data == null ? null : data.getStringExtra("key_use_group");
        if ((requestCode == 34 || requestCode == 39) && backgroundMenu != null) {
            backgroundMenu.refreshBackground();
            if (group != null) {
                backgroundMenu.selectGroup(group);
            }
        }
        List<String> paths = data == null ? null : data.getStringArrayListExtra(PhotoSelectCallback.EXTRA_PATHS);
        if (resultCode != RESULT_OK || paths == null || paths.isEmpty()) {
            return;
        }
        if (requestCode == REQUEST_ADD_PHOTO) {
            for (String path : paths) {
                placePhoto(path);
            }
        } else if (requestCode == REQUEST_BACKGROUND_PHOTO && backgroundMenu != null) {
            backgroundMenu.loadImage(paths.get(0));
        }
    }

    /** The frame over the canvas, or null. */
    public FrameBean.Frame getFrame() {
        return frame;
    }

    /** Lays the frame over the canvas (null takes it away); Save draws it too. */
    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        frameView.applyFrame(frame);
    }

    /**
     * The canvas at the output width, with the frame over it and the stickers drawn where they
     * sit over the canvas.
     */
    @Override
    protected Bitmap renderResult() {
        Bitmap result = frameView.createFramedBitmap(parentView.createBitmap(AppPreferences.getInstance().getOutputWidth()));
        drawStickers(result, parentView, new RectF(0, 0, parentView.getWidth(), parentView.getHeight()));
        return result;
    }

    /**
     * A panel open over the background menu closes, else the open menu, else a tool fragment or a
     * text or sticker panel (as the base screen has it).
     */
    @Override
    public void onBackPressed() {
        if (shownMenu == backgroundMenu && backgroundMenu != null && backgroundMenu.canGoBack()) {
            backgroundMenu.getPanelHost().onBackPressed();
            return;
        }
        if (shownMenu != null) {
            closeMenu();
            return;
        }
        super.onBackPressed();
    }
}
