package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.base.BaseEditorActivity;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.gallery.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.collage.template.Template;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;

import java.util.ArrayList;
import java.util.List;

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
 * it. Save writes the collage as it is drawn. The first time the screen opens it shows its guide.
 */
public class CollageActivity extends BaseEditorActivity {

    /** The width of the saved collage; its height follows the template's aspect ratio. */
    private static final int OUTPUT_WIDTH = 1080;

    private CollageView collageView;
    private ViewGroup panelContainer;
    private View toolBar;
    private LinearLayout toolRow;
    private ToolTabsPanel toolsPanel;
    private FilterPanel filterPanel;
    private CollageGuideController guideController;
    private int photoCount;
    private FrameBean.Frame frame;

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
        toolRow = findViewById(R.id.editor_tools);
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

        guideController = new CollageGuideController(this);
        if (preferences.isShowCollageGuide()) {
            preferences.setShowCollageGuide(false);
            guideController.show();
        }
    }

    /**
     * Adds a tool to the tool row: its icon over its name; a tap opens it.
     */
    private void addTool(int iconRes, int titleRes, View.OnClickListener opener) {
        TextView tool = new TextView(this);
        tool.setText(titleRes);
        tool.setTextColor(0xFFFFFFFF);
        tool.setGravity(Gravity.CENTER);
        tool.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        tool.setPadding(dp(12), dp(8), dp(12), dp(8));
        tool.setOnClickListener(opener);
        toolRow.addView(tool, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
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
        onPanelShown();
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
        onPanelHidden();
    }

    /**
     * A panel has taken the bottom of the screen: the tool row makes way for it.
     */
    public void onPanelShown() {
        toolBar.setVisibility(View.GONE);
    }

    public void onPanelHidden() {
        toolBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Bitmap renderResult() {
        Template template = collageView.getTemplate();
        return collageView.createCollageBitmap(OUTPUT_WIDTH, Math.round(OUTPUT_WIDTH / template.getAspectRatio()));
    }

    /**
     * Back closes the guide, then the open panel, then the screen.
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

    /** The frame over the collage, or null (the frame picker reads and sets it). */
    public FrameBean.Frame getFrame() {
        return frame;
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        onFrameChanged();
    }

    /** Redraws the collage with its frame; the collage canvas does it. */
    protected void onFrameChanged() {
    }
}
