package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.base.BaseEditorActivity;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.gallery.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.collage.template.Template;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;
import com.prisario.photoeditor.view.editor.frame.FrameView;

import java.util.ArrayList;
import java.util.List;

import app.blur.FrameFragment;
import app.bridge.PhotoEditorLauncher;
import app.collage.ui.CollageGuideController;
import app.collage.ui.FilterPanel;
import app.collage.ui.ToolTabsPanel;
import app.config.TabDefinition;
import prefs.PreferenceManager;

/**
 * The collage screen, opened by PhotoEditorLauncher with the photos to work on. They are laid out
 * in the first template for their count, with the spacings last chosen. The tool row opens the
 * tools menu (the background, template, spacing and border tabs) on the tapped tool's tab, or the
 * filter panel; the open panel takes the tool row's place until it is confirmed or Back closes
 * it. The frame sheet lays a frame over the collage, and the text and sticker panels put their
 * stickers on it. Save writes the collage as it is drawn, with its frame and stickers. The first
 * time the screen opens it shows its guide.
 */
public class CollageActivity extends BaseEditorActivity {

    /** The width of the saved collage; its height follows the template's aspect ratio. */
    private static final int OUTPUT_WIDTH = 1080;

    private CollageView collageView;
    private FrameView frameView;
    private FrameBean.Frame frame;
    private ViewGroup panelContainer;
    private View toolBar;
    private ToolTabsPanel toolsPanel;
    private FilterPanel filterPanel;
    private CollageGuideController guideController;
    private int photoCount;

    public static void openActivity(Activity activity, int requestCode, CollageParams params) {
        start(activity, CollageActivity.class, requestCode, params);
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.editor_collage);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collage;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        collageView = findViewById(R.id.collage_view);
        panelContainer = findViewById(R.id.collage_panel_container);
        toolBar = findViewById(R.id.collage_tool_bar);
        // The frame view shows no picture of its own: a clear pixel stretched over the collage,
        // which the frame covers.
        frameView = findViewById(R.id.collage_frame_view);
        frameView.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        initStickerLayer(findViewById(R.id.editor_sticker_view));
        List<CollagePhoto> photos = new ArrayList<>();
        for (ImageEntity photo : getPhotos()) {
            photos.add(new CollagePhoto(photo.getPath()));
        }
        photoCount = photos.size();
        collageView.setPhotos(photos);
        collageView.setTemplate((Template) TemplateHelper.get().getTemplates(photoCount).get(0));
        PreferenceManager preferences = PreferenceManager.getInstance();
        collageView.setFirstSpacing(preferences.getFirstSpacing());
        collageView.setSecondSpacing(preferences.getSecondSpacing());
        collageView.setThirdSpacing(preferences.getThirdSpacing());

        toolsPanel = new ToolTabsPanel(this, collageView, (CollageParentView) findViewById(R.id.collage_parent));
        filterPanel = new FilterPanel(this, collageView);
        collageView.setOnPhotoSelectListener(photo -> {
            filterPanel.refresh();
            filterPanel.setSeekBarVisible(filterPanel.getRootView().getParent() != null);
        });
        for (TabDefinition tab : PhotoEditorLauncher.getConfig().getCollageConfig().getTabs()) {
            addTool(tab.getIconRes(), tab.getTitleRes(), v -> openToolsMenu(tab.getType()));
        }
        addTool(R.drawable.collageppeditor_filter_n, R.string.collage_filter, v -> openFilterPanel());
        addTool(R.drawable.editor_tool_frame, R.string.frame, v -> showFragment(new FrameFragment()));
        addTool(R.drawable.editor_tool_text, R.string.editor_text, v -> onAddTextClicked());
        addTool(R.drawable.editor_tool_sticker, R.string.editor_sticker, v -> showStickerPanel());

        guideController = new CollageGuideController(this);
        if (preferences.isShowCollageGuide()) {
            preferences.setShowCollageGuide(false);
            guideController.show();
        }
    }

    /**
     * Opens the tools menu on the tab of the given type (0 background, 1 template, 2 spacing,
     * 3 border).
     */
    private void openToolsMenu(int tabType) {
        showPanel(toolsPanel.getRootView(), toolsPanel.getPanelHeight());
        toolsPanel.selectTab(tabType);
        refreshMenuState();
    }

    private void openFilterPanel() {
        showPanel(filterPanel.getRootView(), ViewGroup.LayoutParams.WRAP_CONTENT);
        filterPanel.refresh();
        filterPanel.setSeekBarVisible(true);
    }

    private void showPanel(View panel, int height) {
        panelContainer.removeAllViews();
        panelContainer.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        panelContainer.setVisibility(View.VISIBLE);
        // The panel takes the tool row's place.
        toolBar.setVisibility(View.GONE);
    }

    public CollageView getCollageView() {
        return collageView;
    }

    /**
     * The template category the template tab lists: the number of photos.
     */
    public int getTemplateCategory() {
        return photoCount;
    }

    /**
     * The tools menu's tabs show the collage's present state again (its template; the spacing
     * bars that the template has).
     */
    public void refreshMenuState() {
        toolsPanel.refreshPanels();
    }

    /**
     * Closes the open panel (the tools menu or the filter panel).
     */
    public void closeToolsMenu() {
        panelContainer.removeAllViews();
        panelContainer.setVisibility(View.GONE);
        filterPanel.setSeekBarVisible(false);
        toolBar.setVisibility(View.VISIBLE);
    }

    /**
     * A tool fragment, or a text or sticker panel, comes up: the open tools menu or filter panel
     * closes.
     */
    @Override
    protected void closeMenus() {
        if (panelContainer.getVisibility() == View.VISIBLE) {
            closeToolsMenu();
        }
    }

    /** The frame over the collage, or null (the frame sheet reads and sets it). */
    public FrameBean.Frame getFrame() {
        return frame;
    }

    /** Lays the frame over the collage (null takes it away); Save draws it too. */
    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        frameView.applyFrame(frame);
    }

    /**
     * The collage at the output width, with the frame over it and the stickers drawn where they
     * sit over the collage.
     */
    @Override
    protected Bitmap renderResult() {
        Template template = collageView.getTemplate();
        Bitmap result = frameView.createFramedBitmap(collageView.createCollageBitmap(OUTPUT_WIDTH, Math.round(OUTPUT_WIDTH / template.getAspectRatio())));
        drawStickers(result, collageView, new RectF(0, 0, collageView.getWidth(), collageView.getHeight()));
        return result;
    }

    /**
     * Back closes the guide, then the open panel, then a tool fragment or a text or sticker panel
     * (as the base screen has it), then the screen.
     */
    @Override
    public void onBackPressed() {
        if (guideController.isVisible()) {
            guideController.hide();
        } else if (panelContainer.getVisibility() == View.VISIBLE) {
            closeToolsMenu();
        } else {
            super.onBackPressed();
        }
    }
}
