/*
 * Base for gallery pages that attach a lazily built root view to a container and load their data
 * off the UI thread. show clears the detached flag, adds the view and by default calls refresh,
 * which goes through load and execute to queue a LoadTask on either a shared single-thread
 * executor or BackgroundExecutor. The task calls queryData on the worker thread and posts the
 * result to onLoadFinished on the UI thread. The detached flag, set again by hide, is checked
 * before the query and again before delivery, so a hidden page drops its results.
 */
package app.gallery.group;

import android.view.View;
import android.view.ViewGroup;

import util.BackgroundExecutor;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import menu.ActionMenu;
import menu.DataItem;

public abstract class BasePage implements ActionMenu.SelectListener {
    protected BaseActivity activity;
    protected View rootView;
    /**
     * Starts true, so a task that runs before the first show returns without querying.
     */
    private final AtomicBoolean detached = new AtomicBoolean(true);
    protected int pendingSkips = 0;
    /** One thread, so the loads of pages that ask for it run one after another. */
    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

    public BasePage(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    public void show(ViewGroup viewGroup) {
        detached.set(false);
        if (rootView == null) {
            rootView = createView();
        }
        if (rootView.getParent() == null) {
            viewGroup.addView(rootView);
        }
        if (shouldRefreshOnShow()) {
            refresh();
        }
    }

    public void hide() {
        detached.set(true);
        if (rootView == null || rootView.getParent() == null) {
            return;
        }
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    public List createToolbarMenu() {
        return null;
    }

    public List createFilterItems() {
        return null;
    }

    /**
     * show reads getParent on the result, so a subclass must either override this or set rootView
     * before show is called.
     */
    public View createView() {
        return rootView;
    }

    public View getEmptyView() {
        return null;
    }

    public List createMoreItems() {
        return null;
    }

    public boolean shouldRefreshOnShow() {
        return true;
    }

    public boolean usesSerialExecutor() {
        return false;
    }

    public void refresh() {
        load(null);
    }

    /** True when the page used the back press (e.g. to leave select mode). */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onMenuClick(DataItem dataItem, View view) {
    }

    protected Object defaultData() {
        return null;
    }

    protected Object queryData(Object obj) {
        return defaultData();
    }

    protected void onDataLoaded(Object obj) {

    }

    protected void onLoadFinished(Object obj, Object obj2) {
        onDataLoaded(obj2);
    }

    public int getPositionOf(ImageEntity imageEntity) {
        return -1;
    }

    public void load(Object obj) {
        execute(usesSerialExecutor() ? SERIAL_EXECUTOR : BackgroundExecutor.getInstance(), obj);
    }

    /**
     * Example: with pendingSkips at 2, the next two calls only lower it to 1 and then 0, and the
     * third call queues a task.
     */
    protected void execute(Executor executor, Object obj) {
        // While skips are pending, each load request only consumes one of them.
        int i = pendingSkips;
        if (i > 0) {
            pendingSkips = i - 1;
        } else {
            executor.execute(new LoadTask(toString(), obj));
        }
    }

    class LoadTask implements Runnable {
        /**
         * Equality and hash use only this key, the page's toString, so two tasks from one page
         * compare equal whatever their args.
         */
        private final String key;
        private final Object arg;

        public LoadTask(String str, Object obj) {
            key = str;
            arg = obj;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            LoadTask other = (LoadTask) obj;
            return key.equals(other.key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public void run() {
            if (detached.get()) {
                return;
            }
            Object data = queryData(arg);
            LoadTask task = this;
            activity.runOnUiThread(() -> {
                // Checked again because hide may run while queryData is still working.
                if (!detached.get()) {
                    onLoadFinished(task.arg, data);
                }
            });
        }
    }
}
