/*
 * Opens the gallery SQLite database at schema version 15 with write-ahead logging, and creates the
 * image, album, privacy and app tables on a fresh install. On upgrade, onUpgrade runs version
 * gates in ascending order, so an old database passes through every later step. Most steps go
 * through execSafely, so a failing statement, such as adding a column that already exists, is
 * skipped and the later steps still run. The album column list is read once, before the version-3
 * steps, and the version-6 checks use it. The version-14 step rebuilds the image table by copying
 * a fixed column list into a new table.
 */
package database;

import app.core.AppPrefs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisario.gallery.entity.GroupEntity;

import app.filepaths.AlbumUtils;

import util.IoUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Column names of album as loadAlbumColumns found them. It stays null until onUpgrade fills
     * it, so only the upgrade path may read it.
     */
    private List albumColumns;

    public GalleryDatabaseHelper(Context context) {
        // Version 15 reaches onUpgrade as newVersion. Every gate there compares against oldVersion
        // only, so a new schema step needs both a higher number here and a new gate there.
        super(context, "gallery.db", null, 15);
    }

    private void createAlbumTable(SQLiteDatabase database) {
        // album_path is UNIQUE, so the insert-or-replace in migrateCollagesAlbum overwrites any
        // existing row with the same path instead of adding a second one.
        database.execSQL("CREATE TABLE IF NOT EXISTS album (  _id INTEGER PRIMARY KEY AUTOINCREMENT,  album_id INTEGER DEFAULT 0,  album_path TEXT UNIQUE NOT NULL,  album_name TEXT NOT NULL,  bucket_id INTEGER DEFAULT 0,  sort INTEGER DEFAULT 9999,  image_sort_type INTEGER DEFAULT 0,  image_sort_desc INTEGER DEFAULT 0,  photo_album_sort INTEGER DEFAULT 9999,  video_album_sort INTEGER DEFAULT 9999,  default_sort INTEGER DEFAULT 9999,  pin_time INTEGER DEFAULT 0,  type INTEGER DEFAULT 1,  cover_path TEXT,  create_time INTEGER DEFAULT 0,  modify_time INTEGER DEFAULT 0,  group_type INTEGER DEFAULT 0,  group_parent INTEGER DEFAULT 0)");
    }

    private void createAppTable(SQLiteDatabase database) {
        // This table has no _id column. package_name is the only unique key.
        database.execSQL("CREATE TABLE IF NOT EXISTS app (  package_name TEXT UNIQUE NOT NULL,  usage_count INTEGER DEFAULT 0,  last_time INTEGER DEFAULT 0)");
    }

    private void createImageTable(SQLiteDatabase database) {
        // _data is UNIQUE with NOCASE collation, so paths that differ only in letter case count as
        // duplicates. The version-14 copy uses INSERT OR IGNORE, so such rows are dropped instead
        // of aborting the copy.
        database.execSQL("CREATE TABLE IF NOT EXISTS image ( _id INTEGER PRIMARY KEY AUTOINCREMENT, media_id INTEGER DEFAULT 0, _data TEXT UNIQUE NOT NULL COLLATE NOCASE, _size INTEGER DEFAULT 0, _time INTEGER NOT NULL, last_modify INTEGER NOT NULL, longitude REAL DEFAULT 0, latitude REAL DEFAULT 0, address_country TEXT, address_admin_area TEXT, address_sub_admin_area TEXT, address_locality TEXT, address_sub_locality TEXT, address_thoroughfare TEXT, address TEXT, full_address TEXT, media_type INTEGER DEFAULT 1, bucket_id  INTEGER DEFAULT 0, bucket_name TEXT, orientation INTEGER DEFAULT 0, collect_time INTEGER DEFAULT 0, exclude_time INTEGER DEFAULT 0, delete_time INTEGER DEFAULT 0, width INTEGER DEFAULT 0, height INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, video_start_time INTEGER DEFAULT 0, subtitle_path TEXT, subtitle_offset integer default 0, subtitle_position integer default 0, subtitle_position_offset integer default 0, similar_finger integer default 0, similar_gray_avg integer default 0, similar_red_avg integer default 0, similar_green_avg integer default 0, similar_blue_avg integer default 0,  video_texture TEXT, label TEXT)");
    }

    private void createPrivacyTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS privacy (  _id INTEGER PRIMARY KEY AUTOINCREMENT,  album_name TEXT UNIQUE NOT NULL,  sort INTEGER DEFAULT 9999)");
    }

    /**
     * Runs one statement and discards any exception, so one failing schema step cannot stop the
     * steps that follow it.
     */
    private void execSafely(SQLiteDatabase database, String sql) {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * These are the columns the version-14 rebuild copies. _id is left out, so the new table
     * assigns fresh ids. video_texture is also left out, because an older table only gains it in
     * the version-15 step and selecting it here would fail.
     */
    private static String imageColumnList() {
        return "media_id, _data, _size, _time, last_modify, longitude, latitude, address_country, address_admin_area, address_sub_admin_area, address_locality, address_sub_locality, address_thoroughfare, address, full_address, media_type, bucket_id, bucket_name, orientation, collect_time, exclude_time, delete_time, width, height, duration, video_start_time, subtitle_path, subtitle_offset, subtitle_position, subtitle_position_offset, similar_finger, similar_gray_avg, similar_red_avg, similar_green_avg, similar_blue_avg, label ";
    }

    /**
     * Reads only the cursor's column metadata and never moves through rows. If query returns null,
     * the list stays empty, so every version-6 contains check is false and each ALTER is tried.
     */
    private void loadAlbumColumns(SQLiteDatabase database) {
        albumColumns = new ArrayList();
        Cursor query;
        if ((query = database.query("album", null, null, null, null, null, null)) != null) {
            int columnCount = query.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                albumColumns.add(query.getColumnName(i));
            }
            query.close();
        }
    }

    /**
     * Reads sort and default_sort from the pictures album, writes a Collages row at collagesPath
     * with those values, then stores in AppPrefs whether any image has the pictures bucket id.
     */
    private void migrateCollagesAlbum(SQLiteDatabase database) {
        Cursor rawQuery = null;
        GroupEntity groupEntity = new GroupEntity();
        String sql = "SELECT sort, default_sort FROM album WHERE album_path = '" + AlbumUtils.picturesPath + "'";
        try {
            rawQuery = database.rawQuery(sql, null);
            if (rawQuery != null) {
                // album_path is unique, so at most one row matches. With no row, the GroupEntity
                // keeps whatever sort values it was constructed with.
                while (rawQuery.moveToNext()) {
                    groupEntity.setSort(rawQuery.getInt(0));
                    groupEntity.setDefaultSort(rawQuery.getInt(1));
                }
            }
        } catch (Exception e) {
            // ignored
        } finally {
            IoUtils.closeQuietly(rawQuery);
        }
        try {
            // The replace is keyed on the unique album_path. Replacing deletes the old row, so
            // columns not listed here go back to their defaults.
            database.execSQL("insert or replace into album (album_path,album_name, sort, default_sort, type) values (?,?,?,?,1)", new Object[]{AlbumUtils.collagesPath, "Collages", groupEntity.getSort(), groupEntity.getDefaultSort()});
        } catch (Exception e) {
            // ignored
        }
        // The bucket id compared against image.bucket_id is the String hash of the lower-cased
        // pictures path.
        int hashCode = AlbumUtils.picturesPath.toLowerCase().hashCode();
        int count = 0;
        try {
            rawQuery = database.rawQuery("select count(bucket_id) from image where bucket_id = " + hashCode, null);
            if (rawQuery != null) {
                while (rawQuery.moveToNext()) {
                    count = rawQuery.getInt(0);
                }
            }
        } catch (Exception e) {
            // ignored
        } finally {
            IoUtils.closeQuietly(rawQuery);
        }
        boolean hasImages = true;
        // count stays 0 when the query fails or finds nothing, so hasImages ends up true only for
        // a count of at least 1.
        boolean countPositive = count > 0;
        AppPrefs instance = AppPrefs.getInstance();
        if (!countPositive) {
            hasImages = false;
        }
        instance.setReplaceCollagePathVersion(hasImages);
    }

    @Override
    public void onConfigure(SQLiteDatabase database) {
        super.onConfigure(database);
        // Called before onCreate or onUpgrade on the connection, so schema work already runs in
        // WAL mode.
        database.enableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // A new database gets every table at the latest schema here, and onUpgrade is not called
        // for it.
        createImageTable(database);
        createAlbumTable(database);
        createPrivacyTable(database);
        createAppTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The gates do not exclude each other. A database at version 1 runs every block below, in
        // order.
        if (oldVersion < 2) {
            execSafely(database, "alter table image add column delete_time INTEGER DEFAULT 0");
        }
        // The list is captured before the version-3 ALTERs, so columns added later in this same
        // upgrade are not in it.
        loadAlbumColumns(database);
        if (oldVersion < 3) {
            execSafely(database, "alter table album add column default_sort INTEGER DEFAULT 9999");
            execSafely(database, "alter table album add column cover_path TEXT");
        }
        if (oldVersion < 5) {
            execSafely(database, "alter table image add column media_id INTEGER DEFAULT 0");
            // These renames turn legacy short names into full paths. They must come before
            // migrateCollagesAlbum, which looks up the album by the full pictures path.
            execSafely(database, "update album set album_path = '" + AlbumUtils.screenshotsPath + "' where album_path = '" + "Screenshots" + "'");
            execSafely(database, "update album set album_path = '" + AlbumUtils.picturesPath + "' where album_path = '" + "Collages" + "'");
            execSafely(database, "update album set album_path = '" + AlbumUtils.downloadsPath + "' where album_path = '" + "Download" + "'");
            migrateCollagesAlbum(database);
        }
        if (oldVersion < 6) {
            // Each add is skipped if the column already exists. Otherwise the ALTER would fail,
            // and execSafely would swallow the error.
            if (!albumColumns.contains("photo_album_sort")) {
                execSafely(database, "alter table album add column photo_album_sort INTEGER DEFAULT 9999");
            }
            if (!albumColumns.contains("video_album_sort")) {
                execSafely(database, "alter table album add column video_album_sort INTEGER DEFAULT 9999");
            }
            if (!albumColumns.contains("pin_time")) {
                execSafely(database, "alter table album add column pin_time INTEGER DEFAULT 0");
            }
            // Sets type to 2 on these fixed album rows. Every other row keeps the column default
            // of 1.
            execSafely(database, "update album set type = '2' where album_path = 'All_photos'");
            execSafely(database, "update album set type = '2' where album_path = 'Videos'");
            execSafely(database, "update album set type = '2' where album_path = '" + AlbumUtils.cameraPath + "'");
            execSafely(database, "update album set type = '2' where album_path = '" + AlbumUtils.screenshotsPath + "'");
            execSafely(database, "update album set type = '2' where album_path = 'Favorites'");
        }
        if (oldVersion < 7) {
            execSafely(database, "alter table image add subtitle_path TEXT");
            execSafely(database, "alter table image add subtitle_offset integer default 0");
            execSafely(database, "alter table image add subtitle_position integer default 0");
            execSafely(database, "alter table image add subtitle_position_offset integer default 0");
        }
        if (oldVersion < 8) {
            // CREATE TABLE IF NOT EXISTS makes this step do nothing when the app table is already
            // there.
            createAppTable(database);
        }
        if (oldVersion < 9) {
            execSafely(database, "alter table album add column image_sort_type  INTEGER DEFAULT 0");
            execSafely(database, "alter table album add column image_sort_desc INTEGER DEFAULT 0");
        }
        if (oldVersion < 10) {
            execSafely(database, "alter table image add label TEXT");
        }
        if (oldVersion < 11) {
            execSafely(database, "alter table album add column album_id  INTEGER DEFAULT 0");
            execSafely(database, "alter table album add column bucket_id  INTEGER DEFAULT 0");
            execSafely(database, "alter table album add column create_time  INTEGER DEFAULT 0");
            execSafely(database, "alter table album add column modify_time  INTEGER DEFAULT 0");
            execSafely(database, "alter table album add column group_type  INTEGER DEFAULT 0");
            execSafely(database, "alter table album add column group_parent INTEGER DEFAULT 0");
        }
        if (oldVersion < 12) {
            execSafely(database, "alter table image add column video_start_time  INTEGER DEFAULT 0");
            execSafely(database, "alter table image add column similar_finger  INTEGER DEFAULT 0");
            execSafely(database, "alter table image add column similar_gray_avg  INTEGER DEFAULT 0");
            execSafely(database, "alter table image add column similar_red_avg  INTEGER DEFAULT 0");
            execSafely(database, "alter table image add column similar_green_avg  INTEGER DEFAULT 0");
            execSafely(database, "alter table image add column similar_blue_avg  INTEGER DEFAULT 0");
        }
        if (oldVersion < 14) {
            // Unlike the other steps, this one is not wrapped in execSafely. If any statement
            // throws, the catch drops both tables and recreates an empty image table, so image
            // rows are lost instead of being left half-copied.
            try {
                database.execSQL("ALTER TABLE image RENAME TO image_old");
                createImageTable(database);
                String imageColumnList = imageColumnList();
                database.execSQL("INSERT OR IGNORE INTO image (" + imageColumnList + ") SELECT " + imageColumnList + " FROM image_old");
                database.execSQL("DROP TABLE IF EXISTS image_old");
            } catch (Exception e) {
                database.execSQL("DROP TABLE IF EXISTS image_old");
                database.execSQL("DROP TABLE IF EXISTS image");
                createImageTable(database);
            }
        }
        if (oldVersion < 15) {
            // When the version-14 rebuild ran in this same upgrade, the new table already has
            // video_texture, so this ALTER fails and the error is swallowed.
            execSafely(database, "alter table image add video_texture TEXT ");
        }
    }
}
