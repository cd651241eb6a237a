// Stand-in for the maker's file-operation library (not served): runs file operations on the items given, item by item.
package app.fileop;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** One thing a FileOperation works on; getData() hands back what it was made from. */
public abstract class OperationItem {

    public abstract Object getData();

    /** Carries the item out in the operation's mode (OperationParam.MODE_*); true on success. */
    protected abstract boolean execute(Context context, int mode);

    static boolean copy(File from, File to) {
        if (!from.isFile() || to.exists()) return false;
        File dir = to.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) return false;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } catch (IOException e) {
            to.delete();
            return false;
        }
        to.setLastModified(from.lastModified());
        return true;
    }

    static boolean move(File from, File to) {
        if (!from.exists() || to.exists()) return false;
        File dir = to.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) return false;
        if (from.renameTo(to)) return true;
        return copy(from, to) && from.delete();
    }
}
