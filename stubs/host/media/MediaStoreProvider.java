/*
 * Stand-in for the phone's media store (the system MediaProvider behind the "media" authority)
 * for runs under Robolectric, where no such provider exists. It answers the queries, inserts,
 * updates and deletes that the app makes on MediaStore.Files / Images.Media / Video.Media
 * external content URIs, with rows worked out from the real files found under the emulated
 * external storage (Environment.getExternalStorageDirectory(), and the public folders'
 * parent where the host keeps them apart): id, _data, _display_name, title,
 * relative_path, bucket_id / bucket_display_name (the folder), date_added / date_modified (s),
 * datetaken (EXIF date, else the file time, ms), mime_type, _size, width / height (BitmapFactory
 * bounds), orientation (EXIF), duration (MediaMetadataRetriever) and media_type. Like the real
 * store it skips hidden folders and folders holding a .nomedia file, keeps an item's id while
 * its file stays, and deleting a row deletes its file. The files are read again on each query
 * (not on updates or deletes, so a row can be updated to a file's new path after a move). No rows
 * are made up.
 *
 * It is not in the manifest: a test or the start runner registers it, e.g.
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Keeps an in-memory SQLite table standing in for the store. query and insert first call rescan,
 * which walks the scanned folders and uses describe to add a row for each new media file, re-read
 * a file whose millisecond file_time differs from its lastModified, and drop rows whose files are
 * gone. where turns the URI's media type and id, plus the caller's selection, into one SQL filter
 * shared by query, update and delete. keepKnownColumns cuts incoming values down to the table's
 * columns, as strings. rescan, insert, update and delete lock the instance while they change rows.
 */
public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final int MEDIA_TYPE_NONE = 0;
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 3;

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("heic", "image/heic");
        MIME_TYPES.put("heif", "image/heif");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("avi", "video/avi");
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The table lives only in memory, so its rows and ids are lost with each provider
        // instance, unlike the system store, which keeps its database on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE NOT NULL,"
                + " _display_name TEXT, title TEXT, relative_path TEXT, bucket_id INTEGER, bucket_display_name TEXT,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, mime_type TEXT, _size INTEGER,"
                + " width INTEGER, height INTEGER, orientation INTEGER DEFAULT 0, duration INTEGER DEFAULT 0,"
                + " media_type INTEGER, is_pending INTEGER DEFAULT 0, file_time INTEGER)");
        return true;
    }

    // ------------------------------------------------------------------------------------------
    // URIs: content://media/<volume>/file[/id], .../images/media[/id], .../video/media[/id]

    private static int mediaTypeOf(Uri uri) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() >= 2 && "images".equals(seg.get(1))) return MEDIA_TYPE_IMAGE;
        if (seg.size() >= 2 && "video".equals(seg.get(1))) return MEDIA_TYPE_VIDEO;
        return -1;
    }

    private static long idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        if (last != null && TextUtils.isDigitsOnly(last)) return Long.parseLong(last);
        return -1;
    }

    private static String where(Uri uri, String selection) {
        StringBuilder w = new StringBuilder();
        int type = mediaTypeOf(uri);
        if (type != -1) w.append("media_type = ").append(type);
        long id = idOf(uri);
        if (id != -1) w.append(w.length() > 0 ? " AND " : "").append("_id = ").append(id);
        if (!TextUtils.isEmpty(selection)) w.append(w.length() > 0 ? " AND (" : "(").append(selection).append(")");
        return w.length() == 0 ? null : w.toString();
    }

    private static Uri itemUri(String volume, int mediaType, long id) {
        String path = mediaType == MEDIA_TYPE_IMAGE ? "images/media" : mediaType == MEDIA_TYPE_VIDEO ? "video/media" : "file";
        return ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + volume + "/" + path), id);
    }

    private static String volumeOf(Uri uri) {
        List<String> seg = uri.getPathSegments();
        return seg.isEmpty() ? "external" : seg.get(0);
    }

    // ------------------------------------------------------------------------------------------
    // The files on the emulated storage

    private static File root() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * The folders scanned: the storage root and, where the host keeps the public folders
     * (Download, DCIM, ...) elsewhere, as Robolectric does, their parent too.
     */
    private static List<File> roots() {
        List<File> roots = new ArrayList<>();
        roots.add(root());
        File publicParent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile();
        if (publicParent != null && !publicParent.getAbsolutePath().startsWith(root().getAbsolutePath())) {
            roots.add(publicParent);
        }
        return roots;
    }

    private static File rootOf(File file) {
        for (File r : roots()) {
            if (file.getAbsolutePath().startsWith(r.getAbsolutePath() + File.separator)) return r;
        }
        return root();
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static int mediaTypeOfMime(String mime) {
        if (mime == null) return MEDIA_TYPE_NONE;
        if (mime.startsWith("image/")) return MEDIA_TYPE_IMAGE;
        if (mime.startsWith("video/")) return MEDIA_TYPE_VIDEO;
        return MEDIA_TYPE_NONE;
    }

    /** Brings the table in line with the files: new files added, changed ones re-read, gone ones dropped. */
    private synchronized void rescan() {
        Map<String, Long> known = new HashMap<>();
        try (Cursor c = db.rawQuery("SELECT _data, file_time FROM files WHERE is_pending = 0", null)) {
            while (c.moveToNext()) known.put(c.getString(0), c.getLong(1));
        }
        Set<String> present = new HashSet<>();
        for (File root : roots()) {
            if (root.isDirectory()) walk(root, known, present);
        }
        for (String path : known.keySet()) {
            if (!present.contains(path)) db.delete("files", "_data = ?", new String[]{path});
        }
    }

    private void walk(File dir, Map<String, Long> known, Set<String> present) {
        if (new File(dir, ".nomedia").exists()) return;
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) {
                if ("Android".equals(f.getName()) && f.getParentFile() != null && roots().contains(f.getParentFile())) continue;
                walk(f, known, present);
                continue;
            }
            String mime = MIME_TYPES.get(extension(f.getName()));
            if (mime == null) continue;
            String path = f.getAbsolutePath();
            present.add(path);
            Long time = known.get(path);
            if (time == null || time != f.lastModified()) {
                ContentValues v = describe(f, mime);
                if (time == null) db.insert("files", null, v);
                else db.update("files", v, "_data = ?", new String[]{path});
            }
        }
    }

    private static ContentValues describe(File f, String mime) {
        ContentValues v = new ContentValues();
        String path = f.getAbsolutePath();
        File parent = f.getParentFile();
        String name = f.getName();
        int mediaType = mediaTypeOfMime(mime);
        v.put("_data", path);
        v.put("_display_name", name);
        v.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        String rootPath = rootOf(f).getAbsolutePath();
        String parentPath = parent == null ? "" : parent.getAbsolutePath();
        v.put("relative_path", parentPath.startsWith(rootPath) ? parentPath.substring(Math.min(parentPath.length(), rootPath.length() + 1)) + "/" : "");
        v.put("bucket_id", parentPath.toLowerCase().hashCode());
        v.put("bucket_display_name", parent == null ? "" : parent.getName());
        long modified = f.lastModified();
        // date_added is taken from the file's modification time here, the same as date_modified,
        // whereas the system store sets date_added to the time the item entered the store.
        v.put("date_added", modified / 1000);
        v.put("date_modified", modified / 1000);
        v.put("file_time", modified);
        v.put("mime_type", mime);
        v.put("_size", f.length());
        v.put("media_type", mediaType);
        long taken = modified;
        if (mediaType == MEDIA_TYPE_IMAGE) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null, o);
            } catch (Exception | Error ignored) {
                // Not decodable: no size.
            }
            v.put("width", Math.max(o.outWidth, 0));
            v.put("height", Math.max(o.outHeight, 0));
            try {
                ExifInterface exif = new ExifInterface(path);
                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        v.put("orientation", 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        v.put("orientation", 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        v.put("orientation", 270);
                        break;
                    default:
                        v.put("orientation", 0);
                }
                String date = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                if (date == null) date = exif.getAttribute(ExifInterface.TAG_DATETIME);
                if (date != null) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                    format.setTimeZone(TimeZone.getDefault());
                    taken = format.parse(date).getTime();
                }
            } catch (Exception | Error ignored) {
                // Not a JPEG with EXIF data: no orientation, the file time is the date taken.
            }
        } else if (mediaType == MEDIA_TYPE_VIDEO) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                v.put("duration", parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                v.put("width", parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                v.put("height", parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
                v.put("orientation", parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
            } catch (Exception | Error ignored) {
                // A file the retriever cannot read: no duration or size.
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        v.put("datetaken", taken);
        return v;
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------------------------------
    // ContentProvider

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No caller permission or scoped-storage check is made in any method here, unlike the
        // system MediaProvider, which limits what each app may read and write.
        rescan();
        String w = where(uri, selection);
        w = w == null ? "is_pending = 0" : "is_pending = 0 AND " + w;
        if (projection != null) {
            // "count(*)" and plain column names are passed on as they are.
            projection = projection.clone();
        }
        Cursor c = db.query("files", projection == null ? ALL_COLUMNS : projection, w, selectionArgs, null, null, sortOrder);
        if (getContext() != null) c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    private static final String[] ALL_COLUMNS = {"_id", "_data", "_display_name", "title", "relative_path", "bucket_id",
            "bucket_display_name", "date_added", "date_modified", "datetaken", "mime_type", "_size", "width", "height",
            "orientation", "duration", "media_type", "is_pending"};

    @Override
    public String getType(Uri uri) {
        long id = idOf(uri);
        if (id == -1) return null;
        try (Cursor c = db.rawQuery("SELECT mime_type FROM files WHERE _id = ?", new String[]{String.valueOf(id)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rescan();
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        String path = v.getAsString("_data");
        String name = v.getAsString("_display_name");
        if (path == null && name != null) {
            String relative = v.getAsString("relative_path");
            if (relative == null) {
                int type = mediaTypeOf(uri);
                relative = type == MEDIA_TYPE_VIDEO ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
            }
            File dir = new File(root(), relative);
            dir.mkdirs();
            path = new File(dir, name).getAbsolutePath();
        }
        if (path == null) return null;
        File file = new File(path);
        String mime = v.getAsString("mime_type");
        if (mime == null) mime = MIME_TYPES.get(extension(file.getName()));
        ContentValues row = file.exists() && mime != null ? describe(file, mime) : new ContentValues();
        row.putAll(v);
        row.put("_data", file.getAbsolutePath());
        if (!row.containsKey("media_type")) row.put("media_type", mediaTypeOfMime(mime));
        if (!row.containsKey("mime_type") && mime != null) row.put("mime_type", mime);
        if (!row.containsKey("_display_name")) row.put("_display_name", file.getName());
        File parent = file.getParentFile();
        if (!row.containsKey("bucket_id") && parent != null) row.put("bucket_id", parent.getAbsolutePath().toLowerCase().hashCode());
        if (!row.containsKey("bucket_display_name") && parent != null) row.put("bucket_display_name", parent.getName());
        if (!row.containsKey("file_time")) row.put("file_time", file.exists() ? file.lastModified() : 0);
        // The system store records the inserting app's package in owner_package_name; this table
        // has no such column, so the value is dropped.
        row.remove("owner_package_name");
        long id;
        synchronized (this) {
            db.delete("files", "_data = ?", new String[]{file.getAbsolutePath()});
            id = db.insert("files", null, keepKnownColumns(row));
        }
        if (id == -1) return null;
        Uri item = itemUri(volumeOf(uri), row.getAsInteger("media_type") == null ? 0 : row.getAsInteger("media_type"), id);
        notifyChange(item);
        return item;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String w = where(uri, selection);
        int n = 0;
        synchronized (this) {
            try (Cursor c = db.query("files", new String[]{"_id", "_data"}, w, selectionArgs, null, null, null)) {
                while (c.moveToNext()) {
                    File f = new File(c.getString(1));
                    if (f.exists()) f.delete();
                    n += db.delete("files", "_id = ?", new String[]{String.valueOf(c.getLong(0))});
                }
            }
        }
        if (n > 0) notifyChange(uri);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updating relative_path or _display_name changes only the row here and leaves the file
        // where it is, whereas the system MediaProvider on newer Android versions moves the file
        // to match.
        if (values == null || values.size() == 0) return 0;
        ContentValues v = keepKnownColumns(new ContentValues(values));
        if (v.containsKey("_data")) {
            File file = new File(v.getAsString("_data"));
            File parent = file.getParentFile();
            v.put("_display_name", file.getName());
            if (parent != null) {
                v.put("bucket_id", parent.getAbsolutePath().toLowerCase().hashCode());
                v.put("bucket_display_name", parent.getName());
            }
            if (file.exists()) v.put("file_time", file.lastModified());
        }
        int n;
        synchronized (this) {
            n = db.update("files", v, where(uri, selection), selectionArgs);
        }
        if (n > 0) notifyChange(uri);
        return n;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = idOf(uri);
        String path = null;
        try (Cursor c = db.rawQuery("SELECT _data FROM files WHERE _id = ?", new String[]{String.valueOf(id)})) {
            if (c.moveToFirst()) path = c.getString(0);
        }
        if (path == null) throw new FileNotFoundException(uri.toString());
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private static final Set<String> COLUMNS = new HashSet<>(java.util.Arrays.asList(ALL_COLUMNS));

    static {
        COLUMNS.add("file_time");
    }

    private static ContentValues keepKnownColumns(ContentValues v) {
        ContentValues out = new ContentValues();
        for (String key : v.keySet()) {
            if (COLUMNS.contains(key)) {
                Object value = v.get(key);
                if (value == null) out.putNull(key);
                else if (value instanceof Boolean) out.put(key, (Boolean) value ? 1 : 0);
                else out.put(key, value.toString());
            }
        }
        return out;
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
    }
}
