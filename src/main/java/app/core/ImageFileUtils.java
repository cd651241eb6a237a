/*
 * Static helpers for gallery files and folders: size limits, album folder cleanup, naming new
 * albums, cache and sibling paths, free-space checks before a copy, and format detection by
 * extension or file header. The entity checks read the edited path instead of the original path
 * for hidden or encrypted items. Album locations come from StoragePaths.getAlbumDir, and new album
 * names are checked against the albums in MediaDatabase.
 */
package app.core;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.bumptech.glide.load.ImageHeaderParser;
import com.prisario.gallery.entity.ImageEntity;

import app.filepaths.AlbumUtils;

import app.resources.StringResources;

import database.MediaDatabase;

import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import util.AppContext;
import app.util.FileUtils;
import util.LogUtils;
import util.ToastUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

public abstract class ImageFileUtils {

    /**
     * Accepts items up to 10000 px on each side, or files ending in lowercase ".jpg" up to 80000
     * px. For example, 12000x9000 passes as a.jpg but fails as a.png or a.JPG.
     */
    public static boolean isSupportedSize(ImageEntity entity) {
        return entity.getWidth() <= 10000 && entity.getHeight() <= 10000
                || entity.getHeight() <= 80000 && entity.getWidth() <= 80000 && entity.getPath().endsWith(".jpg");
    }

    /**
     * Removes the folders directly under the album directory. File.delete only removes empty
     * folders, so albums that still hold files stay.
     */
    public static void deleteSubdirectories() {
        File[] files = new File(StoragePaths.getAlbumDir()).listFiles((FileFilter) file -> file.isDirectory());
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                file.delete();
            }
        }
    }

    /**
     * A null path gives "", but a path with no parent, such as "a.jpg", gives null from getParent.
     */
    public static String getParentPath(String path) {
        return path == null ? "" : new File(path).getParent();
    }

    public static File getAlbumFile(String bucketName) {
        return new File(StoragePaths.getAlbumDir(), bucketName + File.separator);
    }

    /**
     * The path must have a parent folder, since new File(null) throws NullPointerException.
     */
    public static long getParentLastModified(String path) {
        String parent = new File(path).getParent();
        return new File(parent).lastModified();
    }

    /**
     * Tries "<default name> 1", "<default name> 2" and so on, returning the first whose album path
     * is not yet in the database; it returns "" once 1 through 999 are all taken.
     */
    public static String newAlbumName(Context context) {
        List bucketAlbums = MediaDatabase.getInstance().getAllAlbums(false);
        for (int i = 1; i < 1000; i++) {
            String name = context.getString(StringResources.defaultAlbumName) + " " + i;
            if (!AlbumUtils.containsAlbumPath(bucketAlbums, StoragePaths.getAlbumDir() + name)) {
                return name;
            }
        }
        return "";
    }

    public static String getFileName(String path) {
        return path == null ? "" : new File(path).getName();
    }

    /**
     * Aims for Android/data/<package>/cache on external storage. If that folder is missing and
     * cannot be created, it uses getExternalCacheDir when that is not null, and otherwise keeps
     * the first path. The result ends with a slash, for example ".../cache/thumbs/".
     */
    public static String getCachePath(String subDir) {
        Context context = AppContext.getInstance().getContext();
        File externalCacheDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/" + context.getPackageName() + "/cache/");
        if (!externalCacheDir.exists()) {
            if (!externalCacheDir.mkdirs()) {
                // Fall back to the app's external cache dir
                try {
                    File appCacheDir = context.getExternalCacheDir();
                    if (appCacheDir != null) {
                        externalCacheDir = appCacheDir;
                    }
                } catch (Exception ex) {
                    LogUtils.error("GiftUtils", ex);
                }
            }
        }
        return externalCacheDir.getAbsolutePath() + "/" + subDir + "/";
    }

    /**
     * When the item's own path is not writable, the new file goes to DCIM/Camera/<fileName>;
     * otherwise it goes next to the item.
     */
    public static String getSiblingPath(ImageEntity entity, String fileName) {
        if (!MediaUris.hasWriteAccess(entity.getPath())) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                    .concat("/Camera") + "/" + fileName;
        }
        return new File(entity.getPath()).getParent() + "/" + fileName;
    }

    /**
     * Adds up the entity sizes, finds the storage root holding the target, and requires strictly
     * more free bytes than the total. A null list counts as 0 bytes. On failure a toast shows the
     * needed and the free sizes.
     */
    public static boolean checkStorageSpace(Context context, List entities, String targetPath) {
        long length = 0;
        if (entities != null) {
            for (ImageEntity entity : (List<ImageEntity>) entities) {
                length += entity.getSize();
            }
        }
        String targetVolume = targetPath;
        for (String rootVolume : (List<String>) FileUtils.getStoragePaths(AppContext.getInstance().getContext())) {
            // Matching uses contains rather than a prefix test, and the last matching root in list
            // order wins; with no match, the target path itself is measured.
            if (!TextUtils.isEmpty(targetPath) && targetPath.contains(rootVolume)) {
                targetVolume = rootVolume;
            }
        }
        long freeSpace = getFreeSpace(targetVolume);
        boolean isAvailable = freeSpace > length;
        if (!isAvailable) {
            String s = Formatter.formatFileSize(context, length).toUpperCase();
            String s2 = Formatter.formatFileSize(context, freeSpace).toUpperCase();
            ToastUtils.show(context, context.getString(StringResources.insufficientSpace, s, s2));
        }
        return isAvailable;
    }

    /**
     * Reads 21 header bytes and checks "RIFF" at offset 0, "WEBPVP8X" at offset 8 and bit 0x02 of
     * byte 20. Reading fewer than 21 bytes means not an animated WebP. Any exception, including a
     * missing file, gives false.
     */
    public static boolean isAnimatedImageFile(String path) {
        try {
            try (InputStream fileInputStream = new BufferedInputStream(new FileInputStream(path))) {
                // Glide 4.11's parser tells no animated WebP apart, so its VP8X header flag is read.
                fileInputStream.mark(32);
                byte[] header = new byte[21];
                boolean animatedWebp = fileInputStream.read(header) == 21 && new String(header, 0, 4, "US-ASCII").equals("RIFF")
                        && new String(header, 8, 8, "US-ASCII").equals("WEBPVP8X") && (header[20] & 0x02) != 0;
                // Rewinds to the mark so the Glide parser reads from byte 0; the mark limit of 32
                // covers the 21 bytes already read.
                fileInputStream.reset();
                ImageHeaderParser.ImageType parsedType = new DefaultImageHeaderParser().getType(fileInputStream);
                return animatedWebp || parsedType == ImageHeaderParser.ImageType.GIF;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Non-local items are never GIFs. Plain items are judged by their path, hidden or encrypted
     * ones by their edited path. isSvgEntity and isWebpEntity follow the same rule.
     */
    public static boolean isGifEntity(ImageEntity entity) {
        if (!entity.isLocal()) {
            return false;
        }
        return (!entity.isEncrypted() && !entity.isHidden()) ?
                isGifPath(entity.getPath()) :
                isGifPath(entity.getEditedPath());
    }

    public static boolean isGifPath(String path) {
        // An extension check only, case-insensitive: "A.GIF" is true, and the file content is not
        // read.
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".gif");
    }

    public static boolean isSvgEntity(ImageEntity entity) {
        if (!entity.isLocal()) {
            return false;
        }
        return (!entity.isEncrypted() && !entity.isHidden()) ?
                isSvgPath(entity.getPath()) :
                isSvgPath(entity.getEditedPath());
    }

    public static boolean isSvgPath(String path) {
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".svg");
    }

    public static boolean isTifPath(String path) {
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".tif");
    }

    public static boolean isWebpEntity(ImageEntity entity) {
        if (!entity.isLocal()) {
            return false;
        }
        return (!entity.isEncrypted() && !entity.isHidden()) ?
                isWebpPath(entity.getPath()) :
                isWebpPath(entity.getEditedPath());
    }

    public static boolean isWebpPath(String path) {
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".webp");
    }

    /**
     * Sets the modification time to now; returns false when the file system refuses or an
     * exception is thrown.
     */
    public static boolean touchFile(String path) {
        try {
            return new File(path).setLastModified(System.currentTimeMillis());
        } catch (Exception ex) {
            return false;
        }
    }

    /** Free bytes on the volume of a path (of its nearest existing folder). */
    private static long getFreeSpace(String path) {
        // Walks up to the nearest existing folder because getUsableSpace reports 0 for a missing
        // path; an empty path uses the external storage root, and no existing ancestor gives 0.
        File file = TextUtils.isEmpty(path) ? Environment.getExternalStorageDirectory() : new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? 0 : file.getUsableSpace();
    }

    /** Items whose file is not turned for good when rotated: videos and items not on this device. */
    public static boolean isExcluded(ImageEntity entity) {
        return !entity.isLocal() || entity.isVideo();
    }

    /** Files the app cannot rewrite. */
    public static boolean isExcludedPath(String path) {
        // A null path, or one to a missing file, counts as excluded, since canWrite is false for
        // missing files.
        return path == null || !new File(path).canWrite();
    }
}
