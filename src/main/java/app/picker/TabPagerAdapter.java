package app.picker;

import androidx.appcompat.app.AppCompatActivity;

import base.BaseTab;
import app.tab.BaseTabAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of tabs, with optional titles.
 */
public class TabPagerAdapter extends BaseTabAdapter {

    private AppCompatActivity activity;
    private List<BaseTab> fragments;
    private List<String> titles;

    public TabPagerAdapter(AppCompatActivity activity, List<BaseTab> fragments) {
        this(activity, fragments, null);
    }

    public TabPagerAdapter(AppCompatActivity activity, List<BaseTab> fragments, List<String> titles) {
        this.activity = activity;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles every page title is null. When titles are given, the list must be at
        // least as long as the tab list.
        return titles == null ? null : titles.get(position);
    }

    @Override
    public BaseTab getItem(int position) {
        // position must be within the tab list.
        return fragments.get(position);
    }
}
