package action;

import android.view.View;

/**
 * What a dialog opened over a screen does to that screen: hide the navigation bar while it shows
 * (hideNavigation), and hide the screen's top and bottom panels while it shows; they come back
 * when the dialog is dismissed. applyToAll (on by default) is handed to the file operation the
 * dialog starts: its choice applies to every item.
 */
public class ActionOptions {
    private final View topPanel;
    private final View bottomPanel;
    private final boolean hideNavigation;
    private boolean applyToAll = true;

    public ActionOptions(boolean hideNavigation) {
        this(null, null, hideNavigation);
    }

    public ActionOptions(View bottomPanel, boolean hideNavigation) {
        this(null, bottomPanel, hideNavigation);
    }

    public ActionOptions(View topPanel, View bottomPanel, boolean hideNavigation) {
        this.topPanel = topPanel;
        this.bottomPanel = bottomPanel;
        this.hideNavigation = hideNavigation;
    }

    public boolean isHideNavigation() {
        return hideNavigation;
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }

    public void setApplyToAll(boolean applyToAll) {
        this.applyToAll = applyToAll;
    }

    public void onShow() {
        setPanelsVisibility(View.INVISIBLE);
    }

    public void onDismiss() {
        setPanelsVisibility(View.VISIBLE);
    }

    private void setPanelsVisibility(int visibility) {
        if (topPanel != null) {
            topPanel.setVisibility(visibility);
        }
        if (bottomPanel != null) {
            bottomPanel.setVisibility(visibility);
        }
    }
}
