/*
 * Base fragment that inflates a layout id, lets subclasses set up the view, and keeps itself
 * registered with EventBus from onCreateView until onDestroyView. As a Runnable, run() calls
 * loadInBackground on whichever thread runs it, then posts onBackgroundResult to the UI thread;
 * the result is dropped if the view was destroyed in the meantime.
 */
package app.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisario.gallery.base.BaseActivity;

import event.EventBus;

public abstract class BaseFragment extends Fragment implements Runnable {
    protected BaseActivity activity;
    private View rootView;
    private boolean destroyed;

    protected abstract int getLayoutId();

    /**
     * Stores the host as a BaseActivity; any other activity type makes the cast throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity context) {
        this.activity = (BaseActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
    }

    /**
     * Final, so subclasses customize only through createView and setupView. destroyed is reset
     * before setupView, so results for the new view are delivered again.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        rootView = createView(inflater);
        destroyed = false;
        setupView(rootView, inflater, savedInstanceState);
        EventBus.getInstance().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Needs activity to be set. destroyed is checked on the UI thread when the posted runnable
     * runs, not when loading finishes.
     */
    @Override
    public void run() {
        Object result = loadInBackground();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    onBackgroundResult(result);
                }
            }
        });
    }

    protected void onBackgroundResult(Object result) {
    }

    protected Object loadInBackground() {
        return null;
    }

    /**
     * Inflates with no parent, so the root view gets no layout params from a container.
     */
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(getLayoutId(), null);
    }

    protected abstract void setupView(View view, LayoutInflater inflater, Bundle savedInstanceState);
}
