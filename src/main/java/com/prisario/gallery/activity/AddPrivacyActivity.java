/*
 * Lets the user pick items across two pages and then either pass them to checkStoragePermission
 * or, when an album name came in as "key_album", move them into that album with
 * moveImagesWithName. Both pages share one SelectionManager2 in select mode, whose callbacks drive
 * the toolbar title, the confirm icon and the select-all button. That button's visibility and
 * checked state depend on the current page and on whether the second page is in its own select
 * mode. Confirming finishes the activity after a 100 ms delay. Static accessors give
 * PageTitleAdapter and the page listener access to the pager and the selection.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.ViewPager;

import helper.ViewPagerHelper;

import event.Subscribe;

import app.core.GalleryConstants;
import app.core.ToastUtil;

import event.CancelLockEvent;
import event.LockPrivateEvent;

import app.filepaths.SelectionManager2;

import app.gallery.group.BasePage;
import app.gallery.group.GroupImageFragment;
import app.gallery.group.GroupImageView;

import navigator.CommonNavigator;

import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import app.theme.ThemeColors;
import app.theme.ThemeManager;

import app.theme.ColorTheme;

import app.util.ColorUtil;
import util.DensityUtils;
import util.ToastUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.magicindicator.MagicIndicator;
import com.prisario.gallery.view.viewpager.MyViewPager;

import gallery.adapter.ItemPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddPrivacyActivity extends BasePrivacyActivity implements SelectionManager2.SelectionListener, View.OnClickListener {
    private MyViewPager viewPager;
    private MagicIndicator indicator;
    private List pages;
    private GroupImageView imagePage;
    private GroupImageFragment videoPage;
    private ItemPagerAdapter pagerAdapter;
    private TextView titleText;
    /**
     * Select-all toggle, inflated with the custom toolbar; it is shown only on page 1 while that
     * page is in select mode with a non-empty selection.
     */
    private ImageView selectButton2;
    private ImageView tintIcon;
    private SelectionManager2 selection;
    /**
     * Null or empty means no target album; this decides both the title text and which path
     * confirmation takes.
     */
    private String albumName;

    /**
     * Package-level accessors, used by the page change listener below and by PageTitleAdapter to
     * reach private fields.
     */
    static MyViewPager getViewPager(AddPrivacyActivity app) {
        return app.viewPager;
    }

    static SelectionManager2 getSelection(AddPrivacyActivity app) {
        return app.selection;
    }

    static GroupImageFragment getVideoPage(AddPrivacyActivity app) {
        return app.videoPage;
    }

    static ImageView getSelectButton(AddPrivacyActivity app) {
        return app.selectButton2;
    }

    static ItemPagerAdapter getPagerAdapter(AddPrivacyActivity app) {
        return app.pagerAdapter;
    }

    /**
     * Pill-shaped background with a 26 dp corner radius for the tab indicator; the fill color
     * depends on whether the current theme is dark.
     */
    private Drawable createRoundBackground() {
        ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
        int radius = DensityUtils.dp2px(this, 26.0f);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(radius);
        if (colors.isDarkMode()) {
            background.setColor(-2131759121);
        } else {
            background.setColor(452984831);
        }
        return background;
    }

    private void initPages() {
        // Read here, after onViewReady has bound titleText, so the first title can be set from it.
        this.albumName = getIntent().getStringExtra("key_album");
        if (TextUtils.isEmpty(this.albumName)) {
            this.titleText.setText(getString(StringIds.selectedCount, new Object[]{Integer.valueOf(0)}));
        } else {
            this.titleText.setText(getString(StringIds.addToAlbumTitle, new Object[]{this.albumName}));
        }
        this.selection = new SelectionManager2();
        this.selection.setSelectMode(true);
        this.selection.setListener(this);
        // Both pages get the same empty GroupEntity and the same selection manager, so a pick on
        // either page lands in one shared set.
        GroupEntity entity = new GroupEntity();
        this.imagePage = new GroupImageView(this, this.selection, entity, GalleryConstants.pageSetting);
        this.videoPage = new GroupImageFragment(this, this.selection, entity, GalleryConstants.pageSetting);
        // Insertion order fixes the page indices: 0 is imagePage and 1 is videoPage, and every
        // getCurrentItem() == 1 check refers to videoPage. Titles are added in the same order.
        this.pages = new ArrayList(2);
        this.pages.add(this.imagePage);
        this.pages.add(this.videoPage);
        List titles = new ArrayList(2);
        titles.add(getString(StringIds.imagePageTitle));
        titles.add(getString(StringIds.videoPageTitle));
        this.pagerAdapter = new ItemPagerAdapter(this.pages, titles);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Replaying the current count through onCountChanged updates the title and buttons
                // for the page just selected.
                if (AddPrivacyActivity.getSelection(AddPrivacyActivity.this) != null && AddPrivacyActivity.getSelection(AddPrivacyActivity.this).getSelectedItems() != null) {
                    AddPrivacyActivity.this.onCountChanged(AddPrivacyActivity.getSelection(AddPrivacyActivity.this).getSelectedItems().size());
                }
                // Page 0 always hides select-all; page 1 shows it only in select mode with items
                // selected, otherwise its visibility is left as it was.
                if (i == 0) {
                    AddPrivacyActivity.this.selectButton2.setVisibility(View.GONE);
                } else if (i == 1 && AddPrivacyActivity.getVideoPage(AddPrivacyActivity.this).isSelectMode() && !AddPrivacyActivity.getSelection(AddPrivacyActivity.this).getSelectedItems().isEmpty()) {
                    AddPrivacyActivity.this.selectButton2.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initIndicator() {
        this.indicator.setBackground(createRoundBackground());
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdjustMode(true);
        navigator.setAdapter(new PageTitleAdapter(this));
        this.indicator.setNavigator(navigator);
        // Must run after initPages, because PageTitleAdapter reads the page count and titles from
        // pagerAdapter.
        ViewPagerHelper.bind(this.indicator, this.viewPager);
    }

    public static void start(BaseActivity context, String imagePath) {
        Intent intent = new Intent(context, AddPrivacyActivity.class);
        intent.putExtra("key_album", imagePath);
        context.startActivity(intent);
    }

    private void setSelectState(boolean selected) {
        this.selectButton2.setSelected(selected);
    }

    @Override
    public void onSkinChanged(ThemeColors colors) {
        super.onSkinChanged(colors);
        ColorTheme settings = (ColorTheme) colors;
        this.tintIcon.setColorFilter(settings.getSelectedColor());
        ImageViewCompat.setImageTintList(this.selectButton2, ColorUtil.createColorStateList(settings.getAccentColor(), settings.getSelectedColor()));
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        // The toolbar row is inflated without a parent and added to toolbarLayout filling it,
        // centered vertically.
        View contentView = getLayoutInflater().inflate(LayoutIds.privacyToolbar, null);
        this.selectButton2 = (ImageView) contentView.findViewById(ViewIds.selectAll);
        this.selectButton2.setVisibility(View.GONE);
        this.selectButton2.setOnClickListener(this);
        this.tintIcon = (ImageView) contentView.findViewById(ViewIds.confirmAdd);
        this.tintIcon.setOnClickListener(this);
        this.titleText = (TextView) contentView.findViewById(ViewIds.selectTitle);
        ActionBar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        this.toolbarLayout.addCustomView(contentView, params);
        this.indicator = (MagicIndicator) findViewById(ViewIds.tabIndicator);
        this.viewPager = (MyViewPager) findViewById(ViewIds.tabPager);
        this.viewPager.setScrollEnabled(false);
        initPages();
        initIndicator();
    }

    @Override
    public View getToolbarView() {
        // The second page's empty view is returned only while page 1 is showing in select mode;
        // every other case gets the image page's.
        if (this.viewPager.getCurrentItem() == 1 && this.videoPage.isSelectMode()) {
            return this.videoPage.getEmptyView();
        }
        return this.imagePage.getEmptyView();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityAddPrivacy;
    }

    @Override
    public void onCountChanged(int count) {
        // With nothing selected, the title falls back to the count of 0 or the album title and
        // both select-all and confirm are hidden; otherwise the title shows the count and confirm
        // is visible.
        if (count == 0) {
            if (TextUtils.isEmpty(this.albumName)) {
                this.titleText.setText(getString(StringIds.selectedCount, new Object[]{Integer.valueOf(count)}));
            } else {
                this.titleText.setText(getString(StringIds.addToAlbumTitle, new Object[]{this.albumName}));
            }
            this.selectButton2.setVisibility(View.GONE);
            this.tintIcon.setVisibility(View.GONE);
        } else {
            this.titleText.setText(getString(StringIds.selectedCount, new Object[]{Integer.valueOf(count)}));
            this.tintIcon.setVisibility(View.VISIBLE);
            if (this.viewPager.getCurrentItem() == 1 && this.videoPage.isSelectMode()) {
                this.selectButton2.setVisibility(View.VISIBLE);
            }
        }
        // On page 1 in select mode, select-all is checked when the count reaches the page's select
        // count and every page item is selected. Example: 5 items with all 5 selected gives
        // checked; 4 of 5 gives unchecked. The image page's selection is then cleared.
        if (this.videoPage.isSelectMode() && this.viewPager.getCurrentItem() == 1) {
            if (!this.selection.getSelectedItems().isEmpty()) {
                this.selectButton2.setVisibility(View.VISIBLE);
            }
            setSelectState(count >= this.videoPage.getSelectCount() && this.selection.containsAllSelected(this.videoPage.getItems()));
            this.imagePage.clearSelection();
            return;
        }
        if (this.viewPager.getCurrentItem() == 1) {
            // On page 1 outside select mode, a null selected list or a count below its size leaves
            // the button unchecked; otherwise it is checked only if every entry of that list is
            // selected.
            setSelectState(this.videoPage.getSelectedList() == null || count < this.videoPage.getSelectedList().size() ? false : this.selection.containsAllSelected(this.videoPage.getSelectedList()));
            return;
        }
        // On page 0 the check compares against all image page items, and a second page still in
        // select mode has its selection cleared.
        setSelectState(count >= this.imagePage.getCount() && this.selection.containsAllSelected(this.imagePage.getItems()));
        if (this.videoPage.isSelectMode()) {
            this.videoPage.clearSelect();
        }
    }

    @Override
    public void onSelectionReset() {
        this.imagePage.clearSelection();
        this.videoPage.clearSelect();
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        if (TextUtils.isEmpty(this.albumName)) {
            this.titleText.setText(getString(StringIds.selectedCount, new Object[]{Integer.valueOf(0)}));
        } else {
            this.titleText.setText(getString(StringIds.addToAlbumTitle, new Object[]{this.albumName}));
        }
        // Any select mode change resets the title and unchecks select-all.
        this.selectButton2.setSelected(false);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    public void hideSelectButton() {
        this.selectButton2.setVisibility(View.GONE);
    }

    public void addToAlbum(GroupEntity groupEntity) {
        this.videoPage.loadGroup(groupEntity);
    }

    @Override
    public void onBackPressed() {
        // Back is offered in turn to the preview layout, then to the second page when it is
        // showing, and the activity only goes back if neither consumes it.
        if (this.videoPage.isSelectMode()) {
            hideSelectButton();
        }
        if (this.previewLayout == null || !this.previewLayout.onBackPressed()) {
            if (this.viewPager.getCurrentItem() != 1 || this.videoPage == null || !this.videoPage.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == ViewIds.selectAll) {
            // On page 1 in select mode, the button toggles the page's items: if all are selected
            // they are deselected, otherwise all are selected.
            if (this.videoPage.isSelectMode() && this.viewPager.getCurrentItem() == 1) {
                this.selection.updateSelection(this.videoPage.getItems(), !this.selection.containsAllSelected(this.videoPage.getItems()));
                this.videoPage.clearSelect();
                return;
            }
            // Outside that case, page 1 clears a fully selected list or selects its entries,
            // showing a toast instead when the list is null. Page 0 toggles all image page items
            // the same way.
            if (this.viewPager.getCurrentItem() == 1 && this.selection.containsAllSelected(this.videoPage.getSelectedList())) {
                this.selection.clearSelection();
            } else if (this.viewPager.getCurrentItem() != 1 || this.selection.containsAllSelected(this.videoPage.getSelectedList())) {
                if (this.selection.containsAllSelected(this.imagePage.getItems())) {
                    this.selection.clearSelection();
                } else {
                    this.selection.setSelectedItems(this.imagePage.getItems());
                }
            } else if (this.videoPage.getSelectedList() == null) {
                ToastUtil.showTopToast(this, StringIds.noItemsFound);
                return;
            } else {
                this.selection.setSelectedItems(this.videoPage.getSelectedList());
            }
            this.imagePage.clearSelection();
        } else if (id == ViewIds.confirmAdd) {
            // An empty selection only shows a toast. Without an album, finishing is posted 100 ms
            // after checkStoragePermission's callback runs; with an album, FinishCallback does the
            // same after the move reports done.
            if (this.selection.getSelectedItems().isEmpty()) {
                ToastUtils.show(this, getString(StringIds.selectNone));
            } else if (TextUtils.isEmpty(this.albumName)) {
                checkStoragePermission(this.selection.getSelectedItems(), () -> {
                    this.toolbarLayout.postDelayed(() -> this.finish(), 100);
                });
            } else {
                moveImagesWithName(this.albumName, this.selection.getSelectedItems(), true, new FinishCallback(this));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Each page gets hide() before the base teardown runs.
        if (this.pages != null) {
            for (BasePage page : (List<BasePage>) this.pages) {
                page.hide();
            }
        }
        super.onDestroy();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        onStorageReady();
    }

    @Override
    public void onImageEntityUpdated(ImageEntity entity) {
        // themeMode receives the entity's position in whichever page is active, using the same
        // page 1 select mode test as getToolbarView.
        if (this.viewPager.getCurrentItem() == 1 && this.videoPage.isSelectMode()) {
            this.themeMode = this.videoPage.getPositionOf(entity);
        } else {
            this.themeMode = this.imagePage.getPositionOf(entity);
        }
    }
}
