package picker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Images picked through a picker app, copied into the app's cache so they can be attached. */
public abstract class ImagePickerUtils {

    /** The outcome of a pick: the local copy's path on success. */
    public static final class PickResult {
        private final String path;

        PickResult(String path) {
            this.path = path;
        }

        public boolean isSuccess() {
            return path != null;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * Copies the (first) picked image of a picker's result intent into dir, or into the cache's
     * "picked" folder when dir is null. Runs file I/O: call it off the main thread.
     */
    public static PickResult pickFromIntent(Context context, Intent data, File dir) {
        if (data == null) return new PickResult(null);
        Uri uri = data.getData();
        if (uri == null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
            uri = data.getClipData().getItemAt(0).getUri();
        }
        if (uri == null) return new PickResult(null);
        File target = new File(dir != null ? dir : new File(context.getCacheDir(), "picked"), System.currentTimeMillis() + "_" + displayName(context, uri));
        target.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
            if (in == null) return new PickResult(null);
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return new PickResult(target.getAbsolutePath());
        } catch (Exception e) {
            target.delete();
            return new PickResult(null);
        }
    }

    private static String displayName(Context context, Uri uri) {
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) return new File(c.getString(0)).getName();
        } catch (Exception ignored) {
        }
        String last = uri.getLastPathSegment();
        return last == null ? "image.jpg" : new File(last).getName();
    }
}
