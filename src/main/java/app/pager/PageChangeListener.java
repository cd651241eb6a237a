/*
 * Callbacks a pager host receives: scroll state, scroll offsets, the selected page index, and the
 * full page list. PagerAdapterBase.createPagerHost returns this type.
 */
package app.pager;

import java.util.List;

public interface PageChangeListener {
    /**
     * 滚动状态发生改变时回调。
     */
    void onPageScrollStateChanged(int state);
    /**
     * 上下页之间滚动时回调。
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * 当前选中页发生改变时回调。
     */
    void onPageSelected(int position);

    /**
     * 接收页面数据列表。
     */
    void onDataChanged(List pages);
}
