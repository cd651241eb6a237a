/*
 * Hosts a banner ad container inflated from a layout and chooses its ad slot name from the type of
 * the hosting activity, or from XML attributes for any other host. The container reports its size
 * back through onBannerStateChanged, which shows or hides the placeholder layout. Size changes of
 * this view itself are passed to an optional external listener. The setVisibility override checks
 * adsContainer.isAdsEnabled() on every call, including the one at the end of the constructor.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.MosaicActivity;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.activity.TemplateActivity;

import util.DensityUtils;

import app.ids.LayoutIds;
import app.resources.StyleableRes;
import app.ids.ViewIds;

import callback.BannerStateListener;

public class BannerAdsViewGroup extends FrameLayout implements BannerStateListener {
    private final ViewGroup bannerLayout;
    private final BannerAdsContainer adsContainer;
    private BannerStateListener listener;

    public BannerAdsViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerAdsViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(LayoutIds.layoutBannerAds, this);

        // Both children must exist in the inflated layout. Registering this view lets the
        // container drive onBannerStateChanged.
        bannerLayout = findViewById(ViewIds.bannerLayout);
        adsContainer = findViewById(ViewIds.bannerAdsContainer);
        adsContainer.setBannerStateListener(this);

        // The listed editor activities keep a minimum height of 0, so onBannerStateChanged never
        // toggles the placeholder for them.
        int defaultMinHeight = DensityUtils.dp2px(context, 0);
        boolean preserveChildVisibility = false;
        String slotName = null;
        if (context instanceof PhotoEditorActivity) {
            slotName = "banner_photo_edit";
        } else if (context instanceof CollageActivity) {
            slotName = "banner_collage";
        } else if (context instanceof FreestyleActivity) {
            slotName = "banner_freestyle";
        } else if (context instanceof StitchActivity) {
            slotName = "banner_stitch";
        } else if (context instanceof MultiFitActivity) {
            slotName = "banner_multi_fit";
        } else if (context instanceof TemplateActivity) {
            slotName = "banner_template";
        } else if (context instanceof MosaicActivity) {
            slotName = "banner_mosaic";
        } else {
            // Any other host reads the slot and the keep-content flag from XML, and keeps whatever
            // minimum height was already applied instead of 0.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.bannerAdsViewGroup);
            slotName = typedArray.getString(StyleableRes.bannerAdsViewGroupSlot);
            preserveChildVisibility = typedArray.getBoolean(StyleableRes.bannerAdsViewGroupKeepContent, false);
            typedArray.recycle();
            defaultMinHeight = getMinimumHeight();
        }
        // With no slot name, the container keeps whatever slot it already has.
        if (slotName != null) {
            adsContainer.setAdSlot(slotName);
        }
        // Unless keep-content is set, the placeholder children are dropped, so toggling
        // bannerLayout later shows an empty frame.
        if (!preserveChildVisibility) {
            bannerLayout.removeAllViews();
        }
        setMinimumHeight(defaultMinHeight);
        // This call goes through the override below, so the view ends up GONE when ads are
        // disabled.
        setVisibility(VISIBLE);
    }

    /**
     * Only the height is used. For example, with a positive minimum height, a report of height 0
     * shows bannerLayout and a report of height 50 hides it.
     */
    @Override
    public void onBannerStateChanged(int width, int height) {
        // Show the placeholder content only while the banner has no height
        if (getMinimumHeight() > 0) {
            bannerLayout.setVisibility(height == 0 ? VISIBLE : GONE);
        }
    }

    /**
     * The listener receives this view's own new width and height, not the size the ads container
     * reports.
     */
    public void setListener(BannerStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onBannerStateChanged(w, h);
        }
    }

    /**
     * Whatever value is requested, the view is forced to GONE while the container reports ads as
     * disabled.
     */
    @Override
    public void setVisibility(int visibility) {
        if (adsContainer.isAdsEnabled()) {
            super.setVisibility(visibility);
        } else {
            super.setVisibility(GONE);
        }
    }
}
