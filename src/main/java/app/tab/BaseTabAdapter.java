package app.tab;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import base.BaseTab;

/**
 * A pager over editor tabs: each page is its tab's view, attached to the pager while the page
 * lives.
 */
public abstract class BaseTabAdapter extends PagerAdapter {

    public abstract BaseTab getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseTab tab = getItem(position);
        tab.onAttach(container);
        return tab;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((BaseTab) object).onDetach();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((BaseTab) object).getRootView() == view;
    }
}
