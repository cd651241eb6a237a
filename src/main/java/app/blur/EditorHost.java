package app.blur;

import android.view.View;

/**
 * The editor screen as its tool pages see it: it brings its state up to date when the visible page
 * changes, and holds the views the pages look up.
 */
public interface EditorHost {

    void updateState();

    View getContentView();
}
