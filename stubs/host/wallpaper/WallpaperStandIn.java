/*
 * Stand-in for the phone's wallpaper service (android.app.WallpaperManager) for runs under
 * Robolectric, whose own WallpaperManager shadow cannot load on SDK 35 (it needs
 * android.app.wallpaper.WallpaperDescription). As the phone's service keeps the wallpaper, it
 * keeps what it is given: setBitmap(bitmap, visibleCropHint, allowBackup, which) stores a copy of
 * the bitmap (the crop hint's part of it when one is given) for each screen that which names
 * (FLAG_SYSTEM, the home screen; FLAG_LOCK, the lock screen) and answers a new wallpaper id.
 * getWallpaper(which) tells what a screen holds.
 *
 * It is registered for every run (the start runner and the tests) through
 * src/test/resources/robolectric.properties (shadows=...).
 */
package host.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(WallpaperManager.class)
public class WallpaperStandIn {
    private static final Map<Integer, Bitmap> wallpapers = new HashMap<>();
    private static int lastId;

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        Bitmap kept = visibleCropHint == null ? bitmap.copy(Bitmap.Config.ARGB_8888, false)
                : Bitmap.createBitmap(bitmap, visibleCropHint.left, visibleCropHint.top, visibleCropHint.width(), visibleCropHint.height());
        synchronized (wallpapers) {
            for (int screen : new int[]{WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK}) {
                if ((which & screen) != 0) {
                    wallpapers.put(screen, kept);
                }
            }
            return ++lastId;
        }
    }

    /** The wallpaper last set for the screen (FLAG_SYSTEM or FLAG_LOCK), or null. */
    public static Bitmap getWallpaper(int screen) {
        synchronized (wallpapers) {
            return wallpapers.get(screen);
        }
    }
}
