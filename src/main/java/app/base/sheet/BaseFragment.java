/*
 * Base fragment that keeps its host as a BActivity, tracks the night-mode flag and the view's
 * lifetime, and runs work off the UI thread. onCreateView is final: it inflates getLayoutId() and
 * hands the view to initViews. runInBackground wraps doInBackground in a BackgroundTask for
 * BackgroundExecutor, which posts a UiResultTask to the activity so onBackgroundResult runs on the
 * UI thread. The viewDestroyed flag is checked before the work, after it and again on the UI
 * thread, so results for a destroyed view are dropped.
 */
package app.base.sheet;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisario.base.activity.BActivity;

import util.BackgroundExecutor;
import util.ScreenUtils;

import lifecycle.LifecycleListener;


public abstract class BaseFragment<T extends BActivity> extends Fragment {
    /**
     * Set in onAttach, or in onCreate and onCreateView if still null; getContext returns it, so
     * the context is null before attach.
     */
    protected BActivity activity;
    protected boolean darkMode;
    protected View contentView;
    protected boolean resumed;
    /**
     * Starts true, so a task run before the first onCreateView does no work; onCreateView clears
     * it and onDestroyView sets it again.
     */
    private boolean viewDestroyed = true;
    private LifecycleListener lifecycleListener;

    /**
     * Runs on a BackgroundExecutor thread with the value passed to runInBackground, and its return
     * value reaches onBackgroundResult. The default returns null.
     */
    protected Object doInBackground(Object param) {
        return null;
    }

    public void goBack() {
        activity.onBackPressed();
    }

    protected abstract void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState);

    protected void onBackgroundResult(Object param, Object result) {
    }

    protected void onDarkModeChanged(boolean isDarkMode) {
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a BActivity; the field is stored
        // before super runs.
        this.activity = (BActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The darkMode flag follows the night bit of uiMode. onDarkModeChanged fires only when
        // that value flips.
        boolean isDarkMode = ScreenUtils.isNightMode(configuration);
        if (darkMode != isDarkMode) {
            darkMode = isDarkMode;
            onDarkModeChanged(isDarkMode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = (BActivity) getActivity();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (activity == null) {
            activity = (BActivity) getActivity();
        }
        // Seeds darkMode from the current configuration, so onConfigurationChanged reports only a
        // real change.
        darkMode = ScreenUtils.isNightMode(activity.getResources().getConfiguration());
        contentView = inflateContentView(layoutInflater);
        // Cleared before initViews, so a loadData call made from initViews is not dropped by the
        // destroyed check.
        viewDestroyed = false;
        initViews(contentView, layoutInflater, bundle);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Set first, so a background task still running sees it and discards its result.
        viewDestroyed = true;
        LifecycleListener lifecycleListener = this.lifecycleListener;
        if (lifecycleListener != null) {
            lifecycleListener.onDestroyView();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        LifecycleListener lifecycleListener = this.lifecycleListener;
        if (lifecycleListener != null) {
            lifecycleListener.onResume();
        }
    }

    protected View inflateContentView(LayoutInflater inflater) {
        // With a null parent, layout_ attributes on the layout's root are not turned into layout
        // params.
        return inflater.inflate(getLayoutId(), null);
    }

    protected abstract int getLayoutId();

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    protected void loadData() {
        runInBackground(null);
    }

    protected void runInBackground(Object param) {
        BackgroundExecutor.getInstance().execute(new BackgroundTask(this, param));
    }

    class UiResultTask implements Runnable {
        private final BackgroundTask task;
        private final Object result;

        UiResultTask(BackgroundTask task, Object result) {
            this.task = task;
            this.result = result;
        }

        @Override
        public void run() {
            // Checked again on the UI thread because the view may be destroyed between posting and
            // running.
            if (task.fragment.isViewDestroyed()) {
                return;
            }
            task.fragment.onBackgroundResult(task.input, result);
        }
    }

    class BackgroundTask implements Runnable {
        private final BaseFragment<T> fragment;
        private final Object input;

        BackgroundTask(BaseFragment<T> fragment, Object input) {
            this.fragment = fragment;
            this.input = input;
        }

        @Override
        public void run() {
            if (fragment.isViewDestroyed()) {
                return;
            }

            // The check before skips the work; the check after skips posting a result the view can
            // no longer use.
            Object result = fragment.doInBackground(input);
            if (fragment.isViewDestroyed()) {
                return;
            }

            Activity activity = fragment.activity;
            // With no activity there is no UI thread to post to, so the result is dropped.
            if (activity != null) {
                activity.runOnUiThread(new UiResultTask(this, result));
            }
        }
    }
}
