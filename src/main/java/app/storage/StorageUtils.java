/*
 * Finds the device's storage roots and tests which root a path lies on, using a static cache of
 * volume paths. The primary root comes from Environment, and an extra root is any cached volume
 * not under it. getRelativeParentPath strips the matching root to give the parent folder of a path
 * relative to its root.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class StorageUtils {

    /**
     * Static cache shared by all callers. It is refilled whenever it is null or empty.
     */
    private static List storageVolumes;

    public static String getExtraStoragePath(final Context context) {
        final List stList = getStorageVolumes(context);
        // With fewer than two volumes there can be no extra root. Otherwise the first volume not
        // starting with the primary path is returned, and "" means none was found.
        if (!stList.isEmpty() && stList.size() >= 2) {
            final File externalStorageDir = Environment.getExternalStorageDirectory();
            final String externalStoragePath = externalStorageDir != null ? externalStorageDir.getAbsolutePath() : "";
            for (final String sPath : (List<String>) stList) {
                if (!sPath.startsWith(externalStoragePath)) {
                    return sPath;
                }
            }
        }
        return "";
    }

    public static String getPrimaryStoragePath() {
        File primaryFile = Environment.getExternalStorageDirectory();
        if (primaryFile != null) {
            return primaryFile.getAbsolutePath();
        }
        // Fallback primary root used when Environment returns no external storage directory.
        return "/storage/emulated/0";
    }

    public static List getStorageVolumes(final Context context) {
        if (storageVolumes == null || storageVolumes.isEmpty()) {
            storageVolumes = new ArrayList<>();
            storageVolumes.addAll(FileUtils.getStoragePaths(context));
        }
        return storageVolumes;
    }

    public static boolean isInExtraStorage(final Context context, final String path) {
        final String externalStoragePath = getExtraStoragePath(context);
        if (TextUtils.isEmpty(externalStoragePath)) {
            return false;
        }
        // Plain prefix test, and false whenever no extra root was found.
        return path.startsWith(externalStoragePath);
    }

    public static boolean isInPrimaryStorage(final String path) {
        final String primaryStoragePath = getPrimaryStoragePath();
        if (TextUtils.isEmpty(primaryStoragePath)) {
            return false;
        }
        return path.startsWith(primaryStoragePath);
    }

    // Parent folder of the path, relative to the storage root it lies on.
    public static String getRelativeParentPath(final Context context, final String pvtTarget) {
        // An empty target falls back to the Downloads directory name.
        if (TextUtils.isEmpty(pvtTarget)){
            return Environment.DIRECTORY_DOWNLOADS;
        }
        String relativePath;
        if (isInPrimaryStorage(pvtTarget)) {
            // With primary root "/storage/emulated/0" and target
            // "/storage/emulated/0/DCIM/Camera/a.jpg", the relative path is "DCIM/Camera/a.jpg"
            // and the result is "DCIM/Camera".
            relativePath = pvtTarget.replace(getPrimaryStoragePath() + File.separator, "");
        } else {
            final String extraStoragePath = getExtraStoragePath(context);
            relativePath = TextUtils.isEmpty(extraStoragePath) ? pvtTarget
                    : pvtTarget.replace(extraStoragePath + File.separator, "");
        }
        // File.getParent returns null when the relative path has no separator left, such as a file
        // directly in a storage root.
        return new File(relativePath).getParent();
    }
}
