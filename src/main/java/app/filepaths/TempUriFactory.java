/*
 * Creates empty MediaStore entries for a temporary image or video on the primary external volume
 * and returns their content URIs. Each entry is named with the current time and placed in
 * DCIM/Gallery. If the insert throws or returns null, it returns instead the collection's external
 * content URI with id 0 appended, so callers always get a non-null URI.
 */
package app.filepaths;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import util.AppContext;

public class TempUriFactory {
    private static TempUriFactory instance;

    private TempUriFactory() {
    }

    public static TempUriFactory getInstance() {
        if (instance == null) {
            instance = new TempUriFactory();
        }
        return instance;
    }

    public Uri createImageUri() {
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            // For example, a call at millisecond time 1000 asks for the name delete_temp_1000.jpg,
            // and two calls in the same millisecond ask for the same name.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "delete_temp_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Gallery/");
            uri = AppContext.getInstance().getContext().getContentResolver().insert(
                    MediaStore.Images.Media.getContentUri("external_primary"), values);
        } catch (Exception e) {
            // insert failed; the placeholder uri below is used instead
        }
        // This id-0 URI does not name a row created here, so a caller cannot count on it pointing
        // at a real file.
        if (uri == null) {
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0L);
        }
        return uri;
    }

    public Uri createVideoUri() {
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            // Follows the same steps as createImageUri, but with an .mp4 name and the video
            // collection.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "delete_temp_" + System.currentTimeMillis() + ".mp4");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Gallery/");
            uri = AppContext.getInstance().getContext().getContentResolver().insert(
                    MediaStore.Video.Media.getContentUri("external_primary"), values);
        } catch (Exception e) {
            // insert failed; the placeholder uri below is used instead
        }
        if (uri == null) {
            uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 0L);
        }
        return uri;
    }
}
