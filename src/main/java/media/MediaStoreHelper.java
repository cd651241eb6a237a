/*
 * Registers a file the app has just written in two steps. add builds an ImageEntity from the
 * file's size, times, folder and MIME type, plus duration and frame size for a video through
 * readVideoInfo, and stores it in MediaDatabase at once. It then asks the system media scanner to
 * scan the path. When the scanner answers, the id of the returned content uri becomes the entity's
 * media id and the row is updated.
 */
package media;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.webkit.MimeTypeMap;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.Locale;

import database.MediaDatabase;
import util.AppContext;

/**
 * Makes a file the app has just written known: it is added to the app's media database and
 * handed to the system media scanner, which gives it its media-store id.
 */
public class MediaStoreHelper {
    private static final MediaStoreHelper INSTANCE = new MediaStoreHelper();

    private MediaStoreHelper() {
    }

    public static MediaStoreHelper getInstance() {
        return INSTANCE;
    }

    public void add(String path) {
        // A null path or a file that no longer exists adds nothing and starts no scan.
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        ImageEntity entity = new ImageEntity();
        entity.setPath(path);
        entity.setSize(file.length());
        entity.setDateModified(file.lastModified());
        // No capture time is read from the file, so the date taken is its modification time as
        // well.
        entity.setDateTaken(file.lastModified());
        File parent = file.getParentFile();
        if (parent != null) {
            entity.setBucketId(MediaDatabase.bucketIdOf(parent.getAbsolutePath()));
            entity.setBucketName(parent.getName());
        }
        String mime = mimeOf(path);
        if (mime != null && mime.startsWith("video/")) {
            entity.setMediaType(ImageEntity.MEDIA_TYPE_VIDEO);
            readVideoInfo(entity);
        } else {
            entity.setMediaType(ImageEntity.MEDIA_TYPE_IMAGE);
        }
        // The row is written before the scan so the file is listed at once; the media id only
        // arrives later, through the scanner callback.
        MediaDatabase.getInstance().insertOrUpdateImage(entity);
        Context context = AppContext.getInstance().getContext();
        // Without an app context no scan runs and the row keeps no media id.
        if (context != null) {
            // A null MIME type leaves the scanner to work out the type itself.
            MediaScannerConnection.scanFile(context, new String[]{path}, mime == null ? null : new String[]{mime}, (scannedPath, uri) -> {
                // The id is taken only for the path that was asked for; a failing parse or update
                // leaves the row as first inserted.
                if (uri != null && path.equals(scannedPath)) {
                    try {
                        entity.setMediaId(ContentUris.parseId(uri));
                        MediaDatabase.getInstance().updateImage(entity);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    private static String mimeOf(String path) {
        // The extension after the last dot is looked up in lower case, e.g. "clip.MP4" gives
        // "mp4"; a path without a dot has no type and is stored as an image.
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private static void readVideoInfo(ImageEntity entity) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(entity.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Fields whose metadata is missing stay unset; a parse failure aborts the rest, so a
            // bad duration also leaves width and height unread.
            if (duration != null) {
                entity.setDuration(Long.parseLong(duration));
            }
            if (width != null && height != null) {
                entity.setWidth(Integer.parseInt(width));
                entity.setHeight(Integer.parseInt(height));
            }
        } catch (Exception ignored) {
        } finally {
            // The retriever is released even when setDataSource failed; errors while releasing are
            // ignored.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
