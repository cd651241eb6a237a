/*
 * Builds the tabbed background panel from the configured tab list: type 1 adds a ColorPanel, type
 * 2 adds a BackgroundPage, and other types are skipped. It holds the shared mode that pages and
 * sub-panels read and write; setMode stores it and refreshes every page so they redraw their
 * selection. The blur and group methods forward to the background page and do nothing when that
 * tab is not configured.
 */
package photoeditor.multifit;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lfj.common.view.tablayout.ExtendTabLayout;
import com.lfj.common.view.viewpager.NoScrollViewPager;

import page.BaseTab;
import app.bridge.PhotoEditorLauncher;
import app.picker.TabPagerAdapter;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;
import app.config.TabDefinition;
import indicator.TabIndicatorDrawable;
import tab.TabHelper;
import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiFitPanel {
    private View rootView;
    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private ExtendTabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private BaseTab currentPage;
    private List pages;
    private List titles;
    private PanelRegistry callback;
    private BackgroundPage backgroundPage;
    /**
     * Starting mode before any background choice; sub-panels replace it with their own codes or
     * group indexes.
     */
    private int mode = -5;
    private ColorPanel colorPanel;

    public MultiFitPanel(final MultiFitActivity activity, MultiFitConfigure configure, PanelRegistry callback) {
        this.activity = activity;
        this.configure = configure;
        this.callback = callback;
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupG.multifit_panel, null);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Consumes all touches so they do not reach the editor beneath the panel.
        rootView.findViewById(ResourceIds2.panel_extra).setVisibility(View.GONE);
        pages = new ArrayList();
        titles = new ArrayList();
        // Only types 1 and 2 create pages, and only they add a title, so titles line up with pages
        // by position.
        for (Object obj : PhotoEditorLauncher.getConfig().getTabs().getList()) {
            TabDefinition item = (TabDefinition) obj;
            if (item.getType() == 1) {
                colorPanel = new ColorPanel(activity, configure, this, callback);
                pages.add(colorPanel);
            } else if (item.getType() == 2) {
                backgroundPage = new BackgroundPage(activity, configure, this, callback);
                pages.add(backgroundPage);
            } else {
                continue;
            }
            titles.add(activity.getString(item.getTitleRes()));
        }

        tabLayout = rootView.findViewById(ResourceIds2.tab_layout);
        // set custom view for tab
        tabLayout.setOnConfigureTabListener(new ExtendTabLayout.OnConfigureTabListener() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Inflated against the tab's view for layout params but not attached, since
                // setCustomView attaches it.
                View view = LayoutInflater.from(activity).inflate(ResourceIdsGroupG.tab_item, tab.view, false);
                ((TextView) view.findViewById(ResourceIds2.tab_title)).setText((CharSequence) titles.get(position));
                tab.setCustomView(view);
            }
        });

        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DensityUtils.dp2px(activity, 60f),
                DensityUtils.dp2px(activity, 2f)));
        // With only one page the tab strip is hidden and that page fills the panel.
        tabLayout.setVisibility(pages.size() > 1 ? View.VISIBLE : View.GONE);
        viewPager = rootView.findViewById(ResourceIds2.view_pager);
        viewPager.setAdapter(new TabPagerAdapter(activity, pages, titles));
        viewPager.e0(false);
        viewPager.d0(false);
        tabLayout.setupWithViewPager(viewPager);
        TabHelper.apply(tabLayout);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with swipes and tab taps.
                currentPage = (BaseTab) pages.get(position);
            }
        });

        // With two or more pages the one at index 1 starts selected, e.g. tabs of types [1, 2]
        // open on the BackgroundPage; with one page it is index 0.
        currentPage = (BaseTab) pages.get(pages.size() <= 1 ? 0 : 1);
        viewPager.setCurrentItem(pages.indexOf(currentPage));
    }

    public void addTo(FrameLayout parent) {
        parent.addView(rootView);
    }

    public void bringToFront(FrameLayout parent) {
        parent.bringChildToFront(rootView);
    }

    public int getMode() {
        return mode;
    }

    public void applyBlurColor(String hex) {
        if (backgroundPage != null) backgroundPage.applyBlurColor(hex);
    }

    public void applyBlurImage(String path) {
        if (backgroundPage != null) backgroundPage.applyBlurImage(path);
    }

    public void selectGroupByName(String id) {
        if (backgroundPage != null) {
            // Switches to the background tab first so the group panel opens over the visible page.
            viewPager.setCurrentItem(pages.indexOf(backgroundPage));
            backgroundPage.selectGroupByName(id);
        }
    }

    public void refresh() {
        if (backgroundPage != null) backgroundPage.refresh();
    }

    public void setMode(int newMode) {
        mode = newMode;
        // Every page is refreshed, not just the current one, since each reads the mode through
        // getSelectedIndex or similar.
        for (Object obj : pages) {
            ((BaseTab) obj).refresh();
        }
    }
}
