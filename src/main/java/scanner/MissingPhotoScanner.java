/*
 * Gathers every path the media database knows, lowercased, then walks external storage depth
 * first. Each file with a media suffix that is not among those paths is filed under its folder's
 * absolute path. start then flattens the folders, in first-found order, into a header followed by
 * its files for the listener. Everything runs on the calling thread; the walk checks the stop flag
 * before each directory entry.
 */
package scanner;

import android.content.Context;
import android.os.Environment;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import database.MediaDatabase;

/**
 * Looks for photos and videos on the device's storage that the gallery does not list: files of a
 * media type in visible folders whose path is not in the media database. The result is flat, a
 * folder header followed by its files, like the other scan results.
 */
public class MissingPhotoScanner {

    public interface Listener {
        /** How many missing files were found so far. */
        void onProgress(int count);

        /**
         * Not called once stop() has been set, so a stopped scan delivers nothing.
         */
        void onComplete(List groups);
    }

    /**
     * Matched against the end of the lowercased file name; image suffixes are checked before video
     * ones.
     */
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".heic", ".heif", ".bmp"};
    private static final String[] VIDEO_SUFFIXES = {".mp4", ".3gp", ".mkv", ".webm", ".mov"};

    /**
     * Volatile so that a stop() from another thread is seen by the running walk.
     */
    private volatile boolean stopped;
    /**
     * Reset by each start and incremented before each onProgress call, so the first missing file
     * reports 1.
     */
    private int found;

    /**
     * Scans on the calling thread and reports to the listener; stop() ends it early.
     */
    public void start(Context context, Listener listener) {
        stopped = false;
        found = 0;
        Set<String> known = new HashSet<>();
        for (ImageEntity image : MediaDatabase.getInstance().getAllImages()) {
            if (image.getPath() != null) {
                // Lowercased with Locale.ROOT, like the file paths below, so paths that differ
                // only in letter case count as known.
                known.add(image.getPath().toLowerCase(Locale.ROOT));
            }
        }
        // A LinkedHashMap keeps folders in the order their first missing file is met, and the
        // result follows that order.
        Map<String, List<ImageEntity>> byFolder = new LinkedHashMap<>();
        scan(Environment.getExternalStorageDirectory(), known, byFolder, listener);
        if (stopped) {
            return;
        }
        List result = new ArrayList();
        for (Map.Entry<String, List<ImageEntity>> entry : byFolder.entrySet()) {
            ImageGroupEntity group = new ImageGroupEntity();
            // The title is only the last path segment, so two folders with the same name get the
            // same title.
            group.setTitle(new File(entry.getKey()).getName());
            group.getImages().addAll(entry.getValue());
            result.add(group);
            result.addAll(entry.getValue());
        }
        listener.onComplete(result);
    }

    public void stop() {
        stopped = true;
    }

    private void scan(File dir, Set<String> known, Map<String, List<ImageEntity>> byFolder, Listener listener) {
        // listFiles returns null for a non-directory or unreadable folder, and such a folder is
        // skipped without a report.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (stopped) {
                return;
            }
            // Hidden files are skipped, and so are hidden folders together with everything inside
            // them.
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scan(file, known, byFolder, listener);
                continue;
            }
            int type = mediaType(file.getName());
            if (type == 0 || known.contains(file.getAbsolutePath().toLowerCase(Locale.ROOT))) {
                continue;
            }
            ImageEntity entity = new ImageEntity();
            entity.setPath(file.getAbsolutePath());
            entity.setSize(file.length());
            entity.setDateModified(file.lastModified());
            // Both dates come from the file's modification time; no picture metadata is read.
            entity.setDateTaken(file.lastModified());
            entity.setMediaType(type);
            entity.setBucketName(dir.getName());
            List<ImageEntity> folder = byFolder.get(dir.getAbsolutePath());
            if (folder == null) {
                folder = new ArrayList<>();
                byFolder.put(dir.getAbsolutePath(), folder);
            }
            folder.add(entity);
            listener.onProgress(++found);
        }
    }

    /**
     * A name with no listed suffix gives 0; for example "IMG.JPG" lowercases to "img.jpg" and
     * gives MEDIA_TYPE_IMAGE.
     */
    private static int mediaType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return ImageEntity.MEDIA_TYPE_IMAGE;
            }
        }
        for (String suffix : VIDEO_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return ImageEntity.MEDIA_TYPE_VIDEO;
            }
        }
        return 0;
    }
}
