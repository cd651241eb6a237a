package app.listener;

/**
 * A panel shown over an editor's tools: told when back closes it (its close and confirm buttons
 * close it through the screen's back), so it can undo what it only previewed.
 */
public interface PanelListener {

    void onBackPressed();
}
