package app.storage;

import java.io.File;

/** Paths of albums and of renamed files. */
public abstract class AlbumPathHelper {

    /** The name of the folder a file is in. */
    public static String getParentFolderName(String path) {
        if (path == null) return "";
        File parent = new File(path).getParentFile();
        return parent == null ? "" : parent.getName();
    }

    /** The file's name with its extension. */
    public static String getFileName(String path) {
        return path == null ? "" : new File(path).getName();
    }

    /** The file's path with its name (before the extension) changed to newName. */
    public static String buildRenamedPath(String path, String newName) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot > 0 ? name.substring(dot) : "";
        return new File(file.getParentFile(), newName + extension).getAbsolutePath();
    }

    /** The path of an album folder named newName beside the folder albumPath. */
    public static String buildAlbumPath(String albumPath, String newName) {
        File parent = albumPath == null ? null : new File(albumPath).getParentFile();
        return parent == null ? newName : new File(parent, newName).getAbsolutePath();
    }

    /** The album folder files are copied or moved into, made when missing. */
    public static String resolveTargetDir(String targetPath) {
        File dir = new File(toAlbumPath(targetPath));
        if (!dir.isDirectory()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** An album path in one form: absolute, without a trailing separator. */
    public static String toAlbumPath(String albumPath) {
        if (albumPath == null) return null;
        String path = new File(albumPath).getAbsolutePath();
        while (path.length() > 1 && path.endsWith(File.separator)) path = path.substring(0, path.length() - 1);
        return path;
    }

    /** The id of the home-screen shortcut of a file: the file's path, which the shortcut opens. */
    public static String getShortcutId(String path) {
        return path == null || !new File(path).isFile() ? null : new File(path).getAbsolutePath();
    }
}
