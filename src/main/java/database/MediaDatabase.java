/*
 * Reads and writes gallery.db through one GalleryDatabaseHelper. Image reads go through images(),
 * which pairs IMAGE_COLUMNS with readImage by column position; album-table reads go through
 * albums() and readAlbum in the same way. An album list is not read from one table: bucketAlbums
 * groups the visible image rows by bucket_id, and the album table adds settings, covers and the
 * group tree that group_parent forms. getAlbumImages turns any album, built-in album, place or
 * group into the matching image query, recursing through groups. Batch writes run in transactions
 * on the helper's connection, and the single-item methods they call join those transactions.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.prisario.gallery.entity.AddressInfo;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.GroupParent;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.entity.ShareInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.core.DateFormatter;
import app.core.GalleryConstants;
import app.core.StoragePaths;
import app.core.TimeFormatUtil;
import app.filepaths.AlbumUtils;
import util.AppContext;

/**
 * The app's store of media and albums: gallery.db (database/GalleryDatabaseHelper). The image table
 * mirrors the phone's media store (EntityMapper keeps it in step) and adds what the app records per
 * item: favourite time (collect_time), label, address, subtitle. The album table records, per album
 * folder (album_path), its sort settings, pin, cover and the group it belongs to; a row with
 * group_type 1 is a group of albums, whose id is the row id, and group_parent points at the group
 * that holds an album or group. Albums themselves are the folders (bucket_id) of the image rows.
 * A folder hidden by the user has exclude_time set on its image rows.
 *
 * The int "type" arguments are the media filters GalleryConstants.TYPE_ALL / TYPE_PHOTO /
 * TYPE_VIDEO. Built-in albums are told by album_id: 1 camera, 2 favorites, 3 videos, 4 collages,
 * 5 downloads, 6 locations, 7 screenshots, 8 a place (city or country), 14 all photos.
 */
public class MediaDatabase {

    /**
     * Values of album_id for the built-in albums; getAlbumImages and bucketIdsOf switch on them,
     * and 0 is an ordinary folder album.
     */
    private static final int KIND_CAMERA = 1;
    private static final int KIND_FAVORITES = 2;
    private static final int KIND_VIDEOS = 3;
    private static final int KIND_COLLAGES = 4;
    private static final int KIND_DOWNLOADS = 5;
    private static final int KIND_LOCATIONS = 6;
    private static final int KIND_SCREENSHOTS = 7;
    private static final int KIND_PLACE = 8;
    private static final int KIND_ALL_PHOTOS = 14;

    /** Files lying right on the storage root. */
    public static final int DEFAULT_BUCKET_ID = bucketIdOf(Environment.getExternalStorageDirectory().getAbsolutePath());
    /**
     * Computed once, when the class loads, from the folder paths AlbumUtils holds, with the same
     * rule the media store uses, so they can be compared with bucket_id.
     */
    public static final int cameraBucketId = bucketIdOf(AlbumUtils.cameraPath);
    public static final int collagesBucketId = bucketIdOf(AlbumUtils.collagesPath);
    public static final int downloadsBucketId = bucketIdOf(AlbumUtils.downloadsPath);
    public static final int screenshotsBucketId = bucketIdOf(AlbumUtils.screenshotsPath);
    public static final int pictureScreenshotsBucketId = bucketIdOf(AlbumUtils.pictureScreenshotsPath);
    /** The folder of the private store and the one of its files. */
    public static final int privateBucketId = bucketIdOf(StoragePaths.getHideFileDir());
    public static final int privateFolderBucketId = bucketIdOf(StoragePaths.getHideImageFilePath());

    /**
     * readImage reads these columns by position, so any change to the order or the list has to be
     * matched there.
     */
    private static final String IMAGE_COLUMNS = "_id, media_id, _data, _size, _time, last_modify, longitude, latitude,"
            + " address_country, address_admin_area, address_sub_admin_area, address_locality, address_sub_locality,"
            + " address_thoroughfare, address, full_address, media_type, bucket_id, bucket_name, orientation,"
            + " collect_time, exclude_time, delete_time, width, height, duration, video_start_time,"
            + " subtitle_path, subtitle_offset, subtitle_position, label";
    /**
     * readAlbum reads these by position in the same way: index 13 is cover_path, 16 group_type and
     * 17 group_parent.
     */
    private static final String ALBUM_COLUMNS = "_id, album_id, album_path, album_name, bucket_id, sort, image_sort_type,"
            + " image_sort_desc, photo_album_sort, video_album_sort, default_sort, pin_time, type, cover_path,"
            + " create_time, modify_time, group_type, group_parent";
    /**
     * An item is listed only if it is neither deleted nor in a folder the user hid; both columns
     * hold times and 0 means not set.
     */
    private static final String VISIBLE = "delete_time = 0 AND exclude_time = 0";
    /**
     * Newest taken first; _id breaks ties, so the pages of queryImagesLimit and
     * queryImagesFromOffset line up with no item repeated or skipped.
     */
    private static final String ORDER = " ORDER BY _time DESC, _id DESC";

    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile MediaDatabase instance;
    private final GalleryDatabaseHelper helper;

    private MediaDatabase(Context context) {
        // The application context, so the helper does not hold an activity.
        helper = new GalleryDatabaseHelper(context.getApplicationContext());
    }

    public static MediaDatabase getInstance() {
        if (instance == null) {
            synchronized (MediaDatabase.class) {
                if (instance == null) {
                    // Built lazily from AppContext, so the first call needs AppContext to hold a
                    // context.
                    instance = new MediaDatabase(AppContext.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /** A folder's bucket id, as the media store computes it: the lower-cased path's hash. */
    public static int bucketIdOf(String dirPath) {
        if (dirPath == null) return 0;
        // One trailing slash is dropped so "/a/b/" and "/a/b" give the same id; the root "/" keeps
        // its only character. Lower-casing makes "/sdcard/DCIM" and "/sdcard/dcim" share an id.
        String path = dirPath.endsWith("/") && dirPath.length() > 1 ? dirPath.substring(0, dirPath.length() - 1) : dirPath;
        return path.toLowerCase().hashCode();
    }

    private SQLiteDatabase db() {
        // SQLiteOpenHelper keeps the opened connection and hands back the same one, so calls made
        // through db() inside a transaction begun on it join that transaction.
        return helper.getWritableDatabase();
    }

    // ------------------------------------------------------------------------------------------
    // Rows <-> entities

    private static String typeClause(int type) {
        // Any type other than photo or video, TYPE_ALL included, matches both media types 1 and 3.
        if (type == GalleryConstants.TYPE_PHOTO) return "media_type = 1";
        if (type == GalleryConstants.TYPE_VIDEO) return "media_type = 3";
        return "media_type IN (1, 3)";
    }

    private static ImageEntity readImage(Cursor c) {
        ImageEntity e = new ImageEntity();
        e.setId(c.getLong(0));
        e.setMediaId(c.getLong(1));
        e.setPath(c.getString(2));
        e.setSize(c.getLong(3));
        e.setDateTaken(c.getLong(4));
        e.setDateModified(c.getLong(5));
        e.setLongitude(c.getDouble(6));
        e.setLatitude(c.getDouble(7));
        e.setCountryName(c.getString(8));
        e.setAdminArea(c.getString(9));
        e.setSubAdminArea(c.getString(10));
        e.setLocality(c.getString(11));
        e.setSubLocality(c.getString(12));
        e.setThoroughfare(c.getString(13));
        // A place not looked up yet reads as the placeholder that the search keys skip.
        e.setAddress(c.isNull(14) ? "unknow_address" : c.getString(14));
        e.setLocationName(c.getString(15));
        e.setMediaType(c.getInt(16));
        e.setBucketId(c.getInt(17));
        e.setBucketName(c.getString(18));
        e.setOrientation(c.getInt(19));
        e.setCollectTime(c.getLong(20));
        e.setExcludeTime(c.getLong(21));
        e.setDeleteTime(c.getLong(22));
        e.setWidth(c.getInt(23));
        e.setHeight(c.getInt(24));
        e.setDuration(c.getLong(25));
        e.setVideoStartTime(c.getLong(26));
        e.setSubtitlePath(c.getString(27));
        e.setSubtitleOffset(c.getInt(28));
        e.setSubtitleIndex(c.getInt(29));
        // The label column is carried in the entity's note field, and updateLabel writes it back
        // from there.
        e.setNote(c.getString(30));
        return e;
    }

    /** The media columns of an image row (what the media store tells); the app's own columns are left out. */
    static ContentValues mediaValues(ImageEntity e) {
        ContentValues v = new ContentValues();
        v.put("media_id", e.getMediaId());
        v.put("_data", e.getPath());
        v.put("_size", e.getSize());
        // Without a date taken, the sort time falls back to the modification time, so the item
        // still orders among the others.
        v.put("_time", e.getDateTaken() > 0 ? e.getDateTaken() : e.getDateModified());
        v.put("last_modify", e.getDateModified());
        // A media type of 0 is stored as 1 (photo), so the row still matches typeClause.
        v.put("media_type", e.getMediaType() == 0 ? 1 : e.getMediaType());
        v.put("bucket_id", e.getBucketId());
        v.put("bucket_name", e.getBucketName());
        v.put("orientation", e.getOrientation());
        v.put("width", e.getWidth());
        v.put("height", e.getHeight());
        v.put("duration", e.getDuration());
        return v;
    }

    private static ContentValues fullValues(ImageEntity e) {
        // The media columns plus every column the app records itself; used for a new row or a full
        // overwrite.
        ContentValues v = mediaValues(e);
        v.put("longitude", e.getLongitude());
        v.put("latitude", e.getLatitude());
        putAddress(v, e);
        v.put("collect_time", e.getCollectTime());
        v.put("exclude_time", e.getExcludeTime());
        v.put("video_start_time", e.getVideoStartTime());
        v.put("subtitle_path", e.getSubtitlePath());
        v.put("subtitle_offset", e.getSubtitleOffset());
        v.put("subtitle_position", e.getSubtitleIndex());
        v.put("label", e.getNote());
        return v;
    }

    private static void putAddress(ContentValues v, ImageEntity e) {
        v.put("address_country", e.getCountryName());
        v.put("address_admin_area", e.getAdminArea());
        v.put("address_sub_admin_area", e.getSubAdminArea());
        v.put("address_locality", e.getLocality());
        v.put("address_sub_locality", e.getSubLocality());
        v.put("address_thoroughfare", e.getThoroughfare());
        v.put("address", e.getAddress());
        // The looked-up place name is stored in full_address, the column that tells whether an
        // item was located yet.
        v.put("full_address", e.getLocationName());
    }

    private static GroupEntity readAlbum(Cursor c) {
        GroupEntity g = new GroupEntity();
        g.setId(c.getLong(0));
        g.setAlbumId(c.getInt(1));
        g.setAlbumPath(c.getString(2));
        g.setBucketName(c.getString(3));
        g.setBucketId(c.getInt(4));
        g.setSort(c.getInt(5));
        g.setImageSortType(c.getInt(6));
        g.setImageSortDesc(c.getInt(7) != 0);
        g.setPhotoAlbumSort(c.getInt(8));
        g.setVideoAlbumSort(c.getInt(9));
        g.setDefaultSort(c.getInt(10));
        g.setPinTime(c.getLong(11));
        g.setAlbumType(c.getInt(12));
        g.setCoverPath(c.getString(13));
        // The cover path also becomes the display path; a folder album with no stored cover gets
        // its path from the newest item in fillFromBucket.
        g.setPath(c.getString(13));
        g.setCreateTime(c.getLong(14));
        g.setLastModify(c.getLong(15));
        // Only a group row takes its row id as group id; an album row gets 0, which getChildren
        // and the group writes read as the top level.
        g.setGroupId(c.getInt(16) != 0 ? (int) c.getLong(0) : 0);
        g.setParentId(c.getInt(17));
        return g;
    }

    private List<ImageEntity> images(String where, String[] args, String orderAndLimit) {
        List<ImageEntity> list = new ArrayList<>();
        // A null orderAndLimit means the default newest-first order; an empty string means no
        // ORDER BY at all, as allRowsByPath passes.
        try (Cursor c = db().rawQuery("SELECT " + IMAGE_COLUMNS + " FROM image WHERE " + where
                + (orderAndLimit == null ? ORDER : orderAndLimit), args)) {
            while (c.moveToNext()) list.add(readImage(c));
        }
        return list;
    }

    private List<GroupEntity> albums(String where, String[] args) {
        List<GroupEntity> list = new ArrayList<>();
        // A null where reads the whole album table.
        try (Cursor c = db().rawQuery("SELECT " + ALBUM_COLUMNS + " FROM album" + (where == null ? "" : " WHERE " + where), args)) {
            while (c.moveToNext()) list.add(readAlbum(c));
        }
        return list;
    }

    private int count(String where, String[] args) {
        try (Cursor c = db().rawQuery("SELECT COUNT(*) FROM image WHERE " + where, args)) {
            // Gives 0 when the query yields no row.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    private static String[] args(Object... values) {
        String[] a = new String[values.length];
        // Each value goes in as text through String.valueOf, so a null becomes the string "null"
        // and matches nothing.
        for (int i = 0; i < values.length; i++) a[i] = String.valueOf(values[i]);
        return a;
    }

    // ------------------------------------------------------------------------------------------
    // Images

    public int countImages(int type) {
        // Counts only visible items, so hidden folders and deleted items do not add to the total.
        return count(VISIBLE + " AND " + typeClause(type), null);
    }

    public int countImagesWithAddress() {
        // Counts the items that have a looked-up place name; NULL and empty both count as none.
        return count(VISIBLE + " AND full_address IS NOT NULL AND full_address != ''", null);
    }

    public ImageEntity findByPath(String path) {
        if (path == null) return null;
        // An exact, case-sensitive match on the stored path.
        List<ImageEntity> list = images("_data = ?", args(path), " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** All rows, visible or not, keyed by path: what EntityMapper compares the media store with. */
    Map<String, ImageEntity> allRowsByPath() {
        Map<String, ImageEntity> map = new LinkedHashMap<>();
        // Reads every row, hidden and deleted ones too, with no order. Keys are lower-cased to
        // match EntityMapper's keys; two rows whose paths differ only in case leave just the later
        // one in the map.
        for (ImageEntity e : images("1 = 1", null, "")) map.put(e.getPath().toLowerCase(), e);
        return map;
    }

    /** Adds the item, or updates the row of its path, keeping what the app recorded for it. */
    public void insertOrUpdateImage(ImageEntity entity) {
        if (entity == null || entity.getPath() == null) return;
        SQLiteDatabase db = db();
        ContentValues v = mediaValues(entity);
        // The update writes only the media columns, so an existing row keeps its favourite time,
        // label, address and subtitle; only when no row has the path is a full row inserted.
        if (db.update("image", v, "_data = ?", args(entity.getPath())) == 0) {
            v = fullValues(entity);
            long id = db.insert("image", null, v);
            // insert gives -1 on failure, in which case the entity keeps its old id.
            if (id > 0) entity.setId(id);
        }
    }

    /** Writes every column of the item's row (found by id, else by path). */
    public void updateImage(ImageEntity entity) {
        if (entity == null) return;
        // An entity without a row id (0 or less) goes straight to the path lookup; so does an id
        // that matches no row.
        int n = entity.getId() > 0 ? db().update("image", fullValues(entity), "_id = ?", args(entity.getId())) : 0;
        if (n == 0) db().update("image", fullValues(entity), "_data = ?", args(entity.getPath()));
    }

    /** The file moved from oldPath to the item's path: its row follows it. */
    public void updateImageByPath(ImageEntity entity, String oldPath) {
        if (entity == null || oldPath == null) return;
        ContentValues v = mediaValues(entity);
        // exclude_time is added, so an item moved into a hidden folder stays hidden after the
        // move.
        v.put("exclude_time", entity.getExcludeTime());
        if (db().update("image", v, "_data = ?", args(oldPath)) == 0) {
            // No row had the old path, so the new path is written as a new item.
            insertOrUpdateImage(entity);
        }
    }

    public void deleteImage(ImageEntity entity) {
        if (entity == null || entity.getPath() == null) return;
        db().delete("image", "_data = ?", args(entity.getPath()));
    }

    void deleteImagesByPath(List<String> paths) {
        SQLiteDatabase db = db();
        // One transaction for the whole list, so a sync commits all of its deletions together or
        // none of them.
        db.beginTransaction();
        try {
            for (String p : paths) db.delete("image", "_data = ?", args(p));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Media-store rows added or changed, in one transaction. */
    void upsertMediaRows(List<ImageEntity> entities) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (ImageEntity e : entities) {
                ContentValues v = mediaValues(e);
                // Only the media columns are written, so a row that already exists keeps what the
                // app recorded; a new row starts with just the media columns.
                if (db.update("image", v, "_data = ?", args(e.getPath())) == 0) {
                    db.insert("image", null, v);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateImageOrientation(ImageEntity entity, int degrees) {
        ContentValues v = new ContentValues();
        v.put("orientation", degrees);
        // The size is stored along with the new orientation.
        v.put("_size", entity.getSize());
        db().update("image", v, "_data = ?", args(entity.getPath()));
    }

    public int getImageOrientation(String path) {
        if (path == null) return 0;
        // An item without a row reads as 0 degrees.
        try (Cursor c = db().rawQuery("SELECT orientation FROM image WHERE _data = ?", args(path))) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public void updateImageLocation(ImageEntity entity) {
        ContentValues v = new ContentValues();
        v.put("longitude", entity.getLongitude());
        v.put("latitude", entity.getLatitude());
        putAddress(v, entity);
        db().update("image", v, "_data = ?", args(entity.getPath()));
    }

    public void updateImagesLocation(List<ImageEntity> entities) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // updateImageLocation goes through db(), which hands back this same connection, so
            // each update joins the transaction.
            for (ImageEntity e : entities) updateImageLocation(e);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Marks the items as favourites (collect) or not; returns the rows changed. */
    public int updateCollectTime(List<ImageEntity> entities, boolean collect) {
        long now = System.currentTimeMillis();
        int n = 0;
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (ImageEntity e : entities) {
                ContentValues v = new ContentValues();
                // Every item in one call gets the same time; clearing writes 0. The favourites
                // album orders by this time, newest first.
                v.put("collect_time", collect ? now : 0);
                n += db.update("image", v, "_data = ?", args(e.getPath()));
                // The entity is updated even when no row matched its path.
                e.setCollectTime(collect ? now : 0);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return n;
    }

    public int updateLabel(ImageEntity entity, String label) {
        ContentValues v = new ContentValues();
        v.put("label", label);
        int n = db().update("image", v, "_data = ?", args(entity.getPath()));
        // The entity's note changes only when a row was written.
        if (n > 0) entity.setNote(label);
        return n;
    }

    public int updateLabels(List<ImageEntity> entities, String label) {
        int n = 0;
        for (ImageEntity e : entities) n += updateLabel(e, label);
        return n;
    }

    public void updateSubtitle(ImageEntity entity) {
        ContentValues v = new ContentValues();
        v.put("subtitle_path", entity.getSubtitlePath());
        v.put("subtitle_offset", entity.getSubtitleOffset());
        v.put("subtitle_position", entity.getSubtitleIndex());
        db().update("image", v, "_data = ?", args(entity.getPath()));
    }

    /** Paths of the items in an album (lower-cased, for duplicate checks). */
    public Set<String> queryImagePaths(GroupEntity group) {
        Set<String> set = new HashSet<>();
        // The set has no order; lower-casing lets a path match whatever its case.
        for (ImageEntity e : getAlbumImages(group, GalleryConstants.TYPE_ALL)) set.add(e.getPath().toLowerCase());
        return set;
    }

    /** Stored addresses, by image row id. */
    public LongSparseArray<AddressInfo> queryLocationMap() {
        LongSparseArray<AddressInfo> map = new LongSparseArray<>();
        try (Cursor c = db().rawQuery("SELECT _id, address_country, address_admin_area, address_sub_admin_area,"
                + " address_locality, address_sub_locality, address_thoroughfare, address, full_address FROM image"
                + " WHERE full_address IS NOT NULL", null)) {
            while (c.moveToNext()) {
                AddressInfo a = new AddressInfo();
                a.setCountryName(c.getString(1));
                a.setAdminArea(c.getString(2));
                a.setSubAdminArea(c.getString(3));
                a.setLocality(c.getString(4));
                a.setSubLocality(c.getString(5));
                a.setThoroughfare(c.getString(6));
                a.setAddress(c.getString(7));
                a.setLocationName(c.getString(8));
                // Keyed by the image row's _id. Only rows whose full_address is set are read,
                // including ones where it is empty.
                map.put(c.getLong(0), a);
            }
        }
        return map;
    }

    /** Items whose address was not looked up yet, less those known to hold no position (-360). */
    public List<ImageEntity> queryImagesWithoutFullAddress() {
        return images(VISIBLE + " AND latitude != -360 AND full_address IS NULL", null, null);
    }

    public List<ImageEntity> getAllImages() {
        return images(VISIBLE + " AND " + typeClause(GalleryConstants.TYPE_ALL), null, null);
    }

    public List<ImageEntity> queryImagesByType(int type) {
        return images(VISIBLE + " AND " + typeClause(type), null, null);
    }

    /** Photos, newest first. */
    public List<ImageEntity> queryPhotosSorted() {
        return queryImagesByType(GalleryConstants.TYPE_PHOTO);
    }

    /** Photos, newest first, under a header per day. */
    public List queryPhotosWithDateGroups() {
        return groupByDate(queryPhotosSorted());
    }

    /**
     * What a scan goes through: QUERY_RECENT the items of the last GalleryConstants.dayLimit days,
     * the scans (QUERY_SCAN, QUERY_GROUP_SCAN) every photo.
     */
    public List<ImageEntity> queryImages(int queryType) {
        if (queryType == GalleryConstants.QUERY_RECENT) {
            // 24L makes the day-to-millisecond product a long, so a large dayLimit cannot overflow
            // int. With a dayLimit of 30, since is 2,592,000,000 ms before now.
            long since = System.currentTimeMillis() - GalleryConstants.dayLimit * 24L * 3600 * 1000;
            return images(VISIBLE + " AND " + typeClause(GalleryConstants.TYPE_ALL) + " AND _time >= ?", args(since), null);
        }
        // Every other query type lists all visible photos.
        return queryPhotosSorted();
    }

    public List queryImagesWithDateGroups(int queryType) {
        return groupByDate(queryImages(queryType));
    }

    /** The first page (limit items) of a media type, under a header per day. */
    public List queryImagesLimit(int type, int limit) {
        // With a limit of 60 this gives items 1 to 60, already under their day headers; a negative
        // limit becomes 0.
        return groupByDate(images(VISIBLE + " AND " + typeClause(type), null, ORDER + " LIMIT " + Math.max(0, limit)));
    }

    /** The items of a media type after the first page, under a header per day. */
    public List queryImagesFromOffset(int type, int offset) {
        // In SQLite, LIMIT -1 means no limit, so an offset of 60 gives item 61 to the end. A
        // header can repeat the last day of the first page.
        return groupByDate(images(VISIBLE + " AND " + typeClause(type), null, ORDER + " LIMIT -1 OFFSET " + Math.max(0, offset)));
    }

    public List<ImageEntity> queryImagesExcludingBucket(int bucketId, int type) {
        return images(VISIBLE + " AND " + typeClause(type) + " AND bucket_id != ?", args(bucketId), null);
    }

    /** A list with a header (ImageGroupEntity) before the items of each day. */
    public static List groupByDate(List<ImageEntity> images) {
        // A raw list that mixes ImageGroupEntity headers with ImageEntity items, in order.
        List result = new ArrayList();
        ImageGroupEntity group = null;
        String label = null;
        for (ImageEntity e : images) {
            String title = TimeFormatUtil.formatDate(e.getDateTaken());
            // A new header starts whenever the date text differs from the previous item's, so the
            // input must already be in date order; unsorted input can give one day two headers.
            if (group == null || !title.equals(label)) {
                group = new ImageGroupEntity();
                group.setTitle(title);
                result.add(group);
                label = title;
            }
            e.setTitle(title);
            e.setGroup(group);
            // The item's index is its position inside its own day, not in the whole list: the
            // third item of a day gets 2.
            e.setIndexInGroup(group.getImages().size());
            group.getImages().add(e);
            result.add(e);
        }
        return result;
    }

    // ------------------------------------------------------------------------------------------
    // The items of an album

    private String[] bucketIdsOf(GroupEntity g) {
        switch (g.getAlbumId()) {
            case KIND_SCREENSHOTS:
                // The screenshots album covers two folders, so its query matches two bucket ids.
                return args(screenshotsBucketId, pictureScreenshotsBucketId);
            case KIND_CAMERA:
                return args(cameraBucketId);
            case KIND_COLLAGES:
                return args(collagesBucketId);
            case KIND_DOWNLOADS:
                return args(downloadsBucketId);
            default:
                // An ordinary album uses its stored bucket id, or the id computed from its path
                // when that is 0.
                return args(g.getBucketId() != 0 ? g.getBucketId() : bucketIdOf(g.getAlbumPath()));
        }
    }

    /** The items of an album, a built-in album, a place, or (with its albums) a group. */
    public List<ImageEntity> getAlbumImages(GroupEntity group, int type) {
        if (group == null) return new ArrayList<>();
        String base = VISIBLE + " AND " + typeClause(type);
        switch (group.getAlbumId()) {
            case KIND_ALL_PHOTOS:
                return images(base, null, null);
            case KIND_FAVORITES:
                // Favourites are listed by when they were marked, most recent first, not by date
                // taken.
                return images(base + " AND collect_time > 0", null, " ORDER BY collect_time DESC");
            case KIND_VIDEOS:
                // The videos album ignores the type argument and lists only videos.
                return images(VISIBLE + " AND media_type = 3", null, null);
            case KIND_LOCATIONS:
                return images(base + " AND full_address IS NOT NULL AND full_address != ''", null, null);
            case KIND_PLACE:
                // A place whose album path differs from its name is a city in a country, so both
                // have to match; otherwise the name may be a city or a country.
                if (group.getAlbumPath() != null && !group.getAlbumPath().equals(group.getBucketName())) {
                    return images(base + " AND address_country = ? AND address_locality = ?",
                            args(group.getAlbumPath(), group.getBucketName()), null);
                }
                return images(base + " AND (address_locality = ? OR address_country = ?)",
                        args(group.getBucketName(), group.getBucketName()), null);
            default:
                break;
        }
        if (group.isGroup()) {
            List<ImageEntity> all = new ArrayList<>();
            for (GroupEntity child : getChildren(group)) all.addAll(getAlbumImages(child, type));
            // The children's items are merged and sorted by date taken, newest first; an item of
            // two child albums appears twice.
            Collections.sort(all, (a, b) -> Long.compare(b.getDateTaken(), a.getDateTaken()));
            return all;
        }
        String[] ids = bucketIdsOf(group);
        StringBuilder in = new StringBuilder();
        // One placeholder per bucket id: one id gives "?", the two screenshot folders give "?, ?".
        for (int i = 0; i < ids.length; i++) in.append(i == 0 ? "?" : ", ?");
        return images(base + " AND bucket_id IN (" + in + ")", ids, null);
    }

    /** Items of an album; withGroups also takes the albums of a group. */
    public List<ImageEntity> queryAlbumImages(GroupEntity group, int type, boolean withGroups) {
        // Without withGroups, a group gives no items; a plain album is read as usual.
        if (!withGroups && group != null && group.isGroup()) return new ArrayList<>();
        return getAlbumImages(group, type);
    }

    public List queryAlbumImagesGrouped(GroupEntity group, int type) {
        return groupByDate(getAlbumImages(group, type));
    }

    public List<ImageEntity> queryAlbumMedia(GroupEntity group) {
        return getAlbumImages(group, GalleryConstants.TYPE_ALL);
    }

    public List<ImageEntity> queryGroupMediaImages(GroupEntity group) {
        return getAlbumImages(group, GalleryConstants.TYPE_ALL);
    }

    /** The items of an album in the given order (GalleryConstants.sortOrder: 0 newest first). */
    public List<ImageEntity> queryGroup(GroupEntity group, int sortOrder) {
        List<ImageEntity> list = getAlbumImages(group, GalleryConstants.TYPE_ALL);
        // The query gives newest first, so reversing it is the ascending order; any other value
        // keeps newest first.
        if (sortOrder == GalleryConstants.orderAscending) Collections.reverse(list);
        return list;
    }

    public List<ImageEntity> getImagesOfGroups(List<GroupEntity> groups) {
        return queryImagesOfAlbumsByType(groups, GalleryConstants.TYPE_ALL);
    }

    public List<ImageEntity> queryImagesOfAlbumsByType(List<GroupEntity> groups, int type) {
        List<ImageEntity> all = new ArrayList<>();
        // An item that is in more than one of the albums is listed once, by ImageEntity equality,
        // in the order first met.
        Set<ImageEntity> seen = new HashSet<>();
        for (GroupEntity g : groups) {
            for (ImageEntity e : getAlbumImages(g, type)) {
                if (seen.add(e)) all.add(e);
            }
        }
        return all;
    }

    /**
     * The items' files now lie in the album's folder (renamed or moved there): their rows take its
     * bucket and their new paths. Returns the new paths.
     */
    public List<String> moveImages(List<ImageEntity> images, GroupEntity album) {
        List<String> moved = new ArrayList<>();
        for (ImageEntity e : images) {
            // The new path is the album's folder plus the file's own name, so "/a/x.jpg" moved to
            // album "/b" becomes "/b/x.jpg".
            String path = new File(album.getAlbumPath(), new File(e.getPath()).getName()).getPath();
            ContentValues v = new ContentValues();
            v.put("_data", path);
            v.put("bucket_id", album.getBucketId());
            v.put("bucket_name", album.getBucketName());
            // Only rows that were found are changed in the entity and returned, so the list can be
            // shorter than the input.
            if (db().update("image", v, "_data = ?", args(e.getPath())) > 0) {
                e.setPath(path);
                e.setBucketId(album.getBucketId());
                e.setBucketName(album.getBucketName());
                moved.add(path);
            }
        }
        return moved;
    }

    // ------------------------------------------------------------------------------------------
    // Albums: the folders of the items, with what the album table records of them

    private List<GroupEntity> bucketAlbums(int type, boolean includeHidden) {
        Map<Integer, GroupEntity> map = new LinkedHashMap<>();
        // Deleted items are always left out; hidden folders only when includeHidden is false.
        String where = "delete_time = 0 AND " + typeClause(type) + (includeHidden ? "" : " AND exclude_time = 0");
        try (Cursor c = db().rawQuery("SELECT bucket_id, bucket_name, _data, orientation, _time, last_modify,"
                + " exclude_time, media_type, _size FROM image WHERE " + where + ORDER, null)) {
            while (c.moveToNext()) {
                int bucketId = c.getInt(0);
                GroupEntity g = map.get(bucketId);
                // Rows come newest first, so the first row of a bucket gives the album its folder,
                // name, cover and dates.
                if (g == null) {
                    g = new GroupEntity();
                    g.setBucketId(bucketId);
                    String path = c.getString(2);
                    String dir = new File(path).getParent();
                    g.setAlbumPath(dir);
                    String name = c.getString(1);
                    // An empty bucket name falls back to the folder's own name, for example
                    // "Trips" for "/sdcard/Trips".
                    g.setBucketName(TextUtils.isEmpty(name) ? new File(dir == null ? "" : dir).getName() : name);
                    g.setPath(path);
                    g.setOrientation(c.getInt(3));
                    g.setDateTaken(c.getLong(4));
                    g.setLastModify(c.getLong(5));
                    g.setCoverLastModify(c.getLong(5));
                    map.put(bucketId, g);
                }
                g.setCount(g.getCount() + 1);
                g.setSize(g.getSize() + c.getLong(8));
                // Media type 3 counts as a video and any other type as an image.
                if (c.getInt(7) == 3) g.setVideoCount(g.getVideoCount() + 1);
                else g.setImageCount(g.getImageCount() + 1);
                // When includeHidden is true, an album counts as hidden if any of its items has an
                // exclude time.
                if (c.getLong(6) > 0) g.setHide(true);
            }
        }
        return new ArrayList<>(map.values());
    }

    /**
     * The album folders holding items of the type (hidden folders left out). The folders that a
     * built-in album stands for (camera, screenshots, downloads, collages) are left out too: the
     * callers list them through AlbumUtils.createDefaultAlbums.
     */
    public List<GroupEntity> getBucketAlbums(int type) {
        List<GroupEntity> list = bucketAlbums(type, false);
        list.removeIf(AlbumUtils::isSystemBucket);
        return list;
    }

    /** Every album folder; includeHidden also gives the hidden ones (marked with isHide). */
    public List<GroupEntity> getAllAlbums(boolean includeHidden) {
        List<GroupEntity> list = bucketAlbums(GalleryConstants.TYPE_ALL, includeHidden);
        // Albums made by the user that hold nothing yet (album table rows without items).
        Set<String> paths = new HashSet<>();
        // Null paths become "" and the rest are lower-cased, so the check below matches whatever
        // the case.
        for (GroupEntity g : list) paths.add(g.getAlbumPath() == null ? "" : g.getAlbumPath().toLowerCase());
        for (GroupEntity g : albums("group_type = 0 AND album_id = 0", null)) {
            // Only plain folder albums (neither groups nor built-in) are added, and only when no
            // listed album has the path and the folder still exists.
            if (g.getAlbumPath() != null && !paths.contains(g.getAlbumPath().toLowerCase()) && new File(g.getAlbumPath()).isDirectory()) {
                list.add(g);
            }
        }
        return list;
    }

    /** Count, size and cover of a built-in album. */
    public void fillAlbumCount(GroupEntity album, int type) {
        // The videos album is always counted over videos only, whatever type is asked for.
        List<ImageEntity> list = getAlbumImages(album, album.getAlbumId() == KIND_VIDEOS ? GalleryConstants.TYPE_VIDEO : type);
        album.setCount(list.size());
        long size = 0;
        for (ImageEntity e : list) size += e.getSize();
        album.setSize(size);
        if (!list.isEmpty()) {
            // The first item is the newest one (for favourites, the last one marked) and becomes
            // the cover.
            ImageEntity cover = list.get(0);
            album.setPath(cover.getPath());
            album.setOrientation(cover.getOrientation());
            album.setDateTaken(cover.getDateTaken());
            album.setLastModify(cover.getDateModified());
            album.setCoverLastModify(cover.getDateModified());
            // A built-in album with no bucket id takes its cover item's bucket.
            if (album.getBucketId() == 0) album.setBucketId(cover.getBucketId());
        }
    }

    /** Of the given albums and groups, those that hold items of the type. */
    public List<GroupEntity> filterAlbums(List<GroupEntity> albums, int type) {
        List<GroupEntity> result = new ArrayList<>();
        for (GroupEntity g : albums) {
            // A group is kept when anything inside it, at any depth, holds items of the type; an
            // album must hold at least one itself.
            if (g.isGroup() ? !filterAlbums(getChildren(g), type).isEmpty() : !getAlbumImages(g, type).isEmpty()) {
                result.add(g);
            }
        }
        return result;
    }

    /** The stored rows of the album table (settings, covers, groups). */
    public List<GroupEntity> getAlbumInfoList() {
        return albums(null, null);
    }

    /** All groups of albums. */
    public List<GroupEntity> getAllGroups() {
        // Group rows only; the rows of plain albums are left out.
        return albums("group_type != 0", null);
    }

    /** The albums and groups directly in a group (a GroupEntity with group id 0 is the top level). */
    public List<GroupEntity> getChildren(GroupEntity parent) {
        // Rows whose group_parent is the parent's group id; an album entity has group id 0, so
        // passing one lists the top level.
        List<GroupEntity> children = albums("group_parent = ?", args(parent.getGroupId()));
        for (GroupEntity g : children) {
            // Child albums get their count and cover from their items; child groups are returned
            // as stored.
            if (!g.isGroup()) fillFromBucket(g);
        }
        return children;
    }

    public List<GroupEntity> getSubGroups(GroupEntity parent) {
        // Only the groups directly under the parent, without counts.
        return albums("group_parent = ? AND group_type != 0", args(parent.getGroupId()));
    }

    public List<GroupEntity> getSubAlbums(GroupEntity parent) {
        // Only the albums directly under the parent, each with its count and cover filled in.
        List<GroupEntity> list = albums("group_parent = ? AND group_type = 0", args(parent.getGroupId()));
        for (GroupEntity g : list) fillFromBucket(g);
        return list;
    }

    private void fillFromBucket(GroupEntity g) {
        // An album row saved without a bucket id gets one computed from its folder path.
        if (g.getBucketId() == 0 && g.getAlbumPath() != null) g.setBucketId(bucketIdOf(g.getAlbumPath()));
        if (g.getAlbumId() != 0) {
            fillAlbumCount(g, GalleryConstants.TYPE_ALL);
            return;
        }
        List<ImageEntity> list = getAlbumImages(g, GalleryConstants.TYPE_ALL);
        g.setCount(list.size());
        // A cover the user picked is kept; otherwise the newest item becomes the display path.
        if (!list.isEmpty() && TextUtils.isEmpty(g.getCoverPath())) {
            g.setPath(list.get(0).getPath());
            g.setOrientation(list.get(0).getOrientation());
            g.setLastModify(list.get(0).getDateModified());
        }
    }

    private ContentValues albumValues(GroupEntity g) {
        ContentValues v = new ContentValues();
        v.put("album_id", g.getAlbumId());
        v.put("album_path", g.getAlbumPath());
        // A null name is stored as "".
        v.put("album_name", g.getBucketName() == null ? "" : g.getBucketName());
        v.put("bucket_id", g.getBucketId());
        v.put("sort", g.getSort());
        v.put("image_sort_type", g.getImageSortType());
        v.put("image_sort_desc", g.isImageSortDesc() ? 1 : 0);
        v.put("photo_album_sort", g.getPhotoAlbumSort());
        v.put("video_album_sort", g.getVideoAlbumSort());
        v.put("default_sort", g.getDefaultSort());
        v.put("pin_time", g.getPinTime());
        v.put("type", g.getAlbumType());
        // group_type is 1 for a group and 0 for an album.
        v.put("group_type", g.isGroup() ? 1 : 0);
        v.put("group_parent", g.getParentId());
        return v;
    }

    private boolean albumExists(String albumPath) {
        // An exact, case-sensitive match on the stored path.
        try (Cursor c = db().rawQuery("SELECT 1 FROM album WHERE album_path = ?", args(albumPath))) {
            return c.moveToFirst();
        }
    }

    /** Adds a row for each album that has none yet; stored settings are kept. */
    public void saveAlbums(List<GroupEntity> albums) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (GroupEntity g : albums) saveAlbum(g);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void saveAlbum(GroupEntity g) {
        // Skips a null entity, an empty path, a group, or a path that already has a row, so saving
        // twice never adds a second row or changes stored settings.
        if (g == null || TextUtils.isEmpty(g.getAlbumPath()) || g.isGroup() || albumExists(g.getAlbumPath())) return;
        ContentValues v = albumValues(g);
        // A new row gets the same creation and modification time.
        v.put("create_time", System.currentTimeMillis());
        v.put("modify_time", System.currentTimeMillis());
        db().insert("album", null, v);
    }

    /** Writes an album's or group's settings (sort, order, pin, parent). */
    public void updateGroup(GroupEntity g) {
        if (g.isGroup()) {
            ContentValues v = albumValues(g);
            // The group's path stays as insertAlbum made it; a group's settings are found by its
            // row id.
            v.remove("album_path");
            db().update("album", v, "_id = ?", args(g.getGroupId()));
            return;
        }
        // An album with no row yet gets one first, so the update below always has a row to write
        // to.
        saveAlbum(g);
        ContentValues v = albumValues(g);
        v.remove("album_path");
        v.put("modify_time", System.currentTimeMillis());
        db().update("album", v, "album_path = ?", args(g.getAlbumPath()));
    }

    /** The groups (by group id) were changed: their modify time is brought up to date. */
    public void updateGroups(List<? extends GroupParent> groups) {
        for (GroupParent g : groups) {
            ContentValues v = new ContentValues();
            v.put("modify_time", System.currentTimeMillis());
            // The group_type guard makes an id that belongs to a plain album change nothing.
            db().update("album", v, "_id = ? AND group_type != 0", args(g.getGroupId()));
        }
    }

    /** The album's folder was renamed or moved to the new album's folder. */
    public void updateAlbum(GroupEntity old, GroupEntity album) {
        ContentValues v = new ContentValues();
        v.put("album_path", album.getAlbumPath());
        v.put("album_name", album.getBucketName());
        v.put("bucket_id", album.getBucketId());
        v.put("modify_time", System.currentTimeMillis());
        // The row is found by the old folder path; the new path, name and bucket id replace it.
        db().update("album", v, "album_path = ?", args(old.getAlbumPath()));
    }

    /** A new group (a GroupEntity with a name) under parent; returns its id, or -1. */
    public long insertAlbum(GroupEntity group, GroupEntity parent) {
        long now = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        v.put("album_id", 0);
        // Groups have no folder; their album_path only has to be unique.
        v.put("album_path", "group://" + now + "/" + group.getBucketName());
        v.put("album_name", group.getBucketName());
        v.put("type", 1);
        v.put("group_type", 1);
        v.put("group_parent", parent == null ? 0 : parent.getGroupId());
        v.put("create_time", now);
        v.put("modify_time", now);
        long id = db().insert("album", null, v);
        // insert gives -1 on failure; the entity changes only when the row was added.
        if (id != -1) {
            group.setId(id);
            // A null parent places the group at the top level, group id 0.
            group.setParentId(parent == null ? 0 : parent.getGroupId());
        }
        return id;
    }

    /** Puts albums and groups into a group; returns how many moved. */
    public int addAlbumsToGroup(List<GroupEntity> albums, GroupEntity group) {
        int n = 0;
        for (GroupEntity g : albums) {
            // A group is never put inside itself.
            if (g.isGroup() && g.getGroupId() == group.getGroupId()) continue;
            g.setParentId(group.getGroupId());
            if (g.isGroup()) {
                ContentValues v = new ContentValues();
                v.put("group_parent", group.getGroupId());
                n += db().update("album", v, "_id = ?", args(g.getGroupId()));
            } else {
                // An album without a row gets one first, or the update below would find nothing to
                // change.
                saveAlbum(g);
                ContentValues v = new ContentValues();
                v.put("group_parent", group.getGroupId());
                n += db().update("album", v, "album_path = ?", args(g.getAlbumPath()));
            }
        }
        // Counts the rows updated, so albums and groups that were already in the group count as
        // well.
        return n;
    }

    /** Takes albums and groups out of a group, up to the group's parent. */
    public boolean removeFromGroup(GroupEntity group, List<GroupEntity> albums) {
        int n = 0;
        for (GroupEntity g : albums) {
            ContentValues v = new ContentValues();
            // The items go up one level, to the group's own parent; the entities change even when
            // no row matched.
            v.put("group_parent", group.getParentId());
            g.setParentId(group.getParentId());
            n += g.isGroup() ? db().update("album", v, "_id = ?", args(g.getGroupId()))
                    : db().update("album", v, "album_path = ?", args(g.getAlbumPath()));
        }
        return n > 0;
    }

    /** Deletes groups; what they held (children) goes up to their parent. */
    public boolean deleteGroups(List<GroupEntity> groups, List<GroupEntity> children) {
        SQLiteDatabase db = db();
        int n = 0;
        db.beginTransaction();
        try {
            for (GroupEntity g : groups) {
                ContentValues v = new ContentValues();
                v.put("group_parent", g.getParentId());
                // Everything in the group moves up to the group's parent before the group row
                // goes, so nothing is left pointing at a removed group.
                db.update("album", v, "group_parent = ?", args(g.getGroupId()));
                // The group_type guard keeps an album row from ever being deleted here.
                n += db.delete("album", "_id = ? AND group_type != 0", args(g.getGroupId()));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return n > 0;
    }

    public int renameGroup(GroupEntity group, String name) {
        ContentValues v = new ContentValues();
        v.put("album_name", name);
        v.put("modify_time", System.currentTimeMillis());
        // A group is found by row id, an album by its folder path; the entity takes the name only
        // when a row changed.
        int n = group.isGroup() ? db().update("album", v, "_id = ?", args(group.getGroupId()))
                : db().update("album", v, "album_path = ?", args(group.getAlbumPath()));
        if (n > 0) group.setBucketName(name);
        return n;
    }

    /**
     * Hides the albums' folders from the lists (or shows them again), as the hidden-albums screen
     * does (updateBucketHidden). Groups have no folder of their own and are left as they are.
     */
    public void pinAlbums(List<GroupEntity> albums, boolean hidden) {
        for (GroupEntity g : albums) {
            if (!g.isGroup()) {
                // The flag goes on the entity first, since updateBucketHidden reads it.
                g.setHide(hidden);
                updateBucketHidden(g);
            }
        }
    }

    /** Sets (or with "" clears) the cover of an album or group. */
    public void insertAlbumWithCover(GroupEntity group, String coverPath) {
        if (!group.isGroup()) saveAlbum(group);
        ContentValues v = new ContentValues();
        // An empty cover is stored as NULL, which fillFromBucket treats as no cover; the entity
        // keeps the string it was given.
        v.put("cover_path", TextUtils.isEmpty(coverPath) ? null : coverPath);
        if (group.isGroup()) db().update("album", v, "_id = ?", args(group.getGroupId()));
        else db().update("album", v, "album_path = ?", args(group.getAlbumPath()));
        group.setCoverPath(coverPath);
    }

    /** Stores the order in which the albums are listed, for the media type shown. */
    public void setAlbumSortOrder(List<GroupEntity> albums, int type) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (int i = 0; i < albums.size(); i++) {
                GroupEntity g = albums.get(i);
                // Each album's list position becomes its sort value for the shown type: photo
                // order, video order, or the general order for any other type.
                if (type == GalleryConstants.TYPE_PHOTO) g.setPhotoAlbumSort(i);
                else if (type == GalleryConstants.TYPE_VIDEO) g.setVideoAlbumSort(i);
                else g.setSort(i);
                // updateGroup also goes through db(), so every album's write joins this one
                // transaction.
                updateGroup(g);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Hides or shows the album's folder (GroupEntity.isHide) in the lists. */
    public void updateBucketHidden(GroupEntity group) {
        ContentValues v = new ContentValues();
        // Hiding stores the current time on every item in the folder, and showing stores 0;
        // getBucketHiddenFlag reads it back.
        v.put("exclude_time", group.isHide() ? System.currentTimeMillis() : 0);
        db().update("image", v, "bucket_id = ?", args(group.getBucketId()));
    }

    /** When the album's folder was hidden (0: shown); items copied into it take the same. */
    public long getBucketHiddenFlag(GroupEntity group) {
        // The latest exclude time of any item in the folder; 0 when none of them is hidden.
        try (Cursor c = db().rawQuery("SELECT MAX(exclude_time) FROM image WHERE bucket_id = ?", args(group.getBucketId()))) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Places

    private List<GroupEntity> placeGroups(String column, String parentColumn, int type) {
        Map<String, GroupEntity> map = new LinkedHashMap<>();
        // Without a parent column the query selects NULL there, so each place is keyed by its name
        // alone.
        String sql = "SELECT " + column + ", " + (parentColumn == null ? "NULL" : parentColumn)
                + ", _data, orientation, last_modify FROM image WHERE " + VISIBLE + " AND " + typeClause(type)
                + " AND " + column + " IS NOT NULL AND " + column + " != ''" + ORDER;
        try (Cursor c = db().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                String name = c.getString(0);
                String parent = c.getString(1);
                // The parent is part of the key, so a city name shared by two countries gives two
                // groups.
                String key = (parent == null ? "" : parent) + "\n" + name;
                GroupEntity g = map.get(key);
                if (g == null) {
                    // The third argument is the parent, or the name itself when there is none;
                    // getAlbumImages uses that to tell a city in a country from a lone place.
                    g = new GroupEntity(KIND_PLACE, name, parent == null ? name : parent);
                    // Rows come newest first, so the first row of a place gives its cover.
                    g.setPath(c.getString(2));
                    g.setOrientation(c.getInt(3));
                    g.setLastModify(c.getLong(4));
                    map.put(key, g);
                }
                g.setCount(g.getCount() + 1);
            }
        }
        return new ArrayList<>(map.values());
    }

    public List<GroupEntity> getCountryGroups(int type) {
        return placeGroups("address_country", null, type);
    }

    /** Cities, each with its country as album path. */
    public List<GroupEntity> getCityGroups(int type) {
        return placeGroups("address_locality", "address_country", type);
    }

    /** Cities, each on its own. */
    public List<GroupEntity> getLocationGroups(int type) {
        return placeGroups("address_locality", null, type);
    }

    // ------------------------------------------------------------------------------------------
    // Search

    private static String likeArg(String text) {
        // Backslash, % and _ are escaped so they match themselves under ESCAPE '\', and the text
        // is wrapped for a match anywhere: "50%_off" becomes "%50\%\_off%".
        return "%" + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
    }

    /** The items that match every key. */
    public List<ImageEntity> searchImages(List<SearchKeyEntity> keys) {
        if (keys == null || keys.isEmpty()) return new ArrayList<>();
        StringBuilder where = new StringBuilder(VISIBLE + " AND " + typeClause(GalleryConstants.TYPE_ALL));
        List<String> a = new ArrayList<>();
        List<String> months = new ArrayList<>();
        // Every key adds its own AND clause, so an item has to match all of the keys.
        for (SearchKeyEntity k : keys) {
            String value = k.getValue() == null ? "" : k.getValue();
            switch (k.getType()) {
                case SearchKeyEntity.TYPE_MONTH:
                    months.add(value);
                    break;
                case SearchKeyEntity.TYPE_ADDRESS:
                    where.append(" AND (address_locality = ? OR address_country = ? OR address = ? OR full_address = ?)");
                    a.add(value);
                    a.add(value);
                    a.add(value);
                    a.add(value);
                    break;
                case SearchKeyEntity.TYPE_VIDEO:
                    where.append(" AND media_type = 3");
                    break;
                case SearchKeyEntity.TYPE_PHOTO:
                    where.append(" AND media_type = 1");
                    break;
                case SearchKeyEntity.TYPE_GIF:
                    where.append(" AND _data LIKE '%.gif'");
                    break;
                default:
                    // The file's name: the path less what is left when its trailing non-slash characters are trimmed.
                    where.append(" AND (replace(_data, rtrim(_data, replace(_data, '/', '')), '') LIKE ? ESCAPE '\\' OR bucket_name LIKE ? ESCAPE '\\' OR label LIKE ? ESCAPE '\\'"
                            + " OR full_address LIKE ? ESCAPE '\\')");
                    // A text key is bound four times, once for each LIKE.
                    for (int i = 0; i < 4; i++) a.add(likeArg(value));
                    break;
            }
        }
        // Month keys are not part of the SQL; they filter the rows it returns.
        List<ImageEntity> found = images(where.toString(), a.toArray(new String[0]), null);
        if (!months.isEmpty()) {
            // A month key holds the label that AlbumUtils.buildSearchKeys gave the items' date taken.
            DateFormatter formatter = new DateFormatter(AppContext.getInstance().getContext());
            List<ImageEntity> inMonths = new ArrayList<>();
            for (ImageEntity e : found) {
                String label = formatter.formatYearMonth(e.getDateTaken());
                if (months.stream().allMatch(label::equals)) inMonths.add(e);
            }
            found = inMonths;
        }
        return found;
    }

    private static boolean matchesText(String name, List<SearchKeyEntity> keys) {
        // Only text keys count; the name has to hold every one, case-insensitively in the default
        // locale.
        boolean any = false;
        for (SearchKeyEntity k : keys) {
            if (k.getType() != SearchKeyEntity.TYPE_TEXT) continue;
            any = true;
            if (name == null || !name.toLowerCase(Locale.getDefault()).contains(String.valueOf(k.getValue()).toLowerCase(Locale.getDefault()))) {
                return false;
            }
        }
        // With no text key the result is false, so these searches find nothing from month or type
        // keys alone.
        return any;
    }

    /** Album folders whose name holds the typed text. */
    public List<GroupEntity> searchAlbums(List<SearchKeyEntity> keys) {
        List<GroupEntity> result = new ArrayList<>();
        if (keys == null) return result;
        // Only visible folders are searched; built-in albums and groups are not.
        for (GroupEntity g : bucketAlbums(GalleryConstants.TYPE_ALL, false)) {
            if (matchesText(g.getBucketName(), keys)) result.add(g);
        }
        return result;
    }

    /** Places whose name holds the typed text. */
    public List<GroupEntity> searchTags(List<SearchKeyEntity> keys) {
        List<GroupEntity> result = new ArrayList<>();
        if (keys == null) return result;
        // Only cities are searched; countries are not.
        for (GroupEntity g : getLocationGroups(GalleryConstants.TYPE_ALL)) {
            if (matchesText(g.getBucketName(), keys)) result.add(g);
        }
        return result;
    }

    /** The built-in albums that hold items, offered before anything is typed. */
    public List<GroupEntity> getSuggestionGroups(Context context) {
        return AlbumUtils.createDefaultAlbums(context, GalleryConstants.TYPE_ALL);
    }

    /** Album folders offered before anything is typed. */
    public List<GroupEntity> getAlbumGroups() {
        List<GroupEntity> list = bucketAlbums(GalleryConstants.TYPE_ALL, false);
        // The folders holding the most items come first.
        Collections.sort(list, (a, b) -> b.getCount() - a.getCount());
        return list;
    }

    /** Places offered before anything is typed. */
    public List<GroupEntity> getTagGroups() {
        List<GroupEntity> list = getLocationGroups(GalleryConstants.TYPE_ALL);
        // The places holding the most items come first.
        Collections.sort(list, (a, b) -> b.getCount() - a.getCount());
        return list;
    }

    // ------------------------------------------------------------------------------------------
    // Share targets (app table)

    public List<ShareInfo> queryAppUsages() {
        List<ShareInfo> list = new ArrayList<>();
        // Every stored package, each with how often and when it was last chosen.
        try (Cursor c = db().rawQuery("SELECT package_name, usage_count, last_time FROM app", null)) {
            while (c.moveToNext()) {
                ShareInfo s = new ShareInfo();
                s.setPackageName(c.getString(0));
                s.setCount(c.getInt(1));
                s.setTime(c.getLong(2));
                list.add(s);
            }
        }
        return list;
    }

    public void recordAppUsage(ShareInfo info) {
        if (info == null || info.getPackageName() == null) return;
        long now = System.currentTimeMillis();
        SQLiteDatabase db = db();
        // INSERT OR IGNORE skips the row when it breaks a constraint of the app table, so a
        // package already recorded keeps its count; the UPDATE then counts this use.
        db.execSQL("INSERT OR IGNORE INTO app (package_name, usage_count, last_time) VALUES (?, 0, ?)",
                new Object[]{info.getPackageName(), now});
        db.execSQL("UPDATE app SET usage_count = usage_count + 1, last_time = ? WHERE package_name = ?",
                new Object[]{now, info.getPackageName()});
        // The entity's count rises by one from its own value, not from the stored one.
        info.setCount(info.getCount() + 1);
        info.setTime(now);
    }
}
