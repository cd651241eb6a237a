/*
 * Pager over trash items that the caller passes through DataCache instead of the intent. start
 * caches a copy of the list and an optional SelectionManager2 and puts the chosen entity in the
 * intent; setupPager reads these back, finds that entity's index and builds the adapter. Without a
 * selector, the menu button offers restore and permanent delete for the shown item; with a
 * selector, the select button replaces the menu. entities and currentPosition are shared by the
 * page callback, the click and menu handlers and onDataChange, which drops the shown item for
 * event types 8 or 10 and ends the screen when none remain.
 */
package com.prisario.gallery.activity;

import event.Subscribe;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import action.ActionOptions;
import app.core.AppConfig;
import app.core.AppPrefs;
import app.core.BrightnessUtil;
import app.core.ImageActions;
import app.core.TimeFormatUtil;
import app.core.ViewUtil;
import event.ActionEvent;
import app.filepaths.SelectionManager2;
import app.listener.ImageRotateListener;
import app.rotate.MediaRotator;
import menu.DataItem;
import app.menu.MenuHelper;
import popup.MenuPopup;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsGroupG;
import app.theme.ThemeManager;
import app.theme.ColorTheme;
import util.DataCache;
import util.SystemBarUtils;
import app.util.FileUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import gallery.adapter.PreviewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Passed as the listener to the MenuPopup opened by the menu button; getFilterList and
 * onMenuItemClick are its overrides here.
 */
public class PhotoPreviewTrashActivity extends BaseActivity implements
        MenuHelper.SelectListener {
    private ViewPager2 viewPager;
    private PreviewPagerAdapter pagerAdapter;
    /**
     * Reassigned in setupPager to the list that start cached under "preview_data".
     */
    private ArrayList<ImageEntity> entities = new ArrayList<>();
    private TextView titleText;
    private TextView dateText;
    private TextView timeText;
    private TextView nameText;
    private boolean isLandscape = false;
    /**
     * Index of the shown item; it is -1 when indexOf in setupPager finds no equal entity.
     */
    private int currentPosition;
    private ImageView selectButton;
    /**
     * Null when start was given no selector, which decides between selection mode and
     * restore/delete mode.
     */
    private SelectionManager2 pictureSelector;
    private ViewGroup bottomPanel;
    private ImageView menuButton;
    private MediaRotator actionHelper;
    private View topBarView;
    private View altTitleView;
    private int leftInset;
    private int rightInset = 0;

    /**
     * Opens the trash item at position among items. With a selector, the screen toggles the shown
     * item's selection instead of offering restore and delete.
     */
    public static void start(BaseActivity activity, List items, int position, SelectionManager2 selector) {
        // The keys must match the ones setupPager reads. The list is cached as a new ArrayList,
        // and the element at position must be an ImageEntity for the extra.
        DataCache.put("preview_data", new ArrayList<>(items));
        DataCache.put("picture_selector", selector);
        Intent intent = new Intent(activity, PhotoPreviewTrashActivity.class);
        intent.putExtra("preview_position", (ImageEntity) items.get(position));
        activity.startActivity(intent);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        setNavigationBar(-15526890, false);
        SystemBarUtils.makeTranslucent(this);
        SystemBarUtils.setStatusBarLight(this, false);
        AppConfig.animationEnabled = true;
        if (AppPrefs.getInstance().isPreviewMaxBrightness()) {
            BrightnessUtil.setBrightness(this, 1.0f);
        }
        topBarView = findViewById(ResourceIds2.topBar);
        SystemBarUtils.addStatusBarPadding(topBarView);

        View slideshowButton = findViewById(ResourceIds2.backButton);
        slideshowButton.setOnClickListener(this::onStartClick);
        View rotateButton = findViewById(ResourceIds2.rotateButton);
        // The rotate, hidden and more buttons are hidden here, and the menu button is shown.
        rotateButton.setVisibility(View.GONE);
        View hiddenButton = findViewById(ResourceIds2.hiddenButton);
        hiddenButton.setVisibility(View.GONE);
        View moreButton = findViewById(ResourceIds2.moreButton);
        moreButton.setVisibility(View.GONE);
        menuButton = findViewById(ResourceIds2.menuButton);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(this::onStartClick);
        selectButton = findViewById(ResourceIds2.selectButton);
        selectButton.setOnClickListener(this::onStartClick);
        altTitleView = findViewById(ResourceIds2.altTitle);
        titleText = findViewById(ResourceIds2.titleText);
        dateText = findViewById(ResourceIds2.dateText);
        timeText = findViewById(ResourceIds2.timeText);
        nameText = findViewById(ResourceIds2.descriptionText);
        nameText.setVisibility(AppPrefs.getInstance().isShowDescription() ? View.VISIBLE : View.GONE);
        updateTitleVisibility();

        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateTopBarVisibility();
        enterImmersiveFullScreen();

        viewPager =  findViewById(ResourceIds2.viewPager);

        bottomPanel =  findViewById(ResourceIds2.bottomPanel);
        bottomPanel.setOnClickListener(v -> {
        });
        // The control bar is hidden, so actions here go only through the menu or the select
        // button.
        findViewById(ResourceIds2.controlBar).setVisibility(View.GONE);

        // Runs after the views are found because it uses viewPager, bottomPanel, selectButton and
        // menuButton.
        setupPager();

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            if (bottomPanel != null && (insets.getSystemWindowInsetLeft() != leftInset || insets.getSystemWindowInsetRight() != rightInset)) {
                leftInset = insets.getSystemWindowInsetLeft();
                rightInset = insets.getSystemWindowInsetRight();
                bottomPanel.setPadding(leftInset, 0, rightInset, 0);
            }
            return insets;
        });
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupG.activityPreview;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected boolean shouldApplyTheme() {
        return false;
    }

    @Override
    public List<DataItem> getFilterList() {
        List<DataItem> list = new ArrayList<>();
        list.add(DataItem.create(ResourceIds3.restore));
        list.add(DataItem.create(ResourceIds3.deletePermanently));
        return list;
    }

    private ImageEntity getCurrentEntityOrNull() {
        if (actionHelper == null) {
            actionHelper = new MediaRotator(this);
        }
        if (currentPosition >= 0 && currentPosition < entities.size()) {
            return entities.get(currentPosition);
        }
        return null;
    }

    private void setupPager() {
        this.entities = (ArrayList<ImageEntity>) DataCache.get("preview_data", false);
        // A missing or empty cached list ends the activity before any adapter is built.
        if (entities == null || entities.isEmpty()) {
            AndroidUtil.end(this);
            return;
        }
        this.pictureSelector = (SelectionManager2) DataCache.get("picture_selector", false);
        ImageEntity current = getIntent().getParcelableExtra("preview_position");
        // indexOf uses ImageEntity.equals against the entity read from the intent; with no match
        // it returns -1, and updateInfoText then does nothing.
        currentPosition = entities.indexOf(current);
        pagerAdapter = new PreviewPagerAdapter(this, entities, new ImageRotateListener() {
            @Override
            public void onReleaseRequested() {
                if (getCurrentEntityOrNull() != null) {
                    actionHelper.release();
                }
            }

            @Override
            public void onRotateRequested(int degrees) {
                ImageEntity entity = getCurrentEntityOrNull();
                if (entity != null) {
                    actionHelper.rotate(entity, degrees);
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateInfoText();
            }
        });

        // Selection mode shows the panel and the select button and hides the menu button.
        if (pictureSelector != null) {
            bottomPanel.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.GONE);
        }
        updateBottomPanelVisibility();
        updateInfoText();
    }

    private void updateBottomPanelVisibility() {
        if (pictureSelector == null) {
            // Without a selector the panel is shown here, so it is visible in both modes; the
            // system-bar mode then follows the orientation.
            bottomPanel.setVisibility(View.VISIBLE);
        }
        if (isLandscape) {
            enterFullScreenDefault();
        } else {
            clearLightStatusBar();
        }
    }

    private void updateInfoText() {
        if (entities.size() == 0 || currentPosition <= -1) return;
        ImageEntity entity = getClampedCurrentEntity();
        // The title is the file name taken from the entity's path.
        titleText.setText(FileUtils.getFileName(entity.getPath()));
        if (entity.getDateTaken() != 0) {
            dateText.setText(TimeFormatUtil.formatDate(entity.getDateTaken()));
            timeText.setText(TimeFormatUtil.formatTime(entity.getDateTaken()));
        } else {
            dateText.setText("");
            timeText.setText("");
        }
        if (!TextUtils.isEmpty(entity.getNote())) {
            nameText.setText(entity.getNote());
        } else {
            nameText.setText("");
        }
        // The select button mirrors whether the selector holds the shown item.
        if (pictureSelector != null) {
            selectButton.setSelected(this.pictureSelector.isSelected(entity));
        }
    }

    public void onStartClick(View v) {
        if (!ViewUtil.isDoubleClick()) {
            if (v.getId() == ResourceIds2.backButton) {
                onBackPressed();
            } else if (v.getId() == ResourceIds2.selectButton) {
                if (pictureSelector != null) {
                    // Example: an unselected button sets the item to true in the selector and the
                    // button becomes selected. Without a selector, only the button flips.
                    pictureSelector.setSelected(getClampedCurrentEntity(), !selectButton.isSelected());
                }
                selectButton.setSelected(!selectButton.isSelected());
            } else if (v.getId() == ResourceIds2.menuButton) {
                new MenuPopup(this, this).show(v);
            }
        }
    }

    @Override
    public void onMenuItemClick(DataItem item, View anchor) {
        // Each entry acts on a one-item list: restore calls exportWithOptions and delete
        // permanently calls trashWithOptions.
        ImageEntity entity = getClampedCurrentEntity();
        List<ImageEntity> list = new ArrayList<>(1);
        list.add(entity);
        if (item.getId() == ResourceIds3.restore) {
            ImageActions.exportWithOptions(this, list, null, new ActionOptions(false));
        } else if (item.getId() == ResourceIds3.deletePermanently) {
            ImageActions.trashWithOptions(this, list, null, new ActionOptions(false));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The system-bar mode is reapplied only while the panel is visible, and the top bar is
        // then shown or hidden by orientation.
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            if (isLandscape) {
                enterFullScreenDefault();
            } else {
                clearLightStatusBar();
            }
        }
        updateTopBarVisibility();
    }

    /**
     * 根据当前是否为横屏模式来决定状态栏的可见性
     */
    private void updateTopBarVisibility() {
        if (topBarView != null) {
            if (!isLandscape) {
                topBarView.setVisibility(View.VISIBLE);
            } else {
                topBarView.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public void onDataChange(ActionEvent event) {
        // Only these two actions remove an entry. The index comes from viewPager.getCurrentItem(), not from
        // currentPosition.
        if (event.type == 8 || event.type == 10) {
            entities.remove(viewPager.getCurrentItem());
            if (entities.isEmpty()) {
                AndroidUtil.end(this);
                return;
            }
            // Example: with 4 items at index 2, 3 remain and the pager stays on index 2, which now
            // shows the item that followed. The navigation bar then takes the current theme's
            // status-bar colour and light mode.
            if (currentPosition > 0) {
                viewPager.setCurrentItem(currentPosition, false);
            }
            ColorTheme theme = (ColorTheme) ThemeManager.getInstance().getCurrentTheme();
            setNavigationBar(theme.getStatusBarColor(), theme.isLightMode());
            pagerAdapter.notifyDataSetChanged();
            updateInfoText();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is entered on focus gain and left on focus loss.
        if (hasFocus) {
            enterImmersiveFullScreen();
        } else {
            exitImmersiveMode();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // Any exception during dispatch is dropped silently, and the event is reported as
            // unhandled.
            return super.dispatchTouchEvent(event);
        } catch (Exception exception) {
            return false;
        }
    }

    private void updateTitleVisibility() {
        // The display-file-name preference picks either the file-name title or the alternate title
        // view.
        if (AppPrefs.getInstance().isDisplayFileName()) {
            titleText.setVisibility(View.VISIBLE);
            altTitleView.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.GONE);
            altTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the position from viewPager.getCurrentItem() and clamps it into 0..size-1, storing it back in
     * currentPosition. Requires a non-empty list.
     */
    private ImageEntity getClampedCurrentEntity() {
        currentPosition = viewPager.getCurrentItem();
        // Example: with 3 entries and pager item 5, currentPosition becomes 2.
        if (currentPosition < 0) {
            currentPosition = 0;
        } else if (currentPosition >= entities.size()) {
            currentPosition = entities.size() - 1;
        }
        if (currentPosition >= 0 && currentPosition < entities.size()) {
            return entities.get(currentPosition);
        }
        return entities.get(0);
    }
}
