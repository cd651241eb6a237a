package app.system;

import android.os.Environment;
import android.os.StatFs;

/** Space on the shared storage. */
public abstract class StorageUtil {

    /** Free bytes on the shared storage. */
    public static long getAvailableSpace() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
