package app.gallery;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.filepaths.AlbumUtils;

/**
 * The photo editor's own view of the phone's photos, read from the media store: every image and
 * the folders (buckets) they sit in. Used when the host app hands the editor no data source of
 * its own (DefaultGalleryData).
 */
public class GalleryManager {

    private static volatile GalleryManager instance;

    private final List<ImageEntity> images = new ArrayList<>();
    private final List<GroupEntity> groups = new ArrayList<>();

    public static GalleryManager getInstance() {
        if (instance == null) {
            synchronized (GalleryManager.class) {
                if (instance == null) {
                    instance = new GalleryManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads all images again, newest first, and rebuilds the folder list from them.
     */
    public synchronized void load(Context context) {
        List<ImageEntity> loaded = new ArrayList<>();
        String[] projection = {"_id", "_data", "_size", "date_modified", "datetaken", "media_type",
                "bucket_id", "bucket_display_name", "width", "height", "duration"};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                projection, "media_type = ?", new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)},
                "date_modified DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageEntity image = new ImageEntity();
                    AlbumUtils.fillImageFromCursor(cursor, image);
                    if (image.getPath() != null && new File(image.getPath()).exists()) {
                        loaded.add(image);
                    }
                }
            }
        } catch (RuntimeException e) {
            // No media store to read: the editor shows an empty gallery.
        }
        Map<Integer, GroupEntity> buckets = new LinkedHashMap<>();
        for (ImageEntity image : loaded) {
            GroupEntity group = buckets.get(image.getBucketId());
            if (group == null) {
                group = new GroupEntity();
                group.setBucketId(image.getBucketId());
                group.setBucketName(image.getBucketName());
                group.setAlbumPath(new File(image.getPath()).getParent());
                buckets.put(image.getBucketId(), group);
            }
        }
        images.clear();
        images.addAll(loaded);
        groups.clear();
        groups.addAll(buckets.values());
    }

    /**
     * All images, newest first. With copy true the caller gets its own list to change.
     */
    public synchronized List getAllImages(boolean copy) {
        return copy ? new ArrayList<>(images) : Collections.unmodifiableList(images);
    }

    public synchronized List getImagesInGroup(GroupEntity group) {
        List<ImageEntity> result = new ArrayList<>();
        for (ImageEntity image : images) {
            if (image.getBucketId() == group.getBucketId()) {
                result.add(image);
            }
        }
        return result;
    }

    public synchronized List getGroups() {
        return new ArrayList<>(groups);
    }

    /**
     * Takes the image out of the lists; the file itself is left alone.
     */
    public synchronized void removeImage(ImageEntity image) {
        images.remove(image);
    }
}
