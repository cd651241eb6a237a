/*
 * Pages a ViewPager through a fixed list of Views. Each view is added to the container when its
 * position is instantiated and removed when it is destroyed. The view itself serves as the page
 * key, and POSITION_NONE forces a full rebuild on data changes.
 */
package gallery.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

    private List views;

    private List titles;

    public ViewListPagerAdapter(List views, List titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        // The view is removed by position from the list, so the list must not change between
        // instantiate and destroy for that page.
        viewGroup.removeView((View) this.views.get(i));
    }

    @Override
    public int getCount() {
        return this.views != null ? this.views.size() : 0;
    }

    @Override
    public int getItemPosition(Object obj) {
        // POSITION_NONE: after notifyDataSetChanged every view is removed and added again.
        return -2;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // Titles repeat by modulo. For example, with 2 titles, page 3 takes title index 1.
        return this.titles != null ? (CharSequence) this.titles.get(i % this.titles.size()) : "";
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        // A view can sit in only one parent, so each list entry must be unattached when its page
        // is instantiated.
        viewGroup.addView((View) this.views.get(i));
        return this.views.get(i);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The page key returned by instantiateItem is the view itself, so identity comparison is
        // enough.
        return view == obj;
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
