/*
 * Pages a ViewPager through BasePage objects: instantiateItem shows a page into the container and
 * destroyItem hides it. It uses the View-based callback overloads and keeps no saved state.
 * Because every item reports POSITION_NONE, notifyDataSetChanged rebuilds all pages.
 */
package gallery.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.gallery.group.BasePage;

import java.util.List;

public class ItemPagerAdapter extends PagerAdapter {

    private final List items;
    private final List titles;

    public ItemPagerAdapter(List items, List titles) {
        this.items = items;
        this.titles = titles;
    }

    @Override
    public void destroyItem(View view, int i, Object obj) {
        ((BasePage) this.items.get(i)).hide();
    }

    @Override
    public void finishUpdate(View view) {
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public int getItemPosition(Object obj) {
        // -2 is PagerAdapter.POSITION_NONE. The pager treats every existing page as removed and
        // re-instantiates them on each data change.
        return -2;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // Titles repeat by modulo. For example, with 3 titles, page 4 takes title index 1.
        return this.titles != null ? (CharSequence) this.titles.get(i % this.titles.size()) : "";
    }

    @Override
    public Object instantiateItem(View view, int i) {
        BasePage basePageItem = (BasePage) this.items.get(i);
        basePageItem.show((ViewGroup) view);
        return basePageItem;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // A page owns the pager child that equals the view its createView returns.
        return view == ((BasePage) obj).createView();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    @Override
    public void startUpdate(View view) {
    }
}
