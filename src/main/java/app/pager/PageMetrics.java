package app.pager;

/**
 * 页面对象需要实现的接口，用于获取页面内容的边距。
 * <p>
 * 继承自 {@link PageScrollListener}，因此实现此接口的页面也能监听和响应滚动事件。
 * </p>
 */
public interface PageMetrics extends PageScrollListener {

    /** 获取左边距。 */
    int getLeftMargin();

    /** 获取上边距。 */
    int getTopMargin();

    /** 获取右边距。 */
    int getRightMargin();

    /** 获取下边距。 */
    int getBottomMargin();
}
