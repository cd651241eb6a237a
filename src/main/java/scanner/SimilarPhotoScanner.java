package scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.prisario.gallery.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds groups of similar photos by their contents. Each photo is reduced to a 9x8 grey picture
 * and summed up as a 64-bit difference hash (is each pixel brighter than its right neighbour);
 * photos taken one after another whose hashes differ in at most MAX_DISTANCE bits fall into one
 * group. Runs on the calling thread; stop() ends it early.
 */
public class SimilarPhotoScanner {
    private static final int MAX_DISTANCE = 10;
    private static final int HASH_WIDTH = 9;
    private static final int HASH_HEIGHT = 8;

    private volatile boolean stopped;

    public void start(Context context, List images, Listener listener) {
        stopped = false;
        List<ImageEntity> photos = new ArrayList<>();
        if (images != null) {
            for (Object item : images) {
                if (item instanceof ImageEntity && !((ImageEntity) item).isVideo()) {
                    photos.add((ImageEntity) item);
                }
            }
        }
        // In order of time, so that shots of one moment are next to each other.
        Collections.sort(photos, (a, b) -> Long.compare(a.getDateTaken(), b.getDateTaken()));
        int total = photos.size();
        List<ImageGroupEntity> groups = new ArrayList<>();
        List<ImageEntity> current = new ArrayList<>();
        List<Long> currentHashes = new ArrayList<>();
        int checked = 0;
        for (ImageEntity photo : photos) {
            if (stopped) {
                return;
            }
            long hash = hashOf(photo.getPath());
            checked++;
            if (hash != 0 && matches(currentHashes, hash)) {
                current.add(photo);
                currentHashes.add(hash);
                if (current.size() == 2) {
                    ImageGroupEntity group = new ImageGroupEntity();
                    groups.add(group);
                    if (context != null) {
                        group.setTitle(context.getString(R.string.similar_group_title, groups.size()));
                    }
                    if (listener != null) {
                        listener.onGroupCountChanged(groups.size());
                    }
                }
                ImageGroupEntity group = groups.get(groups.size() - 1);
                if (current.size() == 2) {
                    group.getImages().add(current.get(0));
                }
                group.getImages().add(photo);
            } else {
                current = new ArrayList<>();
                currentHashes = new ArrayList<>();
                if (hash != 0) {
                    current.add(photo);
                    currentHashes.add(hash);
                }
            }
            if (listener != null) {
                listener.onProgress(checked, total);
            }
        }
        if (!stopped && listener != null) {
            listener.onComplete(groups);
        }
    }

    public void stop() {
        stopped = true;
    }

    private static boolean matches(List<Long> hashes, long hash) {
        for (long other : hashes) {
            if (Long.bitCount(other ^ hash) <= MAX_DISTANCE) {
                return true;
            }
        }
        return false;
    }

    /**
     * The difference hash of the picture at path, or 0 when it cannot be read.
     */
    public static long hashOf(String path) {
        if (path == null) {
            return 0;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return 0;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= 64 && options.outHeight / (sample * 2) >= 64) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return 0;
        }
        if (bitmap == null) {
            return 0;
        }
        Bitmap small = Bitmap.createScaledBitmap(bitmap, HASH_WIDTH, HASH_HEIGHT, true);
        long hash = 0;
        for (int y = 0; y < HASH_HEIGHT; y++) {
            for (int x = 0; x < HASH_WIDTH - 1; x++) {
                hash <<= 1;
                if (grey(small.getPixel(x, y)) > grey(small.getPixel(x + 1, y))) {
                    hash |= 1;
                }
            }
        }
        if (small != bitmap) {
            small.recycle();
        }
        bitmap.recycle();
        // A hash of 0 (an even picture) is kept apart from "unreadable" by setting one bit.
        return hash == 0 ? 1 : hash;
    }

    private static int grey(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }

    public interface Listener {
        /**
         * count photos of photoCount have been compared.
         */
        void onProgress(int count, int photoCount);

        /**
         * groupIndex groups have been found so far.
         */
        void onGroupCountChanged(int groupIndex);

        /**
         * The groups found (ImageGroupEntity, two or more photos each).
         */
        void onComplete(List groups);
    }
}
