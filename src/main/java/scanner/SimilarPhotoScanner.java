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
 * Finds groups of similar photos by their contents. Each photo is reduced to a 9x8 picture and
 * summed up as a 64-bit difference hash (is each pixel brighter than its right neighbour) and its
 * mean colour; photos taken one after another whose hashes differ in at most MAX_DISTANCE bits and
 * whose mean colours lie within MAX_TONE of each other fall into one group. Runs on the calling
 * thread; stop() ends it early.
 */
public class SimilarPhotoScanner {
    private static final int MAX_DISTANCE = 10;
    /** Largest difference of the mean red, green or blue of two pictures that look alike. */
    public static final int MAX_TONE = 24;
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
        List<Print> currentHashes = new ArrayList<>();
        int checked = 0;
        for (ImageEntity photo : photos) {
            if (stopped) {
                return;
            }
            Print hash = printOf(photo.getPath());
            checked++;
            if (hash != null && matches(currentHashes, hash)) {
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
                if (hash != null) {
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

    private static boolean matches(List<Print> hashes, Print hash) {
        for (Print other : hashes) {
            if (other.near(hash, MAX_DISTANCE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * What a picture looks like, in little: its difference hash and its mean colour.
     */
    public static final class Print {
        final long hash;
        final int red, green, blue;

        Print(long hash, int red, int green, int blue) {
            this.hash = hash;
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        /** The hashes differ in at most maxBits bits and the mean colours by at most MAX_TONE. */
        public boolean near(Print other, int maxBits) {
            return Long.bitCount(hash ^ other.hash) <= maxBits && Math.abs(red - other.red) <= MAX_TONE
                    && Math.abs(green - other.green) <= MAX_TONE && Math.abs(blue - other.blue) <= MAX_TONE;
        }
    }

    /**
     * The print of the picture at path, or null when it cannot be read.
     */
    public static Print printOf(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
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
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        Bitmap small = Bitmap.createScaledBitmap(bitmap, HASH_WIDTH, HASH_HEIGHT, true);
        long hash = 0;
        int red = 0, green = 0, blue = 0;
        for (int y = 0; y < HASH_HEIGHT; y++) {
            for (int x = 0; x < HASH_WIDTH; x++) {
                int color = small.getPixel(x, y);
                red += Color.red(color);
                green += Color.green(color);
                blue += Color.blue(color);
                if (x < HASH_WIDTH - 1) {
                    hash <<= 1;
                    if (grey(color) > grey(small.getPixel(x + 1, y))) {
                        hash |= 1;
                    }
                }
            }
        }
        int pixels = HASH_WIDTH * HASH_HEIGHT;
        if (small != bitmap) {
            small.recycle();
        }
        bitmap.recycle();
        return new Print(hash, red / pixels, green / pixels, blue / pixels);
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
