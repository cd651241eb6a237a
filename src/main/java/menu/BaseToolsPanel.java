package menu;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A bottom tools panel of an editor screen: its view (rootView, from getLayoutId), the height the
 * screen gives it, and how it takes a back press.
 */
public abstract class BaseToolsPanel {

    protected AppCompatActivity activity;
    protected View rootView;

    public BaseToolsPanel(AppCompatActivity activity) {
        this.activity = activity;
        this.rootView = activity.getLayoutInflater().inflate(getLayoutId(), null);
    }

    protected abstract int getLayoutId();

    public abstract int getPanelHeight();

    public View getRootView() {
        return rootView;
    }

    /**
     * True when the panel stays open after its tool is applied.
     */
    public boolean keepsPanelOpen() {
        return false;
    }

    /**
     * True while the panel has something of its own open that a back press closes first.
     */
    public boolean canGoBack() {
        return false;
    }
}
