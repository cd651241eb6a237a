package host.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
/** The media store stand-in answers from the files on the emulated storage. */
public class MediaStoreProviderTest {

    private static File image(String dir, String name, int w, int h, Bitmap.CompressFormat f) throws Exception {
        File d = new File(Environment.getExternalStorageDirectory(), dir);
        d.mkdirs();
        File file = new File(d, name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(f, 90, out);
        }
        return file;
    }

    @Test
    public void answersFromFiles() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File a = image("DCIM/Camera", "a.jpg", 40, 30, Bitmap.CompressFormat.JPEG);
        File b = image("Pictures/Screenshots", "b.png", 20, 50, Bitmap.CompressFormat.PNG);
        image("Download/.hidden", "c.png", 10, 10, Bitmap.CompressFormat.PNG);
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        Uri files = MediaStore.Files.getContentUri("external");
        String[] p = {"_id", "_data", "_size", "date_modified", "datetaken", "media_type", "bucket_id", "bucket_display_name", "width", "height", "duration", "orientation"};
        try (Cursor c = r.query(files, p, "media_type IN (1, 3)", null, "_data ASC")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(a.getAbsolutePath(), c.getString(1));
            assertEquals("Camera", c.getString(7));
            assertEquals(40, c.getInt(8));
            assertEquals(30, c.getInt(9));
            assertEquals(a.getParentFile().getAbsolutePath().toLowerCase().hashCode(), c.getInt(6));
            assertEquals(a.length(), c.getLong(2));
            c.moveToNext();
            assertEquals("Screenshots", c.getString(7));
            assertEquals(20, c.getInt(8));
        }
        try (Cursor c = r.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data = ?", new String[]{b.getAbsolutePath()}, null)) {
            assertEquals(1, c.getCount());
        }
        try (Cursor c = r.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        // rename: the row follows
        File moved = new File(b.getParentFile(), "b2.png");
        assertTrue(b.renameTo(moved));
        ContentValues v = new ContentValues();
        v.put("_data", moved.getAbsolutePath());
        assertEquals(1, r.update(files, v, "_data = ?", new String[]{b.getAbsolutePath()}));
        try (Cursor c = r.query(files, new String[]{"_display_name"}, "_data = ?", new String[]{moved.getAbsolutePath()}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("b2.png", c.getString(0));
        }
        // insert of a file the app wrote
        File written = image("Pictures/Edited", "new.jpg", 8, 6, Bitmap.CompressFormat.JPEG);
        ContentValues ins = new ContentValues();
        ins.put("_data", written.getAbsolutePath());
        Uri item = r.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ins);
        assertTrue(item.toString().startsWith("content://media/external/images/media/"));
        try (Cursor c = r.query(item, new String[]{"width", "bucket_display_name"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(8, c.getInt(0));
            assertEquals("Edited", c.getString(1));
        }
        // delete removes the file
        assertEquals(1, r.delete(files, "_data = ?", new String[]{a.getAbsolutePath()}));
        assertFalse(a.exists());
        try (Cursor c = r.query(files, new String[]{"COUNT(*)"}, "media_type = 1", null, null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }
    }
}
