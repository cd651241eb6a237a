package callbacks;

import android.app.Dialog;
import android.widget.EditText;

/**
 * The caller's side of a name or folder input dialog: onInit prepares the input field once it
 * exists, onConfirm receives the confirmed text (a name or a folder path) with the dialog, which
 * the callback closes when the input is accepted.
 */
public interface FolderCreateCallback {
    void onInit(EditText editText);

    void onConfirm(Dialog dialog, String input);
}
