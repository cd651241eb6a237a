// Stand-in for the maker's file-operation library (not served): the hooks through which the app draws the library's screens.
package app.filedialog;

import android.view.View;

import com.prisario.file.dialog.DialogProgress;
import com.prisario.file.entity.OperationParam;

/**
 * Draws the progress screen of a running file operation.
 */
public interface ProgressDialogDelegate {

    View createView(DialogProgress dialog, OperationParam param, Runnable cancelAction, Runnable backgroundAction);

    void prepareDialog(DialogProgress dialog, OperationParam param);

    void updateProgress(DialogProgress dialog, int progress, int total);

    void adjustWidth(DialogProgress dialog, boolean landscape);

    void showBusyState();

    void showIdleState();
}
