// Stand-in for the image compression library the app uses (not served): re-encodes a picture at
// a lower quality and hands back the new file.
package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * with(context).load(path).signature(key).submit() compresses the picture at path and returns the
 * compressed copy (one file a loaded path), written as a hidden file beside the original so that
 * it can be renamed onto it. JPEG and WebP are re-encoded at quality 60 in their
 * own format; other formats are re-encoded as PNG, which keeps them lossless.
 */
public class ImageRequestManager {

    private static final int QUALITY = 60;

    private final Context context;
    private final List<String> paths = new ArrayList<>();
    private String signature;

    private ImageRequestManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageRequestManager with(Context context) {
        return new ImageRequestManager(context);
    }

    public ImageRequestManager load(String path) {
        paths.add(path);
        return this;
    }

    /**
     * Names the output files, so the same key gives the same file.
     */
    public ImageRequestManager signature(String key) {
        this.signature = key;
        return this;
    }

    public List<File> submit() throws IOException {
        List<File> result = new ArrayList<>();
        for (String path : paths) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                throw new IOException("cannot decode " + path);
            }
            String lower = path.toLowerCase();
            Bitmap.CompressFormat format;
            if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                format = Bitmap.CompressFormat.JPEG;
            } else if (lower.endsWith(".webp")) {
                format = Bitmap.CompressFormat.WEBP;
            } else {
                format = Bitmap.CompressFormat.PNG;
            }
            String key = signature != null ? signature : path;
            File out = new File(new File(path).getParentFile(), ".compress_" + Integer.toHexString(key.hashCode()) + "_" + result.size());
            try (OutputStream stream = new FileOutputStream(out)) {
                if (!bitmap.compress(format, QUALITY, stream)) {
                    throw new IOException("cannot encode " + path);
                }
            } finally {
                bitmap.recycle();
            }
            result.add(out);
        }
        return result;
    }
}
