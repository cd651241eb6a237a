/*
 * Shows up to four cover images for a list of groups, plus a badge when there is more than one
 * group. The constructor inflates the cover layout into this view and collects its four image
 * slots in a fixed order. bindCovers fills the slots from the list. playEnterAnimation replays a
 * short fade-in.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import app.image.ImageLoader;
import app.ids.LayoutIds;
import app.resources.ResourceIds;
import app.ids.ViewIds;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.square.SquareCornerFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册cover显示
 */
public class GroupCoverView extends SquareCornerFrameLayout {

    /**
     * Slot i shows items.get(i), so this order decides which image goes where; items past the
     * fourth are not shown.
     */
    private final List<ImageView> coverViews; // 用于显示封面图片的ImageView列表
    private final View countBadge; // 多于一张封面时显示的View
    private AlphaAnimation fadeAnimation; // 用于封面图片的渐变动画

    public GroupCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.groupCover, this);
        coverViews = new ArrayList<>();
        coverViews.add((ImageView) findViewById(ViewIds.coverFirst));
        coverViews.add((ImageView) findViewById(ViewIds.coverSecond));
        coverViews.add((ImageView) findViewById(ViewIds.coverThird));
        coverViews.add((ImageView) findViewById(ViewIds.coverFourth));
        countBadge = findViewById(ViewIds.coverBadge);
        initAnimation();
    }

    private void initAnimation() {
        // The fade runs linearly from 0.4 alpha to full over 300 ms; the same instance is reused
        // for every play.
        fadeAnimation = new AlphaAnimation(0.4F, 1);
        fadeAnimation.setDuration(300);
        fadeAnimation.setInterpolator(new LinearInterpolator());
    }

    public void playEnterAnimation() {
        // Clearing first makes a repeated call restart the fade instead of leaving the running
        // one.
        clearAnimation();
        startAnimation(fadeAnimation);
    }

    public void bindCovers(Context context, List<GroupEntity> items) {
        int itemCount = items.size();
        // The badge shows only for two or more items.
        countBadge.setVisibility(itemCount > 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < coverViews.size(); i++) {
            ImageView imageView = coverViews.get(i);
            // An empty list still shows the placeholder in slot 0, and slots 1..3 fall to the last
            // branch and are hidden. With two items, slots 0 and 1 are visible and slots 2 and 3
            // are gone.
            if (i == 0 && itemCount == 0) {
                imageView.setImageResource(ResourceIds.coverPlaceholder);
                imageView.setVisibility(View.VISIBLE);
            } else if (i < itemCount) {
                imageView.setVisibility(View.VISIBLE);
                // An item with no path gets the placeholder instead of a load request.
                if (TextUtils.isEmpty(items.get(i).getPath())) {
                    imageView.setImageResource(ResourceIds.coverPlaceholder);
                } else {
                    ImageLoader.loadGroupCover(context, items.get(i), imageView);
                }
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }
}
