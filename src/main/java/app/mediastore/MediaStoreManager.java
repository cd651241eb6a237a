package app.mediastore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

import util.AppContext;

/**
 * Tells the phone's media store about files the app added, moved, changed or removed, so that the
 * store (and the lists built from it) follows the files. Rows are found by their _data path.
 */
public class MediaStoreManager {
    private static final String TAG = "MediaStoreManager";
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    private static final MediaStoreManager INSTANCE = new MediaStoreManager();

    public static MediaStoreManager getInstance() {
        return INSTANCE;
    }

    private Context context() {
        return AppContext.getInstance().getContext();
    }

    private void scan(String path) {
        MediaScannerConnection.scanFile(context(), new String[]{path}, null, null);
    }

    /** A new file: the store indexes it. */
    public void addToMediaStore(String path) {
        if (path != null) scan(path);
    }

    /** A file that is gone: its row leaves the store. A file still there is indexed again instead. */
    public void removeFromMediaStore(String path) {
        if (path == null) return;
        if (new File(path).exists()) {
            scan(path);
            return;
        }
        try {
            context().getContentResolver().delete(FILES_URI, "_data = ?", new String[]{path});
        } catch (Exception e) {
            Log.w(TAG, "remove " + path, e);
        }
    }

    /** A file moved or renamed: its row follows it. */
    public void renameInMediaStore(String oldPath, String newPath) {
        if (oldPath == null || newPath == null) return;
        ContentValues values = new ContentValues();
        values.put("_data", newPath);
        values.put("_display_name", new File(newPath).getName());
        if (!update(oldPath, values)) scan(newPath);
    }

    /** New values for the row of a file; a file without a row is indexed. */
    public void updateInMediaStore(String path, ContentValues values) {
        if (path == null) return;
        if (!update(path, values)) scan(path);
    }

    private boolean update(String path, ContentValues values) {
        ContentResolver resolver = context().getContentResolver();
        try {
            return resolver.update(FILES_URI, values, "_data = ?", new String[]{path}) > 0;
        } catch (Exception e) {
            Log.w(TAG, "update " + path, e);
            return false;
        }
    }
}
