package com.prisario.gallery.activity;

import android.content.Context;

import app.indicator.LineIndicator;

import app.pager.PagerAdapterBase;
import app.pager.PageChangeListener;
import app.pager.PageScrollListener;

import app.skin.ThemeColors;
import app.skin.ThemeManager;

import app.titles.ClipTitleView;

import app.units.UnitUtil;

import app.util.DensityUtils;

/**
 * Supplies tab titles and the pill-shaped highlight for AddPrivacyActivity, taking its page count
 * and titles from the activity's pager adapter.
 */
class PageTitleAdapter extends PagerAdapterBase {
    final AddPrivacyActivity activity;

    PageTitleAdapter(AddPrivacyActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public int getCount() {
        return AddPrivacyActivity.getPagerAdapter(this.activity).getCount();
    }

    @Override
    public PageChangeListener createPagerHost(Context context) {
        LineIndicator indicator = new LineIndicator(context);
        int maxHeight = DensityUtils.dpToPx(context, 44.0f);
        int gap = DensityUtils.dpToPx(context, 0.0f);
        // With a gap of 0, the line fills the full 44dp height as a pill; at density 2.0 that is
        // 88px. The 26dp radius matches the indicator background.
        indicator.setLineHeight((float) (maxHeight - (gap * 2)));
        indicator.setYOffset((float) gap);
        indicator.setRoundRadius((float) DensityUtils.dpToPx(context, 26.0f));
        indicator.setXOffset((float) gap);
        indicator.setColor(ThemeManager.getInstance().getColors().isDark() ? -1052689 : 1308622847);
        return indicator;
    }

    @Override
    public PageScrollListener createPageView(Context mContext, int position) {
        ClipTitleView titleView = new ClipTitleView(mContext);
        CharSequence title = AddPrivacyActivity.getPagerAdapter(this.activity).getPageTitle(position);
        if (title != null) {
            titleView.setText(title.toString());
        }
        titleView.applyStyle();
        titleView.setTextSize(UnitUtil.dipToPx(mContext, 14.0d));
        ThemeColors colors = ThemeManager.getInstance().getColors();
        titleView.setTextColor(colors.getNormalColor());
        // -16777216 is black and -1 is white: selected titles are black on a dark theme and white
        // on a light one.
        titleView.setSelectedTextColor(colors.isDark() ? -16777216 : -1);
        titleView.setOnClickListener(view -> {
            // Tapping a title is the only way to change pages, because swiping is disabled on the
            // pager.
            AddPrivacyActivity.getViewPager(this.activity).setCurrentItem(position);
        });
        return titleView;
    }
}
