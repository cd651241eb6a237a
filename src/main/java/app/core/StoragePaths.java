/*
 * Builds fixed paths on external storage for the album folder, hidden-file folders and subtitles.
 * On API 30 and later without legacy storage, albums live under DCIM. Subtitles move under
 * FileUtils.getRootDir on API 29 and later with scoped storage.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import app.util.FileUtils;

public abstract class StoragePaths {
    /**
     * Computed once when the class loads, from the external storage root.
     */
    private static final String galleryRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GalleryFolderAs/";

    public static String getAlbumDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy()) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/GalleryFolderAs/Album/";
        }
        return galleryRootPath + "Album/";
    }

    public static String getHideFileDirForPackage(Context context) {
        return Environment.getExternalStorageDirectory() + "/GalleryFolderAS/Hide_File/" + context.getPackageName();
    }

    public static String getHideImageFilePath() {
        return Environment.getExternalStorageDirectory() + "/GalleryFolderAS/Hide_File/.hide_image";
    }

    public static String getHideFileDir() {
        return Environment.getExternalStorageDirectory() + "/GalleryFolderAS/Hide_File/";
    }

    /**
     * Gives the same album location as getAlbumDir, relative to the storage root, with a leading
     * slash and no trailing slash.
     */
    public static String getAlbumRelativePath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy()) {
            return "/DCIM/GalleryFolderAs/Album".toString();
        }
        return "/GalleryFolderAs/Album".toString();
    }

    public static String getSubtitleDir() {
        // The threshold here is Q, while the album paths switch at R.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            return FileUtils.getRootDir() + "subtitle/";
        }
        return galleryRootPath + "subtitle/";
    }
}
