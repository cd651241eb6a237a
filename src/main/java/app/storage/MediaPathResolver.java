package app.storage;

import android.content.Context;

import java.io.File;

import app.core.StoragePaths;

/**
 * Where a file goes when it leaves the media lists: into the private store or into the trash (both
 * in hidden folders the media store does not index), and where it goes back to. kind is the media
 * type (1 image, 3 video).
 */
public abstract class MediaPathResolver {

    private static String storeName(String path, int kind) {
        String name = new File(path).getName();
        return System.currentTimeMillis() + "_" + kind + "_" + name;
    }

    private static String unique(File dir, String name) {
        if (!dir.isDirectory()) dir.mkdirs();
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "(" + i + ")" + extension);
        }
        return file.getAbsolutePath();
    }

    /** A path for the file in the private store. */
    public static String resolveUri(Context context, String path, int kind) {
        return unique(new File(StoragePaths.getHideImageFilePath()), storeName(path, kind));
    }

    /** A path for the file in the trash. */
    public static String insertUri(Context context, String path, int kind) {
        return unique(new File(StoragePaths.getHideFileDir(), ".recycle"), storeName(path, kind));
    }

    /** Where a stored file goes back to: its original path, or beside it when that is taken. */
    public static String updateUri(String path, String originalPath) {
        if (originalPath == null) return null;
        File original = new File(originalPath);
        if (!original.exists()) {
            File dir = original.getParentFile();
            if (dir != null && !dir.isDirectory()) dir.mkdirs();
            return original.getAbsolutePath();
        }
        return unique(original.getParentFile(), original.getName());
    }
}
