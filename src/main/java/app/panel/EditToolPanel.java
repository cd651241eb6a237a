/*
 * Sliding text-editing panel for the selected sticker. It inflates its own layout and wires five
 * tab buttons to five sub-pages of a pager whose swiping is turned off. It also forwards font,
 * effect and refresh calls to those pages. Tabs change pages only through onClick, which shows the
 * panel, jumps to the page without animation and marks that button selected. Showing, hiding and
 * add-text are routed through SlidingPanel and the hosting editor activity, and the close button
 * also clears the sticker selection.
 */
package app.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import photo.textpanel.TextAdjustPanel;
import photo.textpanel.TextBubblePanel;
import photo.textpanel.TextEffectPanel;
import photo.textpanel.TextStorePanel;
import photo.textpanel.TextStylePanel;

import app.picker.TabPagerAdapter;

import res.Ids;
import res.Layouts;

/**
 * 编辑工具面板。
 * <p>
 * 包含五个文字编辑子页面。
 * </p>
 *
 * @see TextStylePanel
 * @see TextEffectPanel
 * @see TextStorePanel
 * @see TextAdjustPanel
 * @see TextBubblePanel
 */
public class EditToolPanel extends SlidingPanel implements View.OnClickListener {
    private StickerView stickerView;
    private View contentView;
    private ImageView btnTab1;
    private ImageView btnTab2;
    private ImageView btnTab3;
    private ImageView btnTab4;
    private ImageView btnTab5;
    /**
     * Last tab button marked as selected; selectTab(null) clears its selected state but leaves
     * this field pointing at it.
     */
    private View selectedView;
    private NoScrollViewPager pager;
    private List pages;

    private TextStylePanel fontPage;
    private TextEffectPanel effectPage;
    /**
     * adjustPage holds the TextStorePanel at pager index 2, and borderPage holds the
     * TextAdjustPanel at index 3.
     */
    private TextStorePanel adjustPage;
    private TextAdjustPanel borderPage;
    private TextBubblePanel textPage;

    /**
     * 创建编辑工具面板。
     *
     * @param activity 当前编辑器页面。
     * @param sticker 目标贴图视图。
     */
    public EditToolPanel(AppCompatActivity activity, StickerView sticker) {
        // super looks up the shared panel container in the activity; showStickerPanel later adds
        // contentView to it.
        super(activity);
        this.stickerView = sticker;
        // Inflated without a parent, so it appears only once showStickerPanel adds it to the
        // container.
        this.contentView = activity.getLayoutInflater().inflate(Layouts.textEditPanel, null);
        this.contentView.setOnTouchListener(new View.OnTouchListener() {
            /**
             * 拦截面板区域触摸事件，避免穿透到下层画布。
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The add-text and close buttons share onClick with the tabs, which tells them apart by
        // view id.
        this.contentView.findViewById(Ids.addTextButton).setOnClickListener(this);
        this.contentView.findViewById(Ids.closeButton).setOnClickListener(this);
        this.btnTab1 = (ImageView) this.contentView.findViewById(Ids.styleTab);
        this.btnTab2 = (ImageView) this.contentView.findViewById(Ids.effectTab);
        this.btnTab3 = (ImageView) this.contentView.findViewById(Ids.storeTab);
        this.btnTab4 = (ImageView) this.contentView.findViewById(Ids.adjustTab);
        this.btnTab5 = (ImageView) this.contentView.findViewById(Ids.bubbleTab);
        this.btnTab1.setOnClickListener(this);
        this.btnTab2.setOnClickListener(this);
        this.btnTab3.setOnClickListener(this);
        this.btnTab4.setOnClickListener(this);
        this.btnTab5.setOnClickListener(this);

        this.pager = (NoScrollViewPager) this.contentView.findViewById(Ids.textViewPager);
        // Swipe paging is disabled, so the tab buttons are the only way to change pages.
        this.pager.setScrollEnabled(false);
        this.pages = new ArrayList();
        // The adjust page at index 3 is the only one built without a reference to this panel.
        this.fontPage = new TextStylePanel(activity, this, sticker, true);
        this.effectPage = new TextEffectPanel(activity, this, sticker, true);
        this.adjustPage = new TextStorePanel(activity, this, sticker, true);
        this.borderPage = new TextAdjustPanel(activity, sticker, true);
        this.textPage = new TextBubblePanel(activity, this, sticker, true);
        // Insertion order fixes the pager indices that onClick selects: 0 style, 1 effect, 2
        // store, 3 adjust, 4 bubble.
        this.pages.add(this.fontPage);
        this.pages.add(this.effectPage);
        this.pages.add(this.adjustPage);
        this.pages.add(this.borderPage);
        this.pages.add(this.textPage);
        this.pager.setAdapter(new TabPagerAdapter(activity, this.pages));
    }

    /** 更新标签按钮的选中状态。 */
    private void selectTab(View view) {
        // The previous tab is deselected first so at most one button shows as selected; passing
        // null only clears the old one.
        if (this.selectedView != null) {
            this.selectedView.setSelected(false);
        }
        if (view != null) {
            this.selectedView = view;
            view.setSelected(true);
        }
    }

    /**
     * 将字体选择结果应用到样式面板。
     *
     * @param fontEntity 字体实体。
     */
    public void applyFont(FontEntity fontEntity) {
        // Only the style page receives font picks.
        this.fontPage.onFontSelected(fontEntity);
    }

    /**
     * 隐藏编辑面板。
     *
     * @param animate 是否使用动画隐藏。
     */
    @Override
    public void hide(boolean animate) {
        // After hiding, no tab stays highlighted and the effect page is dismissed, so the next
        // opening starts with no tab selected.
        super.hide(animate);
        selectTab(null);
        this.effectPage.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Every click, including tab switches and close, dismisses the effect page before anything
        // else.
        this.effectPage.dismiss();
        if (v.getId() == Ids.addTextButton) {
            // The add action goes to whichever of the four editor activity types hosts the panel;
            // with any other host, the click does nothing beyond the dismiss.
            if (this.activity instanceof PhotoEditorActivity) {
                ((PhotoEditorActivity) this.activity).onAddTextClicked();
            } else if (this.activity instanceof CollageActivity) {
                ((CollageActivity) this.activity).onAddTextClicked();
            } else if (this.activity instanceof FreestyleActivity) {
                ((FreestyleActivity) this.activity).onAddTextClicked();
            } else if ((this.activity instanceof TemplateActivity)) {
                ((TemplateActivity) this.activity).onAddTextClicked();
            }
        } else if (v.getId() == Ids.styleTab) {
            // show(false) targets margin 0, the fully shown position, rather than the partial
            // slide used by show(true); setCurrentItem's false skips the page animation.
            show(false);
            this.pager.setCurrentItem(0, false);
            selectTab(this.btnTab1);
        } else if (v.getId() == Ids.effectTab) {
            show(false);
            this.pager.setCurrentItem(1, false);
            selectTab(this.btnTab2);
        } else if (v.getId() == Ids.storeTab) {
            show(false);
            this.pager.setCurrentItem(2, false);
            selectTab(this.btnTab3);
        } else if (v.getId() == Ids.adjustTab) {
            show(false);
            this.pager.setCurrentItem(3, false);
            selectTab(this.btnTab4);
            // The adjust tab is the only tab that refreshes its page each time it is chosen.
            refreshBorderPage();
        } else if (v.getId() == Ids.bubbleTab) {
            show(false);
            this.pager.setCurrentItem(4, false);
            selectTab(this.btnTab5);
        } else if (v.getId() == Ids.closeButton) {
            // The sticker selection is cleared and the view redrawn before the animated hide
            // starts.
            this.stickerView.setSelectedSticker(null);
            this.stickerView.invalidate();
            hide(true);
        }
    }

    /**
     * 刷新各个子页面。
     */
    public void refreshAllPages() {
        this.fontPage.refresh();
        this.effectPage.refresh();
        this.adjustPage.refresh();
        this.borderPage.refresh();
        this.textPage.refresh();
    }

    /**
     * 仅刷新第四个子页面。
     */
    public void refreshBorderPage() {
        this.borderPage.refresh();
    }

    /**
     * 设置文字效果索引。
     *
     * @param effectIndex 效果索引。
     */
    public void setEffectIndex(int effectIndex) {
        this.effectPage.applyEffectIndex(effectIndex);
    }

    /**
     * 展示编辑工具面板。
     *
     * @param animate 是否使用动画展示。
     * @param addView 是否为首次加入容器。
     */
    public void showStickerPanel(boolean animate, boolean addView) {
        // Pass addView true only on the first show: ViewGroup.addView throws if contentView
        // already has a parent. Later calls only raise the view above sibling panels in the
        // container.
        super.show(animate);
        if (addView) {
            this.container.addView(this.contentView);
        } else {
            this.container.bringChildToFront(this.contentView);
        }
    }

    /**
     * 自动选中第一个编辑标签。
     */
    public void selectFirstTab() {
        // Same result as tapping the style tab, except the effect page is not dismissed.
        show(false);
        this.pager.setCurrentItem(0, false);
        selectTab(this.btnTab1);
    }
}
