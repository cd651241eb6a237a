/*
 * Builds the background tab strip and its pager from the configured tab list, and holds the
 * selected type that every page reads to decide which entry to highlight. Each configured type 1
 * adds an ImageBackgroundTab and each type 2 adds a BackgroundGroupTab. Panels and tabs call
 * setSelectedType, which refreshes every page. The forwarding methods reach the group tab only
 * when one was configured.
 */
package editor.background;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.lfj.common.view.tablayout.ExtendTabLayout;
import com.lfj.common.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import base.BaseTab;
import app.blur.EditorHost;
import app.bridge.PhotoEditorLauncher;
import app.config.TabDefinition;
import util.DensityUtils;
import indicator.TabIndicatorDrawable;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.picker.TabPagerAdapter;

public class BackgroundTabs {
    private PhotoEditorActivity activity;
    private BackgroundGroupTab groupTab;
    private EditorHost host;
    private ImageBackgroundTab imageTab;
    private BaseTab currentTab;
    private FitView fitView;
    private OverlayHost overlay;
    private NoScrollViewPager pager;
    private View rootView;
    /**
     * Shared selection code: 0 or more is a group index set by BackgroundGroupPanel, -2 a colour,
     * -3 the custom image, -4 a picked photo and -9 a gradient.
     */
    private int selectedType = -3;
    private ExtendTabLayout tabLayout;
    private List<BaseTab> tabPages;
    private List<String> tabTitles;

    public BackgroundTabs(PhotoEditorActivity activity, EditorHost host, OverlayHost overlay, FitView fitView) {
        this.activity = activity;
        this.host = host;
        this.overlay = overlay;
        this.fitView = fitView;
        this.rootView = activity.getLayoutInflater().inflate(LayoutIds.background_tabs, null);
        this.tabPages = new ArrayList();
        this.tabTitles = new ArrayList();
        // Pages and titles are added together for each kept definition, so a page and its title
        // share a position.
        for (TabDefinition tab : PhotoEditorLauncher.getConfig().getParams().getBackgroundTabs()) {
            if (tab.getType() == 1) {
                this.imageTab = new ImageBackgroundTab(activity, host, fitView, this, overlay);
                this.tabPages.add(this.imageTab);
            } else if (tab.getType() == 2) {
                this.groupTab = new BackgroundGroupTab(activity, host, fitView, this, overlay);
                this.tabPages.add(this.groupTab);
            } else {
                // Unknown tab types are skipped before a title is added, which keeps the two lists
                // the same length.
                continue;
            }
            this.tabTitles.add(activity.getString(tab.getTitleRes()));
        }
        this.tabLayout = (ExtendTabLayout) this.rootView.findViewById(ViewIds.tab_layout);
        this.tabLayout.setOnConfigureTabListener(new ExtendTabLayout.OnConfigureTabListener() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab2, int position) {
                // Each tab gets a custom view whose text is the title at the same position.
                View customView = LayoutInflater.from(BackgroundTabs.this.activity).inflate(LayoutIds.tab_item, tab2.view, false);
                ((TextView) customView.findViewById(ViewIds.tab_title)).setText((CharSequence) BackgroundTabs.this.tabTitles.get(position));
                tab2.setCustomView(customView);
            }
        });
        this.tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DensityUtils.dp2px(activity, 60.0f), DensityUtils.dp2px(activity, 2.0f)));
        // 0 is VISIBLE and 8 is GONE, so the strip is hidden when there is one page or none.
        this.tabLayout.setVisibility(this.tabPages.size() > 1 ? 0 : 8);
        this.pager = (NoScrollViewPager) this.rootView.findViewById(ViewIds.view_pager);
        this.pager.setAdapter(new TabPagerAdapter(activity, this.tabPages, this.tabTitles));
        // Swiping and smooth scrolling are turned off, so pages change only through the tab strip.
        this.pager.setScrollEnabled(false);
        this.pager.setSmoothScrollEnabled(false);
        this.tabLayout.setupWithViewPager(this.pager);
        final EditorHost editorHost = host;
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // currentTab follows the visible page, and the host is told so it can update its
                // state.
                BackgroundTabs.this.currentTab = (BaseTab) BackgroundTabs.this.tabPages.get(position);
                editorHost.updateState();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Assumes the config produced at least one page; with none, get(0) throws.
        this.currentTab = this.tabPages.get(0);
    }

    public void attachTo(FrameLayout container) {
        container.addView(this.rootView);
    }

    public void bringToFront(FrameLayout container) {
        container.bringChildToFront(this.rootView);
    }

    public void setBackgroundImage(String path) {
        // Without a configured group tab the photo path is ignored.
        if (this.groupTab != null) {
            this.groupTab.loadBackground(path);
        }
    }

    public void refreshGroupTab() {
        if (this.groupTab != null) {
            this.groupTab.refresh();
        }
    }

    public void searchBackgrounds(String query) {
        if (this.groupTab != null) {
            this.groupTab.onSearchInput(query);
        }
    }

    public void selectTab(int index) {
        // Applies the colour at this index to the FitView and marks the background as a colour
        // (-2).
        this.fitView.setBgColor(index, true);
        setSelectedType(-2);
    }

    public void filterGroups(String query) {
        if (this.groupTab != null) {
            this.groupTab.selectGroupByName(query);
        }
    }

    public int getSelectedType() {
        return this.selectedType;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
        // Every page refreshes, not just the visible one, so no page keeps showing an old
        // selection.
        for (BaseTab tab : this.tabPages) {
            tab.refresh();
        }
    }
}
