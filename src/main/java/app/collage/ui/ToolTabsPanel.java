/*
 * Hosts the collage tool tabs: a non-swipeable pager of panels, a tab strip above it and a confirm
 * button that closes the tools menu. initPanels builds one panel per supported tab type from the
 * launcher config, in config order. It keeps a title list aligned with the panel list for the
 * pager adapter and the custom tab views. Each panel type is also kept in its own field so
 * selectTab, refreshPanels and applyPanelState can reach it, and those fields stay null for types
 * the config leaves out. currentPanel tracks the page on screen.
 */
package app.collage.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.bridge.PhotoEditorLauncher;
import app.picker.TabPagerAdapter;
import app.resources.ResourceIds;
import app.ids.ViewIds;
import app.ids.LayoutIds;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.collage.CollageView;
import com.lfj.common.view.tablayout.ExtendTabLayout;
import com.lfj.common.view.viewpager.NoScrollViewPager;

import base.BaseTab;
import menu.BaseToolsPanel;
import app.config.TabDefinition;
import util.DensityUtils;
import indicator.TabIndicatorDrawable;

import java.util.ArrayList;
import java.util.List;

public class ToolTabsPanel extends BaseToolsPanel {
    private CollageActivity activity;
    private CollageView collageView;
    private CollageParentView parentView;
    private NoScrollViewPager toolPager;
    /**
     * Pages in config order; an index in this list is a pager position.
     */
    private final List panels;
    private final List panelTitles;
    private ExtendTabLayout tabLayout;
    private BackgroundPanel firstPanel;
    private TemplatePanel secondPanel;
    private SpacingPanel thirdPanel;
    private BorderPanel fourthPanel;
    /**
     * The panel on the visible page; set to page 0 at setup and updated from onPageSelected.
     */
    private BaseTab currentPanel;

    public ToolTabsPanel(CollageActivity activity, CollageView collageView, CollageParentView parentView) {
        super(activity);
        this.panels = new ArrayList();
        this.panelTitles = new ArrayList();
        this.activity = activity;
        this.collageView = collageView;
        this.parentView = parentView;
        initPanels();
    }

    // Tab types: 0 background, 1 template, 2 spacing, 3 border.
    public void selectTab(int position) {
        // Converts a tab type to its pager position, since config order may differ; indexOf gives
        // -1 for a type the config did not include.
        if (position == 0) {
            toolPager.setCurrentItem(panels.indexOf(firstPanel));
        } else if (position == 1) {
            toolPager.setCurrentItem(panels.indexOf(secondPanel));
        } else if (position == 2) {
            toolPager.setCurrentItem(panels.indexOf(thirdPanel));
        } else if (position == 3) {
            toolPager.setCurrentItem(panels.indexOf(fourthPanel));
        }
    }

    public void refreshPanels() {
        // Refreshes the panels whose contents follow the current template or category; each is
        // null when its tab is not configured.
        if (secondPanel != null) {
            secondPanel.refresh();
        }

        if (thirdPanel != null) {
            thirdPanel.refresh();
        }
    }

    public void applyPanelState(int position) {
        if (fourthPanel != null) {
            // Forwarded to the border panel only when a border tab exists; otherwise the call does
            // nothing.
            fourthPanel.applyState(position);
        }
    }

    @Override
    public int getPanelHeight() {
        // A fixed 200 dp, converted to pixels for the current screen density.
        return DensityUtils.dp2px(activity, 200f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.layoutToolTabs;
    }

    /**
     * rootView must already be inflated when the constructor calls this, since every lookup below
     * goes through it.
     */
    public void initPanels() {
        ((ImageView) rootView.findViewById(ViewIds.confirmButtonId))
                .setImageResource(ResourceIds.confirmIcon);
        rootView.findViewById(ViewIds.confirmButtonId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.refreshMenuState();
                activity.closeToolsMenu();
            }
        });
        // The config must hold at least one tab, because panels.get(0) below assumes a first page.
        // panelTitles gets one entry per page and is read by position in onConfigureTab.
        List<TabDefinition> tabs = (List<TabDefinition>) PhotoEditorLauncher.getConfig().getCollageConfig().getTabs();
        for (TabDefinition tab : tabs) {
            // Duplicate types each add a page, but the field keeps only the last one, so selectTab
            // reaches only that copy.
            if (tab.getType() == 0) {
                firstPanel = new BackgroundPanel(activity);
                panels.add(firstPanel);
            } else if (tab.getType() == 1) {
                secondPanel = new TemplatePanel(activity, collageView);
                panels.add(secondPanel);
            } else if (tab.getType() == 2) {
                thirdPanel = new SpacingPanel(activity, collageView);
                panels.add(thirdPanel);
            } else if (tab.getType() == 3) {
                fourthPanel = new BorderPanel(activity, collageView);
                panels.add(fourthPanel);
            } else {
                // Unknown types are skipped before a title is added, keeping panelTitles the same
                // length as panels.
                continue;
            }
            panelTitles.add(activity.getString(tab.getTitleRes()));
        }
        int tabCount = panels.size();
        tabLayout = rootView.findViewById(ViewIds.tabLayoutId);
        tabLayout.setOnConfigureTabListener(new ExtendTabLayout.OnConfigureTabListener() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                View view = LayoutInflater.from(activity)
                        .inflate(LayoutIds.layoutTabItem, tab.view, false);
                TextView titleText = view.findViewById(ViewIds.tabTitleId);
                titleText.setText((CharSequence) panelTitles.get(position));
                tab.setCustomView(view);
            }
        });
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity,
                DensityUtils.dp2px(activity, 48f), DensityUtils.dp2px(activity, 2f)));
        // With one tab or none, the strip is hidden because there is nothing to switch between.
        tabLayout.setVisibility(tabCount <= 1 ? View.GONE : View.VISIBLE);
        toolPager = rootView.findViewById(ViewIds.pagerId);
        // A limit of 3 on each side keeps every page alive when there are at most four, so panels
        // keep their views and state across tab switches.
        toolPager.setOffscreenPageLimit(3);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(activity, panels, panelTitles);
        toolPager.setAdapter(pagerAdapter);
        // Swiping and smooth scrolling are off, so pages change only through tab taps or
        // selectTab, and they jump directly.
        toolPager.setScrollEnabled(false);
        toolPager.setSmoothScrollEnabled(false);
        // Links the tabs to the pager pages after the adapter is set; each tab's view comes from
        // the configure listener above.
        tabLayout.setupWithViewPager(toolPager);
        toolPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPanel = (BaseTab) panels.get(position);
                activity.refreshMenuState();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Set directly because the page listener was added after the first page was already
        // current, so the listener does not report that page.
        currentPanel = (BaseTab) panels.get(0);
    }
}
