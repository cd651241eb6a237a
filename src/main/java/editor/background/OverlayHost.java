package editor.background;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.listener.PanelListener;

/**
 * Shows the background tools' panels (the photo editor's, the freestyle screen's) one over another
 * in a container, the last shown on top. Back closes the top panel and tells its listener. A panel
 * view the container did not hold yet is taken out of it again on close; one that the layout put
 * there (or elsewhere on the screen) is only hidden.
 */
public class OverlayHost {
    private final ViewGroup container;
    private final List<PanelListener> listeners = new ArrayList<>();
    private final List<View> panels = new ArrayList<>();
    private final List<View> added = new ArrayList<>();

    public OverlayHost(ViewGroup container) {
        this.container = container;
    }

    public void showPanel(PanelListener listener, View panel) {
        if (panel.getParent() == null) {
            container.addView(panel);
            added.add(panel);
        }
        panel.setVisibility(View.VISIBLE);
        panel.bringToFront();
        listeners.add(listener);
        panels.add(panel);
    }

    /**
     * Closes the top panel; false when none is open.
     */
    public boolean onBackPressed() {
        if (panels.isEmpty()) {
            return false;
        }
        View panel = panels.remove(panels.size() - 1);
        PanelListener listener = listeners.remove(listeners.size() - 1);
        panel.setVisibility(View.GONE);
        if (added.remove(panel)) {
            container.removeView(panel);
        }
        listener.onBackPressed();
        return true;
    }

    public boolean isPanelShowing() {
        return !panels.isEmpty();
    }

    public void closePanels() {
        while (onBackPressed()) {
        }
    }
}
