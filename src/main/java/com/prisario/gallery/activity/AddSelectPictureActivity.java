/*
 * Lets the user pick images and add them to the group passed in the launching intent. A ViewPager
 * holds two tabs, a pictures page and an albums page, and the user switches between them only by
 * tapping titles in the MagicIndicator because swiping is turned off. Both pages share one
 * SelectionManager2, and this activity listens to it to update the toolbar title, the select-all
 * button and the confirm button. The confirm button passes the selected items and the group to
 * ImageActions.transferToGroupAndClose. onViewReady must find the toolbar and pager views first,
 * then call setupPages, then setupIndicator, because each step uses fields the one before it sets.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import gallery.adapter.ItemPagerAdapter;

import app.core.GalleryConstants;
import app.core.ImageActions;
import app.core.ToastUtil;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.magicindicator.MagicIndicator;
import com.prisario.gallery.view.viewpager.MyViewPager;

import helper.ViewPagerHelper;

import indicators.LinePagerIndicator;

import app.filepaths.SelectionManager2;

import navigator.CommonNavigator;

import app.pager.PageChangeListener;
import app.pager.PageScrollListener;
import app.pager.PagerAdapterBase;

import app.gallery.group.BasePage;
import app.gallery.group.GroupImageFragment;
import app.gallery.group.GroupImageView;

import res.R;

import app.theme.ColorTheme;

import app.theme.ThemeColors;
import app.theme.ThemeManager;

import titles.SimplePagerTitleView;

import units.UnitUtils;

import app.util.ColorUtil;
import util.DensityUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddSelectPictureActivity extends BasePreviewActivity implements SelectionManager2.SelectionListener, View.OnClickListener {
    private GroupImageView picturesPage;    // 图片信息列表
    private GroupImageFragment albumsPage;   // 相册信息列表页
    /**
     * Raw list with the pictures page at index 0 and the albums page at index 1; every
     * getCurrentItem() == 1 check below relies on this order to mean the albums tab.
     */
    private List pages;                                    // 当前页面信息的集合
    private MagicIndicator magicIndicator;                    // 选择“图片” 和“相册” 控件
    private MyViewPager viewPager;
    private TextView titleView2;
    private ImageView checkButton;
    private ImageView confirmButton;
    private SelectionManager2 selectionHelper;
    private ItemPagerAdapter pagerAdapter;
    private GroupEntity groupEntity;


    /**
     *  选项卡标题的导航适配器，点击标题时切换 viewPager 的页面
     */
    class TitleAdapter extends PagerAdapterBase {

        /**
         * Used by the click lambda to reach viewPager; as an inner class this adapter also reads
         * the outer pagerAdapter directly.
         */
        final AddSelectPictureActivity activity;

        TitleAdapter(AddSelectPictureActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // pagerAdapter is created in setupPages, which runs before setupIndicator builds this
            // adapter; reversing those calls would make this a null dereference.
            return pagerAdapter.getCount();
        }

        /**
         *  创建指示器父类控件
         */
        @Override
        public PageChangeListener createPagerHost(Context context) {
            // 线性指示器
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            // With a horizontal padding of 0, the line height is the full 44dp (44 - 2*0), so the
            // indicator is a rounded pill as tall as the tab bar rather than a thin underline.
            float height = DensityUtils.dp2px(context, 44); // 高度是44dp
            float paddingHorizontal = DensityUtils.dp2px(context, 0); // 水平间距0dp
            indicator.setLineHeight(height - 2 * paddingHorizontal); // 线的高度是 高度-2*水平间距
            indicator.setXOffset(paddingHorizontal); // 线的水平偏移
            // The 26dp radius matches the corner radius of createIndicatorBackground, so the
            // selected pill lines up with the track behind it.
            indicator.setRoundRadius(DensityUtils.dp2px(context, 26)); // 普通的圆角
            indicator.setYOffset(paddingHorizontal); // 线的垂直偏移
            // ARGB colours: opaque light grey in dark mode, otherwise white with alpha 0x4d (77 of
            // 255, about 30%).
            indicator.setLineColor(ThemeManager.getInstance().getCurrentTheme().isDarkMode() ? 0xffefefef : 0x4dffffff);
            return indicator;
        }


        @Override
        public PageScrollListener createPageView(Context context, int index) {
            SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context); // 父容器
            CharSequence title = pagerAdapter.getPageTitle(index); // 根据容器的index(0 1)获取分类标题
            if (title != null) {
                simplePagerTitleView.setText(title.toString()); // 存入标题
            }
            simplePagerTitleView.setSingleLine();
            simplePagerTitleView.setTextSize(UnitUtils.spToPx(context, 14));
            ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
            simplePagerTitleView.setSelectedColor(colors.getAccentColor());
            simplePagerTitleView.setNormalColor(colors.isDarkMode() ? 0xff000000 : 0xffffffff);
            // 添加监听器（修改选择项）
            simplePagerTitleView.setOnClickListener(v -> activity.viewPager.setCurrentItem(index)); // 点击后修改viewpager的选项
            return simplePagerTitleView;
        }

    }

    /**
     * Builds the rounded track drawn behind the tab titles: a 26dp corner radius with a
     * translucent fill chosen by dark mode (alpha 0x80 in dark mode, 0x1a otherwise).
     */
    private Drawable createIndicatorBackground() {
        ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
        int paddingHorizontal = DensityUtils.dp2px(this, 26);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(paddingHorizontal); // 带圆角的背景
        if (colors.isDarkMode()) {
            gradientDrawable.setColor(0x80efefef);
        } else {
            gradientDrawable.setColor(0x1affffff);
        }
        return gradientDrawable;
    }

    private void setupPages() {
        // groupEntity stays null if the extra is missing; the title updates check for null, but
        // the value is still passed on to both pages.
        groupEntity = getIntent().getParcelableExtra("group_entity");
        if (groupEntity != null) {
            titleView2.setText(getString(R.string.item_selected, groupEntity.getBucketName()));
        }
        int dataType = getIntent().getIntExtra("data_type", GalleryConstants.defaultDataType);
        // 选项管理类
        selectionHelper = new SelectionManager2();
        // Selection mode is on from the start, and this activity becomes the listener that
        // receives onCountChanged, onSelectionReset and onSelectModeChanged.
        selectionHelper.setSelectMode(true);
        selectionHelper.setListener(this);
        // 构造选项页面
        picturesPage = new GroupImageView(this, selectionHelper, groupEntity, dataType);
        albumsPage = new GroupImageFragment(this, selectionHelper, groupEntity, dataType);
        pages = new ArrayList(2);
        pages.add(picturesPage);
        pages.add(albumsPage);

        // Titles must be in the same order as pages, because ItemPagerAdapter pairs them by index.
        List<CharSequence> titles = new ArrayList(2);
        titles.add(getString(R.string.pictures));
        titles.add(getString(R.string.albums));

        pagerAdapter = new ItemPagerAdapter(pages, titles);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The listener fires on page changes, so it guards against the helper or its list
                // not being ready yet.
                if (selectionHelper == null || selectionHelper.getSelectedItems() == null) {
                    return;
                }
                // Re-runs onCountChanged on each tab switch, so the select-all state is checked
                // again against the new tab's items; for example, 5 selected pictures are compared
                // against the albums lists after switching to tab 1.
                onCountChanged(selectionHelper.getSelectedItems().size());
            }
        });
    }

    private void setupIndicator() {
        magicIndicator.setBackground(createIndicatorBackground()); 
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new TitleAdapter(this));
        magicIndicator.setNavigator(commonNavigator);
        // Ties the indicator to the pager, so the highlighted title follows page changes made
        // through setCurrentItem.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * The extra keys must match the ones setupPages reads back: "group_entity" and "data_type".
     */
    public static void start(BaseActivity activity, GroupEntity groupEntity, int dataType) {
        Intent i = new Intent(activity, AddSelectPictureActivity.class);
        i.putExtra("group_entity", groupEntity);
        i.putExtra("data_type", dataType);
        activity.startActivity(i);
    }

    /**
     * 更新全选按钮的选中状态
     * @param selected 全部选中
     */
    private void setCheckSelected(boolean selected) {
        checkButton.setSelected(selected);
    }

    @Override
    public void onSkinChanged(ThemeColors colorsRes) {
        super.onSkinChanged(colorsRes);
        ColorTheme colors = (ColorTheme) colorsRes;
        confirmButton.setColorFilter(colors.getSelectedColor());
        // The tint list gives checkButton different colours for selected and normal, so
        // setCheckSelected shows the all-selected state by colour.
        androidx.core.widget.ImageViewCompat.setImageTintList(checkButton, ColorUtil.createColorStateList(colors.getSelectedColor(), colors.getNormalColor())); // 用户选择框随主题色变化修改的颜色变化
    }

    @Override
    protected void onViewReady(View container, Bundle savedInstanceState) {
        super.onViewReady(container, savedInstanceState);

        // Inflated with no parent; its layout params are supplied explicitly when it is added to
        // the toolbar.
        View customView = getLayoutInflater().inflate(R.layout.layout_toolbar_text, null);  // 导航栏的 选择所有 + 确认勾的控件
        // 勾选控件
        checkButton = customView.findViewById(R.id.toolbar_check);  // 是否全部选择
        checkButton.setOnClickListener(this);
        confirmButton = customView.findViewById(R.id.toolbar_done); // 导航栏勾选按钮
        confirmButton.setOnClickListener(this);
        titleView2 = customView.findViewById(R.id.toolbar_text);
        // 将自己定义的控件显示在标题栏上
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(-1, -1);
        params.gravity = Gravity.CENTER_VERTICAL;
        toolbarLayout.addCustomView(customView, params);

        // MagicIndicator，点击标题时修改viewPager的显示页面
        magicIndicator = findViewById(R.id.id_group_picture_indicator);
        // MyViewPager 用于放置 图片列表和相册列表
        viewPager = findViewById(R.id.id_group_picture_viewpager);
        viewPager.setScrollEnabled(false); // 禁止左右滑动

        // 构造页面内容
        setupPages();

        // 构造页面子项（选框）
        setupIndicator();
    }

    /**
     * 根据当前选项卡显示的内容，确定操作时的控件引用
     */
    @Override
    public View getToolbarView() {
        // The albums page's empty view is returned only when tab 1 is showing and that page is in
        // select mode; in every other case, including tab 1 outside select mode, the pictures
        // page's view is returned.
        return (viewPager.getCurrentItem() == 1 && albumsPage.isSelectMode()) ? albumsPage.getEmptyView() : picturesPage.getEmptyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_picture_common;
    }

    /**
     * 选择数量变化时更新标题和勾选按钮
     */
    @Override
    public void onCountChanged(int selectCount) {
        // With nothing selected, the title goes back to the bucket name and both toolbar buttons
        // are hidden.
        if (selectCount == 0) {
            if (groupEntity != null) {
                titleView2.setText(getString(R.string.item_selected, groupEntity.getBucketName()));
            }
            checkButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        } else {
            titleView2.setText(getString(R.string.item_select_count, selectCount));
            checkButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        }
        // Three cases. On the albums tab in select mode, the check is compared against the album
        // items and the pictures selection is cleared. On the albums tab otherwise, it is compared
        // against getSelectedList, and a null list leaves it unchecked. On the pictures tab, it is
        // compared against all picture items and the album selection is cleared.
        if (albumsPage.isSelectMode() && viewPager.getCurrentItem() == 1) {
            setCheckSelected(selectCount >= albumsPage.getSelectCount() && selectionHelper.containsAllSelected(albumsPage.getItems()));
            picturesPage.clearSelection();
        } else if (viewPager.getCurrentItem() == 1) {
            setCheckSelected(albumsPage.getSelectedList() != null && selectCount >= albumsPage.getSelectedList().size()
                    && selectionHelper.containsAllSelected(albumsPage.getSelectedList())); // 列表不为空、选择数量不少于列表数量且已全部选中时
        } else {
            // For example, with 10 pictures and all 10 selected the button shows as checked; with
            // 9 selected, 9 >= 10 fails and it is unchecked.
            setCheckSelected(selectCount >= picturesPage.getCount() && selectionHelper.containsAllSelected(picturesPage.getItems()));
            if (albumsPage.isSelectMode()) {
                albumsPage.clearSelect();
            }
        }
    }

    @Override
    public void onSelectionReset() {
        // A reset clears the visual selection on both pages, whichever tab is showing.
        picturesPage.clearSelection();
        albumsPage.clearSelect();
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        if (groupEntity != null) {
            titleView2.setText(getString(R.string.item_selected, groupEntity.getBucketName()));
        }
        // Leaving or entering select mode always resets the select-all button to unchecked.
        checkButton.setSelected(false);
    }

    public void updateGroup(GroupEntity groupEntity) {
        albumsPage.loadGroup(groupEntity);
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in this order: first an open preview, then the albums page (only when
        // tab 1 is showing), and only then does the activity close.
        if (previewLayout != null && previewLayout.onBackPressed()) {
            return;
        }
        if (viewPager.getCurrentItem() == 1 && albumsPage != null && albumsPage.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * 导航栏按钮点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.toolbar_check) {                     // 勾选所有图片
            if (albumsPage.isSelectMode() && viewPager.getCurrentItem() == 1) {  // 说明此地选择了Album页面，并且进入了选择模式 (选中所有界面事件)
                // Toggles the album items: passes true when they are not all selected yet and
                // false when they are, then clears the albums page's own selection state.
                selectionHelper.updateSelection(albumsPage.getItems(), !selectionHelper.containsAllSelected(albumsPage.getItems()));
                albumsPage.clearSelect();
            } else {
                // Albums tab outside select mode: if its selected list is already fully selected
                // the shared selection is cleared, otherwise the selection is replaced with that
                // list, or a toast is shown if the list is null.
                if (viewPager.getCurrentItem() == 1 && selectionHelper.containsAllSelected(albumsPage.getSelectedList())) {
                    // 是 Album页面 + 已经全部选择的状态，清空选择
                    selectionHelper.clearSelection();   //清空选择
                } else if (viewPager.getCurrentItem() == 1 && !selectionHelper.containsAllSelected(albumsPage.getSelectedList())) {
                    if (albumsPage.getSelectedList() == null) {
                        ToastUtil.showTopToast(this, R.string.string_go_select_group_list);
                        return;
                    } else {
                        selectionHelper.setSelectedItems(albumsPage.getSelectedList());
                    }
                } else if (selectionHelper.containsAllSelected(picturesPage.getItems())) {
                    // 是 Pictures页面 + 已经全部选择的状态，清空选择
                    selectionHelper.clearSelection();
                } else {
                    // Pictures tab: replaces the shared selection with every picture item.
                    selectionHelper.setSelectedItems(picturesPage.getItems());
                }
                // Runs after every branch in this block except the null-list toast return.
                picturesPage.clearSelection();
            }
        } else if (id == R.id.toolbar_done) {               // 把选中的图片添加到群组中
            // Confirming with an empty selection only shows a toast; nothing is transferred.
            if (selectionHelper.getSelectedItems().isEmpty()) {
                ToastUtils.show(this, getString(R.string.file_select_empty));
                return;
            }
            // 将选中的所有对象添加到群组
            ImageActions.transferToGroupAndClose(this, selectionHelper.getSelectedItems(), groupEntity);
        }
    }

    @Override
    protected void onDestroy() {
        // pages is null if setupPages never ran; otherwise each page is hidden before the base
        // class tears down.
        if (pages != null) {
            for (BasePage page : (List<BasePage>) pages) {
                page.hide();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onImageEntityUpdated(ImageEntity imageEntity) {
        // Stores the entity's position in themeMode, using the same tab rule as getToolbarView so
        // the position and the returned view refer to the same list.
        if (viewPager.getCurrentItem() == 1 && albumsPage.isSelectMode()) {
            themeMode = albumsPage.getPositionOf(imageEntity);
        } else {
            themeMode = picturesPage.getPositionOf(imageEntity);
        }
    }
}
