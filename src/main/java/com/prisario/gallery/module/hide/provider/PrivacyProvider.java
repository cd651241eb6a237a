/*
 * Serves files from the private store as read-only content uris. getUri builds a uri that carries
 * the stored file's path as one encoded segment and the original file name as a query parameter.
 * Every query, type lookup and open turns the uri back into a file through fileOf, which refuses
 * anything that is not a regular file inside the hide folder, and takes the shown name from the
 * query parameter. Writes of any kind throw.
 */
package com.prisario.gallery.module.hide.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import app.core.StoragePaths;

/**
 * Hands private (hidden) files to other apps, read only, under their original names: the files
 * themselves lie in the private store under other names. Only files inside the private store are
 * served. Authority: the package name + ".privacy".
 * content://&lt;authority&gt;/&lt;encoded path&gt;?name=&lt;original name&gt;
 */
public class PrivacyProvider extends ContentProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".privacy";
    }

    /** The uri that serves the private item's file. */
    public static Uri getUri(Context context, ImageEntity entity) {
        // The shown name comes from the original path when there is one, so other apps see the
        // file's old name rather than its name in the store.
        String name = new File(entity.getOriginalPath() != null ? entity.getOriginalPath() : entity.getPath()).getName();
        // appendPath encodes the whole path, slashes included, as one segment; decoding it later
        // yields a path that starts with two slashes.
        return new Uri.Builder().scheme("content").authority(getAuthority(context))
                .appendPath(entity.getPath()).appendQueryParameter("name", name).build();
    }

    private static File fileOf(Uri uri) throws FileNotFoundException {
        String path = uri.getPath();
        if (path == null) throw new FileNotFoundException(String.valueOf(uri));
        // Drops the extra leading slash that the encoded segment produces: //x/y.jpg becomes
        // /x/y.jpg.
        File file = new File(path.startsWith("//") ? path.substring(1) : path);
        try {
            String root = new File(StoragePaths.getHideFileDir()).getCanonicalPath();
            // Canonical paths resolve .. and symbolic links before the check; adding the separator
            // rejects the root itself and any sibling folder whose name merely starts with the
            // root's name.
            if (!file.getCanonicalPath().startsWith(root + File.separator) || !file.isFile()) {
                throw new FileNotFoundException(String.valueOf(uri));
            }
        } catch (IOException e) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        return file;
    }

    private static String nameOf(Uri uri) {
        String name = uri.getQueryParameter("name");
        return name != null ? name : uri.getLastPathSegment();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileOf(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        // With no projection the cursor offers display name and size; any requested column it does
        // not know is left null.
        String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) row[i] = nameOf(uri);
            else if (OpenableColumns.SIZE.equals(columns[i])) row[i] = file.length();
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = nameOf(uri);
        int dot = name == null ? -1 : name.lastIndexOf('.');
        // Example: the name clip.MP4 is looked up as mp4; a name without a dot, or with an unknown
        // extension, gives application/octet-stream.
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored; the file is always opened read-only.
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
