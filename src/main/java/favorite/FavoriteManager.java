/*
 * Keeps a SQLite database, favorite.db, with two tables: store, one row per item keyed by its
 * unique current path (_data), and privacy_album, one row per private album name with its sort
 * position, creation time and own image sort. Every item write finds its row by path, so a record
 * follows a moved file only through updateFavorite, which drops the row under the original path
 * and writes the new one. Reads build fresh ImageEntity and GroupEntity objects from rows, and
 * getAlbums merges the stored album rows with album names that only private items carry. The list
 * writes and updateFavorite each run in one transaction. The single instance is built lazily from
 * the application context.
 */
package favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import util.AppContext;

/**
 * The store of the items that left the gallery's media lists: private items (moved into the
 * private space, private_time set, in a private album) and trashed items (delete_time set). Each
 * record keeps the item's current path, where it came from, and what the lists show of it. The
 * private album names are kept here too. ImageActions moves the files; this keeps the records.
 */
public final class FavoriteManager {
    private static final String TABLE = "store";
    private static final String ALBUM_TABLE = "privacy_album";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance to another thread.
     */
    private static volatile FavoriteManager instance;

    private final SQLiteOpenHelper helper;

    private FavoriteManager(Context context) {
        // Opening the database is deferred: the helper creates the file and runs onCreate on the
        // first getReadableDatabase or getWritableDatabase call.
        helper = new SQLiteOpenHelper(context, "favorite.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // _data is UNIQUE, which is what lets updateFavorite's CONFLICT_REPLACE overwrite
                // an item's earlier row instead of adding a second one.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " _data TEXT UNIQUE NOT NULL, original_path TEXT, album_name TEXT, media_type INTEGER DEFAULT 1,"
                        + " _size INTEGER DEFAULT 0, _time INTEGER DEFAULT 0, last_modify INTEGER DEFAULT 0,"
                        + " width INTEGER DEFAULT 0, height INTEGER DEFAULT 0, orientation INTEGER DEFAULT 0,"
                        + " duration INTEGER DEFAULT 0, bucket_id INTEGER DEFAULT 0, bucket_name TEXT,"
                        + " private_time INTEGER DEFAULT 0, delete_time INTEGER DEFAULT 0, subtitle_path TEXT)");
                // album_name is UNIQUE and sort defaults to 9999, so a newly added album sorts
                // after every album that saveGroupSort has numbered, and ties fall back to
                // create_time.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + ALBUM_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " album_name TEXT UNIQUE NOT NULL, sort INTEGER DEFAULT 9999, create_time INTEGER DEFAULT 0,"
                        + " image_sort_type INTEGER DEFAULT 0, image_sort_desc INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static FavoriteManager getInstance() {
        if (instance == null) {
            synchronized (FavoriteManager.class) {
                if (instance == null) {
                    // The application context is kept rather than any activity's, since the helper
                    // lives as long as the process.
                    instance = new FavoriteManager(AppContext.getInstance().getContext().getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The trash, newest deletion first.
     */
    public List<ImageEntity> getImageList() {
        return getImages(true);
    }

    /**
     * The trashed items (recycled true) or the private items that are not in the trash.
     */
    public List<ImageEntity> getImages(boolean recycled) {
        // The trash query has no private_time condition, so a trashed private item shows in the
        // trash and is left out of the private list until its delete_time is back to 0.
        String where = recycled ? "delete_time > 0" : "private_time > 0 AND delete_time = 0";
        String order = recycled ? "delete_time DESC" : "_time DESC";
        return query(where, null, order);
    }

    /**
     * The private albums: the stored entries in their sort order, then the album names that only
     * items carry; each with its item count, newest item as cover and that item's date.
     */
    public List<GroupEntity> getAlbums() {
        // The stored rows come first, in sort then create_time order; item-only albums are
        // appended after them below.
        List<GroupEntity> albums = getAlbumInfoList();
        Map<String, GroupEntity> byName = new LinkedHashMap<>();
        // album_name is unique in the table, so no stored row overwrites another here.
        for (GroupEntity album : albums) {
            byName.put(album.getBucketName(), album);
        }
        // Items arrive newest first (_time DESC), so the first item met for an album is its newest
        // and becomes the cover.
        for (ImageEntity image : getImages(false)) {
            String name = image.getAlbumName();
            // Items with a null or empty album name count towards no album.
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            GroupEntity album = byName.get(name);
            if (album == null) {
                // An album made by moving items into it has no entry of its own.
                album = new GroupEntity();
                album.setBucketName(name);
                // Matches the table's default sort, so this album ranks like a freshly stored one
                // until saveGroupSort numbers it.
                album.setSort(9999);
                byName.put(name, album);
                albums.add(album);
            }
            // Example: items A (video, time 300) and B (image, time 200) both in "Trips": A is met
            // first, so the cover is A's path with date 300, and the totals end at count 2, video
            // 1, image 1. A stored album with no items keeps count 0 and no cover.
            if (album.getCount() == 0) {
                album.setCoverPath(image.getPath());
                album.setDateTaken(image.getDateTaken());
            }
            album.setCount(album.getCount() + 1);
            if (image.isVideo()) {
                album.setVideoCount(album.getVideoCount() + 1);
            } else {
                album.setImageCount(album.getImageCount() + 1);
            }
        }
        return albums;
    }

    /**
     * The stored private album rows (name, sort, creation time), without counts.
     */
    public List<GroupEntity> getAlbumInfoList() {
        List<GroupEntity> list = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(ALBUM_TABLE, new String[]{"_id", "album_name", "sort", "create_time",
                "image_sort_type", "image_sort_desc"}, null, null, null, null, "sort ASC, create_time ASC")) {
            while (cursor.moveToNext()) {
                GroupEntity album = new GroupEntity();
                album.setId(cursor.getLong(0));
                album.setBucketName(cursor.getString(1));
                album.setSort(cursor.getInt(2));
                album.setCreateTime(cursor.getLong(3));
                album.setImageSortType(cursor.getInt(4));
                album.setImageSortDesc(cursor.getInt(5) != 0);
                list.add(album);
            }
        }
        return list;
    }

    /**
     * Adds a private album name; true when it was not there yet.
     */
    public boolean addAlbum(String albumName) {
        if (TextUtils.isEmpty(albumName)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("album_name", albumName);
        values.put("create_time", System.currentTimeMillis());
        // With CONFLICT_IGNORE an existing name is left untouched, keeping its sort and
        // create_time, and no new row is added.
        return helper.getWritableDatabase().insertWithOnConflict(ALBUM_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /**
     * The private items of one album (not in the trash), newest first.
     */
    public List<ImageEntity> getAlbumImages(String albumName) {
        // A null name becomes "", which only matches rows whose album_name is the empty string;
        // rows with a NULL name never match "= ?".
        return query("private_time > 0 AND delete_time = 0 AND album_name = ?", new String[]{albumName == null ? "" : albumName}, "_time DESC");
    }

    /**
     * Stores an album's own image sort (type 0 follows the shared setting).
     */
    public void update(GroupEntity album) {
        ContentValues values = new ContentValues();
        values.put("image_sort_type", album.getImageSortType());
        values.put("image_sort_desc", album.isImageSortDesc() ? 1 : 0);
        // An album known only from its items has no row yet; inserting one first lets the update
        // below find something to change.
        ensureAlbum(helper.getWritableDatabase(), album.getBucketName());
        helper.getWritableDatabase().update(ALBUM_TABLE, values, "album_name = ?", new String[]{album.getBucketName()});
    }

    /**
     * Renames the album entry; its items were moved to the new name before.
     */
    public void updateGroupName(GroupEntity album, String name) {
        ContentValues values = new ContentValues();
        values.put("album_name", name);
        // Only the album table changes; an album with no stored row changes nothing here, though
        // the in-memory name is still replaced.
        helper.getWritableDatabase().update(ALBUM_TABLE, values, "album_name = ?", new String[]{album.getBucketName()});
        album.setBucketName(name);
    }

    /**
     * Stores the albums' order as shown.
     */
    public void saveGroupSort(List<GroupEntity> albums) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < albums.size(); i++) {
                // The list position becomes the sort value, so albums [Trips, Work] are stored
                // with 0 and 1 and keep that order in getAlbumInfoList.
                albums.get(i).setSort(i);
                // Item-only albums get a row first, otherwise their position would not be saved
                // and they would fall back to 9999.
                ensureAlbum(db, albums.get(i).getBucketName());
                ContentValues values = new ContentValues();
                values.put("sort", i);
                db.update(ALBUM_TABLE, values, "album_name = ?", new String[]{albums.get(i).getBucketName()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Drops an album entry; its items stay where they are.
     */
    public void removeAlbum(String albumName) {
        // The items keep this album_name, so while any of them stay private, getAlbums brings the
        // album back as an item-only album with sort 9999.
        helper.getWritableDatabase().delete(ALBUM_TABLE, "album_name = ?", new String[]{albumName});
    }

    /**
     * Puts private items into another private album; true when at least one record changed.
     */
    public boolean moveToPrivacy(List<ImageEntity> images, String albumName) {
        if (images == null || images.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        int changed = 0;
        db.beginTransaction();
        try {
            for (ImageEntity image : images) {
                ContentValues values = new ContentValues();
                values.put("album_name", albumName);
                // Only album_name changes; private_time and delete_time are kept. A path with no
                // row adds 0 to the count.
                changed += db.update(TABLE, values, "_data = ?", new String[]{image.getPath()});
                // The entity is renamed even when no row matched its path.
                image.setAlbumName(albumName);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return changed > 0;
    }

    /**
     * Writes an item's record as it is now (after it was made private or trashed). A record that
     * was kept under the item's original path moves to the new one.
     */
    public void updateFavorite(ImageEntity image) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Example: original path /DCIM/a.jpg and path /private/a.jpg drop the row under
            // /DCIM/a.jpg; equal or empty original paths skip the delete, and the insert below
            // replaces any row already under the current path.
            if (!TextUtils.isEmpty(image.getOriginalPath()) && !image.getOriginalPath().equals(image.getPath())) {
                db.delete(TABLE, "_data = ?", new String[]{image.getOriginalPath()});
            }
            // CONFLICT_REPLACE writes every column from the entity, so a field left unset on it
            // overwrites what was stored.
            db.insertWithOnConflict(TABLE, null, toValues(image), SQLiteDatabase.CONFLICT_REPLACE);
            // Both steps commit together, so the item is never left with no row or with two rows.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Puts stored items into the trash (recycled true, stamped now) or takes them out of it.
     */
    public void setFavorites(List<ImageEntity> images, boolean recycled) {
        // One timestamp for the whole batch, so items trashed together share a delete_time and
        // stay adjacent in the newest-first trash.
        long now = System.currentTimeMillis();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ImageEntity image : images) {
                // The entity is updated even if its path has no row; clearing to 0 puts a private
                // item back in the private list.
                image.setDeleteTime(recycled ? now : 0);
                ContentValues values = new ContentValues();
                values.put("delete_time", image.getDeleteTime());
                db.update(TABLE, values, "_data = ?", new String[]{image.getPath()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes only the orientation column of the item's row; no other field of the entity is
     * stored.
     */
    public void updateRotation(ImageEntity image, int degrees) {
        ContentValues values = new ContentValues();
        values.put("orientation", degrees);
        helper.getWritableDatabase().update(TABLE, values, "_data = ?", new String[]{image.getPath()});
    }

    /**
     * Writes only the subtitle_path column; a null subtitle path clears it.
     */
    public void updateSubtitle(ImageEntity image) {
        ContentValues values = new ContentValues();
        values.put("subtitle_path", image.getSubtitlePath());
        helper.getWritableDatabase().update(TABLE, values, "_data = ?", new String[]{image.getPath()});
    }

    /**
     * Deletes the record by path only; the album table is not touched, so an album emptied this
     * way keeps its stored row.
     */
    public void removeFavorite(String path) {
        helper.getWritableDatabase().delete(TABLE, "_data = ?", new String[]{path});
    }

    public void removeFavorite(ImageEntity image) {
        removeFavorite(image.getPath());
    }

    public void removeItems(List<ImageEntity> images) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // All deletions commit together, so a failure part way leaves every record in place.
        db.beginTransaction();
        try {
            for (ImageEntity image : images) {
                db.delete(TABLE, "_data = ?", new String[]{image.getPath()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Gives an album that only its items name an entry of its own. */
    private static void ensureAlbum(SQLiteDatabase db, String albumName) {
        // Null or empty names get no row, matching getAlbums, which ignores such names.
        if (TextUtils.isEmpty(albumName)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("album_name", albumName);
        values.put("create_time", System.currentTimeMillis());
        // CONFLICT_IGNORE leaves an existing row's sort, create_time and image sort as they were.
        db.insertWithOnConflict(ALBUM_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    private List<ImageEntity> query(String where, String[] args, String order) {
        List<ImageEntity> list = new ArrayList<>();
        // A null column list selects every column, so each column is looked up by name below;
        // try-with-resources closes the cursor even when a lookup throws.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, null, where, args, null, null, order)) {
            while (cursor.moveToNext()) {
                ImageEntity image = new ImageEntity();
                // getString gives null for NULL columns, such as an original_path or subtitle_path
                // that was never set.
                image.setPath(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                image.setOriginalPath(cursor.getString(cursor.getColumnIndexOrThrow("original_path")));
                image.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("album_name")));
                image.setMediaType(cursor.getInt(cursor.getColumnIndexOrThrow("media_type")));
                image.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("_size")));
                image.setDateTaken(cursor.getLong(cursor.getColumnIndexOrThrow("_time")));
                image.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow("last_modify")));
                image.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow("width")));
                image.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow("height")));
                image.setOrientation(cursor.getInt(cursor.getColumnIndexOrThrow("orientation")));
                image.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                image.setBucketId(cursor.getInt(cursor.getColumnIndexOrThrow("bucket_id")));
                image.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow("bucket_name")));
                image.setPrivateTime(cursor.getLong(cursor.getColumnIndexOrThrow("private_time")));
                image.setDeleteTime(cursor.getLong(cursor.getColumnIndexOrThrow("delete_time")));
                image.setSubtitlePath(cursor.getString(cursor.getColumnIndexOrThrow("subtitle_path")));
                list.add(image);
            }
        }
        return list;
    }

    /**
     * Mirrors query column for column except _id, so a record read by query and written back
     * through updateFavorite keeps every stored field.
     */
    private static ContentValues toValues(ImageEntity image) {
        ContentValues values = new ContentValues();
        values.put("_data", image.getPath());
        values.put("original_path", image.getOriginalPath());
        values.put("album_name", image.getAlbumName());
        values.put("media_type", image.getMediaType());
        values.put("_size", image.getSize());
        values.put("_time", image.getDateTaken());
        values.put("last_modify", image.getDateModified());
        values.put("width", image.getWidth());
        values.put("height", image.getHeight());
        values.put("orientation", image.getOrientation());
        values.put("duration", image.getDuration());
        values.put("bucket_id", image.getBucketId());
        values.put("bucket_name", image.getBucketName());
        values.put("private_time", image.getPrivateTime());
        values.put("delete_time", image.getDeleteTime());
        values.put("subtitle_path", image.getSubtitlePath());
        return values;
    }
}
