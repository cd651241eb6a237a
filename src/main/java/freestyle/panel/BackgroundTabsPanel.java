/*
 * Tool panel that builds one tab per configured TabDefinition in a ViewPager without swiping, and
 * owns the shared OverlayHost its pages open overlays on. lastCommand is a single int that the
 * pages and their overlays set through applyCommand and read through getCommand. Each applyCommand
 * refreshes every page so their highlights follow it. Outside callers reach the background page
 * through forwarding methods, which do nothing when no type 2 tab is configured.
 */
package freestyle.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;
import com.lfj.common.view.tablayout.ExtendTabLayout;
import com.lfj.common.view.viewpager.NoScrollViewPager;

import base.BaseTab;
import editor.background.OverlayHost;
import app.bridge.PhotoEditorLauncher;
import indicator.TabIndicatorDrawable;
import app.picker.TabPagerAdapter;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.config.TabDefinition;
import menu.BaseToolsPanel;
import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class BackgroundTabsPanel extends BaseToolsPanel {
    private BackgroundPage backgroundPanel;
    /**
     * Values set in these panels are -2 (showPanel), -3 and -4 (image backgrounds), -9 (shader
     * confirm) and group indexes of 0 or more. It starts at -7.
     */
    private int lastCommand = -7;
    private NoScrollViewPager viewPager;
    private ExtendTabLayout tabLayout;
    private BaseTab currentPanel;
    private ColorPanel mainPanel;
    private List panels;
    private FreestyleActivity activity;
    private FreestyleParentView parentView;
    private OverlayHost panelHost;
    private List titles;

    public BackgroundTabsPanel(FreestyleActivity activity, FreestyleParentView parentView) {
        super(activity);
        this.activity = activity;
        this.parentView = parentView;
        initTabs();
    }

    public void initTabs() {
        // Created before the pages because each page takes it in its constructor.
        this.panelHost = new OverlayHost((ViewGroup) this.rootView.findViewById(ViewIds.panel_container));
        this.panels = new ArrayList();
        this.titles = new ArrayList();
        // Type 1 adds a ColorPanel and type 2 a BackgroundPage. If a type repeats, the field keeps
        // the last one built, while every instance is still added as a page.
        for (TabDefinition tabDefinition : PhotoEditorLauncher.getConfig().getFreestyle().getTabs()) {
            if (tabDefinition.getType() == 1) {
                ColorPanel colorPanel = new ColorPanel(this.activity, this.parentView, this, this.panelHost);
                this.mainPanel = colorPanel;
                this.panels.add(colorPanel);
            } else if (tabDefinition.getType() == 2) {
                BackgroundPage backgroundPage = new BackgroundPage(this.activity, this.parentView, this, this.panelHost);
                this.backgroundPanel = backgroundPage;
                this.panels.add(backgroundPage);
            } else {
                // Skips the title as well, so titles and panels stay aligned index for index, as
                // onConfigureTab and the adapter need.
                continue;
            }
            this.titles.add(this.activity.getString(tabDefinition.getTitleRes()));
        }
        this.tabLayout = (ExtendTabLayout) this.rootView.findViewById(ViewIds.tab_layout);
        this.tabLayout.setOnConfigureTabListener(new ExtendTabLayout.OnConfigureTabListener() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Each tab gets a custom view whose title is read by position from titles.
                View tabView = LayoutInflater.from(activity).inflate(LayoutIds.freestyle_tab_item, tab.view, false);
                ((TextView) tabView.findViewById(ViewIds.tab_title)).setText((CharSequence) titles.get(position));
                tab.setCustomView(tabView);
            }
        });
        // Indicator sized 60dp wide and 2dp tall.
        this.tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(this.activity, DensityUtils.dp2px(this.activity, 60.0f), DensityUtils.dp2px(this.activity, 2.0f)));
        // The tab strip is VISIBLE only when there are at least two pages; otherwise it is GONE.
        this.tabLayout.setVisibility(this.panels.size() > 1 ? 0 : 8);
        this.viewPager = (NoScrollViewPager) this.rootView.findViewById(ViewIds.view_pager);
        this.viewPager.setAdapter(new TabPagerAdapter(this.activity, this.panels, this.titles));
        this.viewPager.setScrollEnabled(false);
        this.viewPager.setScrollEnabled(false);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Switching tabs updates currentPanel and closes any open overlay.
                BackgroundTabsPanel.this.currentPanel = (BaseTab) BackgroundTabsPanel.this.panels.get(position);
                BackgroundTabsPanel.this.activity.resetPanels();
            }
        });
        this.rootView.findViewById(ViewIds.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackgroundTabsPanel.this.activity.resetPanels();
                BackgroundTabsPanel.this.activity.onBackPressed();
            }
        });
        // start on the second tab when there is more than one
        BaseTab baseTab = (BaseTab) this.panels.get(this.panels.size() > 1 ? 1 : 0);
        this.currentPanel = baseTab;
        this.viewPager.setCurrentItem(this.panels.indexOf(baseTab));
    }

    public void applyColor(String color) {
        BackgroundPage backgroundPage = this.backgroundPanel;
        if (backgroundPage != null) {
            backgroundPage.applyColor(color);
        }
    }

    public void loadImage(String path) {
        BackgroundPage backgroundPage = this.backgroundPanel;
        if (backgroundPage != null) {
            backgroundPage.loadImage(path);
        }
    }

    public void selectGroup(String groupName) {
        BackgroundPage backgroundPage = this.backgroundPanel;
        if (backgroundPage != null) {
            // Switches to the background page before opening the group, so the overlay appears
            // over that page.
            this.viewPager.setCurrentItem(this.panels.indexOf(backgroundPage));
            this.backgroundPanel.selectGroupByName(groupName);
        }
    }

    public void refreshBackground() {
        BackgroundPage backgroundPage = this.backgroundPanel;
        if (backgroundPage != null) {
            backgroundPage.refresh();
        }
    }

    public void showPanel(int item) {
        // Selects the item in the parent view, then records -2 as the command.
        this.parentView.setSelectedItem(item, true);
        applyCommand(-2);
    }

    public void applyCommand(int command) {
        // Stores the command and then refreshes every page, so each redraws its selection from
        // getCommand.
        this.lastCommand = command;
        for (BaseTab panel : (List<BaseTab>) this.panels) {
            panel.refresh();
        }
    }

    @Override
    public int getPanelHeight() {
        // Fixed height of 152dp.
        return DensityUtils.dp2px(this.activity, 152.0f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.freestyle_background_menu;
    }

    @Override
    public boolean keepsPanelOpen() {
        return true;
    }

    @Override
    public boolean canGoBack() {
        // Defers to the page currently shown, which returns true while its overlay is open.
        return ((BaseTab) this.panels.get(this.viewPager.getCurrentItem())).canGoBack();
    }

    public int getCommand() {
        return this.lastCommand;
    }

    /**
     * The overlay the pages open their panels on: the host closes them (resetPanels, back).
     */
    public OverlayHost getPanelHost() {
        return this.panelHost;
    }
}
