package app.pager;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * 页面适配器基类。
 * <p>
 * 子类需要实现获取页面数量 {@link #getCount()} 和创建每个页面的逻辑 {@link #createPageView(Context, int)}。
 * </p>
 */
public abstract class PagerAdapterBase {

    /** 数据集观察者工具类，用于通知观察者数据变更。 */
    private final DataSetObservable observable = new DataSetObservable();

    /**
     * 获取总页面数量 (此方法由子类实现)。
     *
     * @return 页面总数。
     */
    public abstract int getCount();

    /**
     * Subclasses return the object that receives page change callbacks; nothing in this base class
     * calls it.
     */
    public abstract PageChangeListener createPagerHost(Context context);

    /**
     * 创建指定位置的页面视图 (此方法由子类实现)。
     *
     * @param context 上下文。
     * @param position 页面的位置索引 (从0开始)。
     * @return 为该位置创建的视图实例，必须是 {@link PageScrollListener} 接口的实现类。
     */
    public abstract PageScrollListener createPageView(Context context, int position);

    /**
     * 获取指定位置页面的宽度比例（可选）。
     * <p>
     * 默认实现总是返回 1.0。
     * </p>
     *
     * @param context 上下文。
     * @param position 页面的位置索引。
     * @return 页面宽度比例。
     */
    public float getPageWidth(Context context, int position) {
        // A ratio of 1 gives every position the same width unless a subclass overrides this.
        return 1;
    }

    /**
     * 通知观察者数据集已发生变化。
     */
    public final void notifyDataSetChanged() {
        // Calls onChanged on every registered observer, on the calling thread.
        observable.notifyChanged();
    }

    /**
     * 注册一个数据集观察者。
     *
     * @param observer 要注册的观察者。
     */
    public final void registerDataSetObserver(DataSetObserver observer) {
        // DataSetObservable throws if the observer is null or is already registered.
        observable.registerObserver(observer);
    }

    /**
     * 注销一个数据集观察者。
     *
     * @param observer 要注销的观察者。
     */
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        // Unregistering an observer that was never registered throws IllegalStateException.
        observable.unregisterObserver(observer);
    }
}
