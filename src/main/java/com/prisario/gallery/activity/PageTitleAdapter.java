/*
 * Supplies the tab strip for AddPrivacyActivity: one title view per page of the activity's
 * ItemPagerAdapter and a rounded line indicator as tall as the 44 dp tab row. The page count and
 * titles are read from that pager adapter whenever they are asked for, so the navigator must be
 * bound after initPages creates it. Clicking a title sets the view pager's current item to that
 * title's position.
 */
package com.prisario.gallery.activity;

import android.content.Context;

import indicators.LinePagerIndicator;

import app.pager.PagerAdapterBase;
import app.pager.PageChangeListener;
import app.pager.PageScrollListener;

import app.theme.ThemeColors;
import app.theme.ThemeManager;

import titles.SimplePagerTitleView;

import units.UnitUtils;

import util.DensityUtils;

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
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        int maxHeight = DensityUtils.dp2px(context, 44.0f);
        int gap = DensityUtils.dp2px(context, 0.0f);
        // gap is 0 dp, so the line spans the full 44 dp height and both offsets are 0; a 4 dp gap
        // would give a 36 dp line inset by 4 dp.
        indicator.setLineHeight((float) (maxHeight - (gap * 2)));
        indicator.setYOffset((float) gap);
        indicator.setRoundRadius((float) DensityUtils.dp2px(context, 26.0f));
        indicator.setXOffset((float) gap);
        indicator.setLineColor(ThemeManager.getInstance().getCurrentTheme().isDarkMode() ? -1052689 : 1308622847);
        return indicator;
    }

    @Override
    public PageScrollListener createPageView(Context mContext, int position) {
        SimplePagerTitleView titleView = new SimplePagerTitleView(mContext);
        CharSequence title = AddPrivacyActivity.getPagerAdapter(this.activity).getPageTitle(position);
        // A null page title leaves the text view empty instead of failing on toString.
        if (title != null) {
            titleView.setText(title.toString());
        }
        titleView.setSingleLine();
        titleView.setTextSize(UnitUtils.spToPx(mContext, 14));
        ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
        titleView.setNormalColor(colors.getNormalColor());
        titleView.setSelectedColor(colors.isDarkMode() ? -16777216 : -1);
        titleView.setOnClickListener(view -> {
            AddPrivacyActivity.getViewPager(this.activity).setCurrentItem(position);
        });
        return titleView;
    }
}
