package base;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import util.BackgroundExecutor;

/**
 * A page of the editor's tool panels: the view it makes (rootView), shown in a pager or a panel
 * container, and data it may load off the main thread. reload() runs loadData on the background
 * pool and hands the result to onDataLoaded on the main thread; a result that comes back after a
 * newer reload started is dropped.
 */
public abstract class BaseTab {

    protected AppCompatActivity activity;
    protected View rootView;
    private int loadCount;

    public BaseTab(AppCompatActivity activity) {
        this.activity = activity;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The tab's view is put into the given parent (a pager page or a panel container).
     */
    public void onAttach(ViewGroup parent) {
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        parent.addView(rootView);
    }

    /**
     * The tab's view leaves its parent.
     */
    public void onDetach() {
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * Shows the current state again (selection, values) without loading anything.
     */
    public void refresh() {
    }

    /**
     * True while the tab has something of its own open that a back press closes first.
     */
    public boolean canGoBack() {
        return false;
    }

    public void reload() {
        final int count = ++loadCount;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Object data = loadData(null);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (count == loadCount && !activity.isDestroyed()) {
                            onDataLoaded(null, data);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs off the main thread; the key is the one reload was given (null).
     */
    protected Object loadData(Object key) {
        return null;
    }

    protected void onDataLoaded(Object key, Object data) {
    }
}
