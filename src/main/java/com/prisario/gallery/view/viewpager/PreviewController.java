/*
 * Shows a full-screen swipeable preview of photos over the activity's content. The first show
 * creates one black ViewPager and adds it at full size to the activity's content frame. Later
 * calls reuse that pager with a fresh adapter over the refilled list. Each page is an ImageView
 * that Glide fills from the photo's path. hide only sets the pager to GONE, so isShowing and
 * getCurrentImage go by its visibility.
 */
package com.prisario.gallery.view.viewpager;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen, swipeable preview of a list of photos laid over the activity's content (under
 * its title bar). show opens it at a photo, hide closes it.
 */
public class PreviewController {

    private final Activity activity;
    /**
     * The controller's own copy, which show clears and refills; every element passed in must be an
     * ImageEntity or the cast throws.
     */
    private final List<ImageEntity> images = new ArrayList<>();
    private ViewPager pager;

    public PreviewController(Activity activity) {
        this.activity = activity;
    }

    public void show(List images, int index) {
        this.images.clear();
        for (Object image : images) {
            this.images.add((ImageEntity) image);
        }
        if (pager == null) {
            pager = new ViewPager(activity);
            pager.setBackgroundColor(Color.BLACK);
            FrameLayout content = activity.findViewById(android.R.id.content);
            content.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // A new adapter on each show makes the pager pick up the refilled list's count.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PreviewController.this.images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is the ImageView that instantiateItem returns, so the view and
                // its key are the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(activity).load(PreviewController.this.images.get(position).getPath()).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Clamps the index to the list, without a smooth scroll: with 5 photos, 9 becomes 4 and -2
        // becomes 0; an empty list gives min(index, -1), then 0.
        pager.setCurrentItem(Math.max(0, Math.min(index, this.images.size() - 1)), false);
        pager.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (pager != null) {
            pager.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return pager != null && pager.getVisibility() == View.VISIBLE;
    }

    /**
     * The photo shown, or null when the preview is closed.
     */
    public ImageEntity getCurrentImage() {
        if (!isShowing() || images.isEmpty()) {
            return null;
        }
        return images.get(pager.getCurrentItem());
    }
}
