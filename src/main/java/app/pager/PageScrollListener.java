package app.pager;

/** 滚动监听器接口 */
public interface PageScrollListener {
    /** 当开始滚动时回调 */
    void onScrollBegin(int fromIndex, int toIndex);

    /** 当正在滚动时回调 */
    void onScrollProgress(int fromIndex, int toIndex, float progress, boolean screenLeft);

    /** 当滚动结束时回调 */
    void onScrollFinish(int fromIndex, int toIndex);

    /** 当滚动过程中发生改变时回调 */
    void onScrollChanged(int fromIndex, int toIndex, float progress, boolean screenLeft);
}
