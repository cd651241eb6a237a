package util;

import android.content.Context;
import android.view.View;

/**
 * Layout checks used before laying out lists of files.
 */
public abstract class FileOperationChecks {

    /**
     * True when the screen is laid out right to left (Arabic, Hebrew, ...).
     */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * True when the file at path can be read (after a file operation put it there).
     */
    public static boolean checkAccess(String path) {
        return path != null && new java.io.File(path).canRead();
    }
}
