// Stand-in for the maker's file-operation library (not served): the hooks through which the app draws the library's screens.
package app.filedialog;

import android.view.View;

import com.prisario.file.dialog.ActivityScopeAccredit;
import com.prisario.file.entity.OperationParam;

/**
 * Draws the screen that asks for access to one folder of a storage volume (a document tree).
 */
public interface ScopeAccreditDelegate {

    View createView(ActivityScopeAccredit activity, Runnable onConfirm, Runnable onCancel);

    void applyBackground(ActivityScopeAccredit activity, OperationParam param);

    void updateLayout(ActivityScopeAccredit activity, boolean forceUpdate);
}
