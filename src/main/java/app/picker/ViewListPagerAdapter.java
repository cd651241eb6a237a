/*
 * Pages through a fixed list of prebuilt views, using each view itself as the page key. A view is
 * added to the container when its page is created and removed when the page is destroyed. Titles
 * come from a parallel list at the same position.
 */
package app.picker;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

public class ViewListPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    private List views;
    private List titles;

    public ViewListPagerAdapter(@NonNull List views, List titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // A null view list gives zero pages.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // An identity check is enough because instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView((View) views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) views.get(position));
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? null : (CharSequence) titles.get(position);
    }

}
