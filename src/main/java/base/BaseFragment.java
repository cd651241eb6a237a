package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.prisario.gallery.R;

import editor.dialog.OnConfirmListener;
import event.EventBus;
import util.BackgroundExecutor;

/**
 * Base of the editor's tool fragments, shown over an editor screen. The view comes from
 * getLayoutId and is set up in initView; the fragment gets the bus's events while its view lives.
 * Data: reloadData runs createData off the main thread and hands the result to onDataLoaded; a
 * fragment that is not lazy loads once right after initView. A back press goes to onBackPressed
 * first; when it returns false the screen closes the fragment.
 */
public abstract class BaseFragment extends Fragment {

    private int loadCount;

    protected abstract int getLayoutId();

    protected abstract void initView(View view, LayoutInflater inflater, Bundle savedInstanceState);

    /**
     * Whether the screen keeps its title bar while this fragment is shown.
     */
    protected boolean isTitleBarVisible() {
        return false;
    }

    protected boolean isLazy() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view, inflater, savedInstanceState);
        EventBus.getInstance().register(this);
        if (!isLazy()) {
            reloadData();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        View titleBar = requireActivity().findViewById(R.id.editor_title_bar);
        if (titleBar != null) {
            titleBar.setVisibility(isTitleBarVisible() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        View titleBar = requireActivity().findViewById(R.id.editor_title_bar);
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }
        super.onDestroyView();
    }

    public void reloadData() {
        final int count = ++loadCount;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Object data = createData(null);
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (count == loadCount && getView() != null) {
                            onDataLoaded(null, data);
                        }
                    }
                });
            }
        });
    }

    protected Object createData(Object key) {
        return null;
    }

    protected void onDataLoaded(Object key, Object data) {
    }

    /**
     * Returns true when the fragment took the back press itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Takes the fragment off its screen.
     */
    public void close() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Asks whether to leave the tool and lose what was done in it.
     */
    protected void showExitConfirm(final OnConfirmListener listener) {
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.editor_exit_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.editor_exit, (dialog, which) -> listener.onConfirm())
                .show();
    }
}
