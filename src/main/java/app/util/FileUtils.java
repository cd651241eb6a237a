package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.AppContext;

/**
 * Path and storage helpers shared by the gallery and the editor bridge.
 */
public abstract class FileUtils {

    /**
     * The app's own folder on the primary storage, ending in "/". The editor keeps its
     * downloaded configs and resources under it.
     */
    public static String getRootDir() {
        Context context = AppContext.getInstance().getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * The root of every mounted storage volume, the primary one first, for example
     * "/storage/emulated/0" and "/storage/1A2B-3C4D".
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                if (index > 0) {
                    path = path.substring(0, index);
                }
                if (!paths.contains(path)) {
                    paths.add(path);
                }
            }
        }
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!paths.contains(primary)) {
            paths.add(0, primary);
        }
        return paths;
    }

    /**
     * The name of the file without its folder and without its suffix: "/a/b/photo.jpg" gives
     * "photo".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The suffix of the file name, with the dot when withDot is true: ".jpg" or "jpg". Empty when
     * the name has none.
     */
    public static String getFileSuffix(String path, boolean withDot) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot <= 0) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    /**
     * True for a path on a storage volume other than the primary one (an SD card).
     */
    public static boolean isPrivatePath(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        return !path.startsWith(primary) && path.startsWith("/storage/");
    }

    /**
     * Makes the folders for a file about to be written; with deleteExisting, removes a file
     * already at that path.
     */
    public static void prepareFile(String path, boolean deleteExisting) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (deleteExisting && file.exists()) {
            file.delete();
        }
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * True when the file can be read, so the viewer can open it.
     */
    public static boolean isPreviewable(String path) {
        File file = new File(path);
        return file.exists() && file.canRead();
    }

    /**
     * Where a file is, as shown in its details: the folder that holds it.
     */
    public static String getPathInfo(String path) {
        java.io.File parent = new java.io.File(path).getParentFile();
        return parent == null ? path : parent.getAbsolutePath();
    }

    /**
     * The size and free space of a storage volume, in bytes.
     */
    public static class VolumeInfo {
        public long size;
        public long freeSpace;
    }

    /**
     * Reads a volume's size and free space from its root path; both stay 0 when it cannot be read.
     */
    public static VolumeInfo getVolumeInfo(String path) {
        VolumeInfo info = new VolumeInfo();
        try {
            android.os.StatFs statFs = new android.os.StatFs(path);
            info.size = statFs.getTotalBytes();
            info.freeSpace = statFs.getAvailableBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}
