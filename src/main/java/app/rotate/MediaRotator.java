package app.rotate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.ImageActions;
import util.AppContext;

/**
 * Rotating photos. A viewer's instance gathers the turns the user makes on the shown item and
 * applies them together when released (ImageActions.rotate). rotateFile turns a JPEG for good by
 * writing its EXIF orientation. The items rotated in this run are remembered until reset, so
 * sorted lists can take their new sizes.
 */
public class MediaRotator {
    private static final Set<String> ROTATING = Collections.synchronizedSet(new HashSet<>());
    private static final Map<String, ImageEntity> ROTATED = Collections.synchronizedMap(new LinkedHashMap<>());

    private final Context context;
    private ImageEntity pending;
    private int pendingDegrees;

    public MediaRotator(Context context) {
        this.context = context;
    }

    /** Turns the item by degrees more (applied on release, or when another item is turned). */
    public void rotate(ImageEntity entity, int degrees) {
        if (pending != null && pending != entity) release();
        pending = entity;
        pendingDegrees = (pendingDegrees + degrees) % 360;
    }

    /** Applies the turns gathered so far. */
    public void release() {
        ImageEntity entity = pending;
        int degrees = (pendingDegrees + 360) % 360;
        pending = null;
        pendingDegrees = 0;
        if (entity != null && degrees != 0) {
            ROTATED.put(entity.getKey(), entity);
            ImageActions.rotate(context, entity, degrees);
        }
    }

    /** Files can be turned for good (by their EXIF orientation). */
    public static boolean isSupported() {
        return true;
    }

    public static boolean isRotating(String path) {
        return path != null && ROTATING.contains(path);
    }

    /** Writes the orientation (0, 90, 180, 270) into a JPEG's EXIF data; false for other files. */
    public static boolean rotateFile(Context context, String path, int orientation) {
        if (path == null || !new File(path).isFile()) return false;
        String lower = path.toLowerCase();
        if (!lower.endsWith(".jpg") && !lower.endsWith(".jpeg")) return false;
        ROTATING.add(path);
        try {
            ExifInterface exif = new ExifInterface(path);
            int value;
            switch ((orientation % 360 + 360) % 360) {
                case 90:
                    value = ExifInterface.ORIENTATION_ROTATE_90;
                    break;
                case 180:
                    value = ExifInterface.ORIENTATION_ROTATE_180;
                    break;
                case 270:
                    value = ExifInterface.ORIENTATION_ROTATE_270;
                    break;
                default:
                    value = ExifInterface.ORIENTATION_NORMAL;
            }
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(value));
            exif.saveAttributes();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            ROTATING.remove(path);
        }
    }

    /** The items rotated in this run. */
    public static List<ImageEntity> getRotatedImages() {
        synchronized (ROTATED) {
            return new ArrayList<>(ROTATED.values());
        }
    }

    public static void reset() {
        ROTATED.clear();
    }

    /** Drops the decoded images held in memory, so the rotated item is drawn anew. */
    public static void clearCacheByKey(String key) {
        clearMemory();
    }

    public static void clearCacheByPath(String path) {
        clearMemory();
    }

    private static void clearMemory() {
        Context context = AppContext.getInstance().getContext();
        new Handler(Looper.getMainLooper()).post(() -> Glide.get(context).clearMemory());
    }
}
