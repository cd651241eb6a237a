// Stand-in for the maker's file-operation library (not served): the hooks through which the app draws the library's screens.
package app.filedialog;

import android.view.View;

import com.prisario.file.dialog.ActivityAccredit;
import com.prisario.file.entity.OperationParam;

/**
 * Draws the screen that asks for access to all files before a file operation.
 */
public interface AccreditDelegate {

    View createView(ActivityAccredit activity, Runnable onConfirm, Runnable onCancel);

    void applyTheme(ActivityAccredit activity, OperationParam param);

    void updateLayout(ActivityAccredit activity, boolean forceUpdate);
}
