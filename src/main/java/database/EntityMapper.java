package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.GalleryConstants;
import app.filepaths.AlbumUtils;
import app.filepaths.LocationResolver;
import util.AppContext;
import event.ActionEvent;
import event.EventBus;

/**
 * Keeps gallery.db's image table in step with the phone's media store: reads every image and video
 * row of MediaStore.Files, adds the new ones, updates the changed ones and drops the rows whose
 * file is gone, marks the scan as completed (GalleryConstants.scanCompleted, dataLoaded) and tells
 * the lists to reload (ActionEvent type 0). One sync runs at a time; a
 * request made meanwhile runs once more after it. init registers a MediaStoreObserver, so changes
 * made by other apps are picked up too. After each sync, the items not located yet go to the
 * LocationResolver (EXIF positions, then places).
 */
public class EntityMapper {
    private static final String TAG = "EntityMapper";
    private static final long DELAY_MS = 1500;
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    private static final String[] PROJECTION = {"_id", "_data", "_size", "date_modified", "datetaken", "media_type",
            "bucket_id", "bucket_display_name", "width", "height", "duration", "orientation"};

    private static volatile EntityMapper instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delayedSync = this::refreshMedia;
    private final Object lock = new Object();
    private boolean running;
    private boolean pending;
    private Context context;
    private MediaStoreObserver observer;
    private LocationResolver locationResolver;

    public static EntityMapper getInstance() {
        if (instance == null) {
            synchronized (EntityMapper.class) {
                if (instance == null) instance = new EntityMapper();
            }
        }
        return instance;
    }

    private Context context() {
        if (context == null) context = AppContext.getInstance().getContext().getApplicationContext();
        return context;
    }

    /** Starts watching the media store. */
    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        if (observer == null) {
            observer = new MediaStoreObserver();
            try {
                context.getContentResolver().registerContentObserver(FILES_URI, true, observer);
            } catch (Exception e) {
                Log.w(TAG, "no media store to watch", e);
                observer = null;
            }
        }
    }

    /** Stops watching the media store. */
    public void release(Context ctx) {
        handler.removeCallbacks(delayedSync);
        if (observer != null) {
            ctx.getApplicationContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /** The first sync, started by the splash screen while it shows. */
    public void preload() {
        refreshMedia();
    }

    /** Syncs with the media store now, in the background. */
    public void refreshMedia() {
        handler.removeCallbacks(delayedSync);
        synchronized (lock) {
            if (running) {
                pending = true;
                return;
            }
            running = true;
        }
        executor.execute(this::runSync);
    }

    /** Syncs a little later; repeated calls meanwhile make one sync. */
    public void syncDataDelayed() {
        handler.removeCallbacks(delayedSync);
        handler.postDelayed(delayedSync, DELAY_MS);
    }

    private void runSync() {
        while (true) {
            try {
                sync(context());
                if (locationResolver == null) locationResolver = new LocationResolver(context());
                locationResolver.resolveEntities(MediaDatabase.getInstance().queryImagesWithoutFullAddress());
            } catch (Exception e) {
                Log.w(TAG, "media sync failed", e);
            }
            // The scan is done and the table loaded: the pages' next loads say so (select all).
            GalleryConstants.scanCompleted = true;
            GalleryConstants.dataLoaded = true;
            GalleryConstants.loadFlag = true;
            GalleryConstants.defaultLoadArg = true;
            EventBus.getInstance().post(ActionEvent.create(0));
            synchronized (lock) {
                if (!pending) {
                    running = false;
                    return;
                }
                pending = false;
            }
        }
    }

    /** One pass: media store rows -> image table. Returns whether anything changed. */
    boolean sync(Context ctx) {
        List<ImageEntity> found = new ArrayList<>();
        try (Cursor cursor = ctx.getContentResolver().query(FILES_URI, PROJECTION, "media_type IN (1, 3)", null, null)) {
            if (cursor == null) return false;
            int orientationIndex = cursor.getColumnIndex("orientation");
            while (cursor.moveToNext()) {
                ImageEntity e = new ImageEntity();
                AlbumUtils.fillImageFromCursor(cursor, e);
                if (e.getPath() == null) continue;
                e.setMediaId(e.getId());
                if (orientationIndex >= 0) e.setOrientation(cursor.getInt(orientationIndex));
                found.add(e);
            }
        } catch (SecurityException e) {
            // No permission to read the media yet: the table is left as it is.
            return false;
        }
        MediaDatabase db = MediaDatabase.getInstance();
        Map<String, ImageEntity> rows = db.allRowsByPath();
        List<ImageEntity> changed = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ImageEntity e : found) {
            String key = e.getPath().toLowerCase();
            seen.add(key);
            ImageEntity row = rows.get(key);
            if (row == null || row.getSize() != e.getSize() || row.getDateModified() != e.getDateModified()
                    || row.getOrientation() != e.getOrientation() || row.getBucketId() != e.getBucketId()
                    || row.getMediaId() != e.getMediaId() || row.getWidth() != e.getWidth() || row.getHeight() != e.getHeight()) {
                changed.add(e);
            }
        }
        List<String> gone = new ArrayList<>();
        for (Map.Entry<String, ImageEntity> row : rows.entrySet()) {
            if (!seen.contains(row.getKey()) && !new File(row.getValue().getPath()).exists()) {
                gone.add(row.getValue().getPath());
            }
        }
        if (!changed.isEmpty()) db.upsertMediaRows(changed);
        if (!gone.isEmpty()) db.deleteImagesByPath(gone);
        return !changed.isEmpty() || !gone.isEmpty();
    }

    /** The media store columns of an item, for writing its row there after a change of the file. */
    public static ContentValues toValues(ImageEntity entity) {
        ContentValues values = new ContentValues();
        values.put("_data", entity.getPath());
        values.put("_display_name", new File(entity.getPath()).getName());
        values.put("_size", entity.getSize());
        values.put("date_modified", entity.getDateModified() / 1000);
        values.put("width", entity.getWidth());
        values.put("height", entity.getHeight());
        values.put("orientation", entity.getOrientation());
        return values;
    }
}
