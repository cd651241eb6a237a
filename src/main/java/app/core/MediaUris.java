/*
 * Static helpers that turn file paths and image entities into content URIs and decide storage
 * access on Android. Lookups query the MediaStore files table by its _data column and map each row
 * to the images, video or generic files collection by its media type. Hidden entities use
 * PrivacyProvider instead, and paths with no MediaStore row fall back to a FileProvider or file
 * URI. The access checks weigh the SDK level, the all-files-access grant and whether a path lies
 * under the standard Pictures, DCIM or Movies folders of a storage root.
 */
package app.core;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import app.resources.ResourceIds3;
import app.storage.PathPermissionHelper;
import app.util.FileUtils;
import util.IoUtils;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.hide.provider.PrivacyProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class MediaUris {

    public static boolean hasWriteAccess(String targetPath) {
        // Below Android 11 any non-private path counts as writable; from Android 11 on only the
        // all-files-access grant counts, whatever the path.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !FileUtils.isPrivatePath(targetPath)) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager());
    }

    /**
     * Gives root/Pictures and root/DCIM for each storage root, so two roots give four prefixes.
     */
    private static List<String> getImageRoots(Context context) {
        List<String> storageRoots = new ArrayList<>();
        for (String str : FileUtils.getStoragePaths(context)) {
            storageRoots.add(str.concat("/" + Environment.DIRECTORY_PICTURES));
            storageRoots.add(str.concat("/" + Environment.DIRECTORY_DCIM));
        }
        return storageRoots;
    }

    /**
     * Returns the first matching row's URI in the images, video or files collection, or null when
     * no row matches or the query throws.
     */
    public static Uri queryMediaUri(Context context, String path) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE},
                    "[_data]=?",
                    new String[]{path},
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                int mediaType = cursor.getInt(1);

                if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                }
                return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * An entity whose URI cannot be built is dropped, so the list can be shorter than the input.
     */
    public static ArrayList getPrivacyUris(Context context, List<ImageEntity> entities) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (ImageEntity entity : entities) {
            try {
                uris.add(PrivacyProvider.getUri(context, entity));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uris;
    }

    /**
     * Tries the privacy URI for hidden entities, then the MediaStore row, then a file URI.
     */
    public static Uri getEntityUri(Context context, ImageEntity entity) {
        if (entity.isHidden()) {
            return PrivacyProvider.getUri(context, entity);
        }

        Uri mediaUri = queryMediaUri(context, entity.getPath());
        if (mediaUri != null) {
            return mediaUri;
        }

        return getFileUri(context, entity.getPath());
    }

    public static ArrayList getEntityUris(Context context, List<ImageEntity> entities) {
        ArrayList<Uri> uris = new ArrayList<>();

        // Only the first entity's hidden flag picks the privacy route; if that yields nothing, the
        // MediaStore query runs for all entities.
        if (entities.size() > 0 && entities.get(0).isHidden()) {
            uris = getPrivacyUris(context, entities);
            if (!uris.isEmpty()) {
                return uris;
            }
        }

        // Builds one OR clause with one placeholder per entity; three entities give three
        // [_data]=? terms joined by OR, with their paths as arguments.
        StringBuilder selection = new StringBuilder();
        String[] selectionArgs = new String[entities.size()];
        for (int i = 0; i < entities.size(); i++) {
            if (i == 0) {
                selection = new StringBuilder("[_data]=?");
            } else {
                selection.append(" OR [_data]=?");
            }
            selectionArgs[i] = entities.get(i).getPath();
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE},
                    selection.toString(),
                    selectionArgs,
                    null
            );
            // URIs follow the cursor's order, not the entities' order, and paths with no row are
            // left out; file URIs are used only when no row matched at all.
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                int mediaType = cursor.getInt(1);

                if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    uris.add(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
                } else {
                    uris.add(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        if (uris.isEmpty()) {
            return getFileUris(context, entities);
        }

        return uris;
    }

    public static ArrayList getFileUris(Context context, List<ImageEntity> entities) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (ImageEntity entity : entities) {
            uris.add(getFileUri(context, entity.getPath()));
        }
        return uris;
    }

    /**
     * Like getImageRoots but adds Movies, giving three prefixes per storage root.
     */
    private static List<String> getMediaRoots(Context context) {
        List<String> storageRoots = new ArrayList<>();
        for (String str : FileUtils.getStoragePaths(context)) {
            storageRoots.add(str.concat("/" + Environment.DIRECTORY_PICTURES));
            storageRoots.add(str.concat("/" + Environment.DIRECTORY_MOVIES));
            storageRoots.add(str.concat("/" + Environment.DIRECTORY_DCIM));
        }
        return storageRoots;
    }

    /**
     * Returns true only on Android 11 or later, when not restricted, for a private path or one
     * outside the standard folders; video paths may also sit under Movies, image paths only under
     * Pictures or DCIM.
     */
    public static boolean needsDocumentAccess(Context context, String path, boolean forVideo) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }

        if (PathPermissionHelper.isRestricted()) {
            return false;
        }

        if (FileUtils.isPrivatePath(path)) {
            return true;
        }

        // Matching is by plain string prefix against each root.
        if (forVideo) {
            for (String str : getMediaRoots(context)) {
                if (path.startsWith(str)) {
                    return false;
                }
            }
        } else {
            for (String str : getImageRoots(context)) {
                if (path.startsWith(str)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the images URI of the row whose data column equals the path, or inserts a row
     * holding only that path; if anything throws, the path itself is parsed as a URI.
     */
    public static Uri getOrInsertImageUri(Context context, String videoFilePath) {
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            cursor = contentResolver.query(baseUri, new String[]{MediaStore.Images.ImageColumns._ID},
                    MediaStore.Images.ImageColumns.DATA + "=? ",
                    new String[]{videoFilePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                cursor.close();
                return Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, videoFilePath);
            return context.getContentResolver().insert(baseUri, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return videoFilePath != null ? Uri.parse(videoFilePath) : Uri.parse("");
    }

    public static Uri getFileUri(Context context, String path) {
        File file = new File(path);
        // From Android 7 a FileProvider URI is used, with its authority read from a string
        // resource, because file URIs cannot be shared outside the app there; older versions get a
        // plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getString(ResourceIds3.resource2131886500), file);
        }
        return Uri.fromFile(file);
    }
}
