/*
 * Fills external storage with small JPEG files, registers MediaStoreProvider as the "media"
 * provider, and lets EntityMapper sync them into MediaDatabase. One long test then runs the
 * screens' queries against that state in order: album counts by folder, built-in albums,
 * favourites, hiding a folder, search, labels, groups, paged lists, app usage, and removal on a
 * later sync. Steps depend on earlier ones, since hiding the Trip folder lowers every later count.
 */
package database;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.entity.ShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.core.GalleryConstants;
import app.filepaths.AlbumUtils;
import host.media.MediaStoreProvider;
import util.AppContext;

/**
 * SDK 35 is fixed for the test, and native graphics mode makes Bitmap.compress write real JPEG
 * data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
/**
 * gallery.db follows the files on the device (through the media store stand-in), and the
 * queries the screens use answer from it: albums by folder, built-in albums, favourites, hidden
 * folders, search, labels, groups, pages with date headers, share-target usage.
 */
public class MediaDatabaseTest {

    /**
     * Places the folder under external storage.
     */
    private static File image(String dir, String name, int w, int h) throws Exception {
        return image(dir, name, w, h, Environment.getExternalStorageDirectory());
    }

    /**
     * Writes a blank w by h bitmap as a quality-90 JPEG into root/dir/name, creating folders as
     * needed, and returns the file.
     */
    private static File image(String dir, String name, int w, int h, File root) throws Exception {
        File d = new File(root, dir);
        d.mkdirs();
        File file = new File(d, name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void syncAndQueries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        // Registering under the "media" authority lets the sync's media store queries answer from
        // the files written below.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        image("DCIM/Camera", "c1.jpg", 40, 30);
        image("DCIM/Camera", "c2.jpg", 40, 30);
        image("Pictures/Screenshots", "s1.jpg", 20, 50);
        // The downloads folder, where the host keeps it (AlbumUtils.downloadsPath).
        File downloadsDir = new File(AlbumUtils.downloadsPath);
        // Root and folder are split from downloadsPath itself, so the file lands exactly there
        // even outside external storage.
        File d1 = image(downloadsDir.getName(), "d1.jpg", 10, 10, downloadsDir.getParentFile());
        File trip = image("Pictures/Trip", "t1.jpg", 10, 10);

        EntityMapper mapper = EntityMapper.getInstance();
        // The first sync adds the five new files and reports a change; the second finds nothing
        // new and reports none.
        assertTrue(mapper.sync(app));
        assertFalse(mapper.sync(app));
        MediaDatabase db = MediaDatabase.getInstance();
        // Five photos in all: c1, c2, s1, d1, t1; none is a video.
        assertEquals(5, db.countImages(GalleryConstants.TYPE_ALL));
        assertEquals(5, db.countImages(GalleryConstants.TYPE_PHOTO));
        assertEquals(0, db.countImages(GalleryConstants.TYPE_VIDEO));

        List<GroupEntity> albums = db.getBucketAlbums(GalleryConstants.TYPE_ALL);
        List<String> names = new ArrayList<>();
        for (GroupEntity g : albums) names.add(g.getBucketName() + ":" + g.getCount());
        Collections.sort(names);
        // The folders that built-in albums stand for (camera, screenshots, downloads) are left out.
        assertEquals(Arrays.asList("Trip:1"), names);

        // Camera's count is matched by its folder path: c1 and c2.
        GroupEntity camera = new GroupEntity(1, "Camera", AlbumUtils.cameraPath);
        db.fillAlbumCount(camera, GalleryConstants.TYPE_ALL);
        assertEquals(2, camera.getCount());
        GroupEntity shots = new GroupEntity(7, "Screenshots", AlbumUtils.screenshotsPath);
        db.fillAlbumCount(shots, GalleryConstants.TYPE_ALL);
        assertEquals(1, shots.getCount());
        GroupEntity downloads = new GroupEntity(5, "Downloads", AlbumUtils.downloadsPath);
        db.fillAlbumCount(downloads, GalleryConstants.TYPE_ALL);
        assertEquals(1, downloads.getCount());

        // favourites
        ImageEntity fav = db.findByPath(d1.getAbsolutePath());
        assertNotNull(fav);
        // One row is changed, and the favourites album then counts that one photo.
        assertEquals(1, db.updateCollectTime(Collections.singletonList(fav), true));
        GroupEntity favorites = new GroupEntity(2, "Favorites", "Favorites");
        db.fillAlbumCount(favorites, GalleryConstants.TYPE_ALL);
        assertEquals(1, favorites.getCount());

        // hide a folder
        GroupEntity tripAlbum = null;
        // Taken from the list read before hiding, since Trip leaves the list once hidden.
        for (GroupEntity g : albums) if ("Trip".equals(g.getBucketName())) tripAlbum = g;
        tripAlbum.setHide(true);
        db.updateBucketHidden(tripAlbum);
        // Trip was the only folder album, so none is left.
        assertEquals(0, db.getBucketAlbums(GalleryConstants.TYPE_ALL).size());
        assertEquals(4, db.getAllAlbums(true).size());
        assertTrue(db.getBucketHiddenFlag(tripAlbum) > 0);
        // The hidden folder's photo drops out of the total: 5 becomes 4.
        assertEquals(4, db.countImages(GalleryConstants.TYPE_ALL));

        // search
        List<SearchKeyEntity> keys = Collections.singletonList(new SearchKeyEntity(0, "c1"));
        assertEquals(1, db.searchImages(keys).size());
        // A year-month key for now matches all four visible photos, since every file was written
        // during the test.
        SearchKeyEntity month = new SearchKeyEntity(1, new app.core.DateFormatter(app).formatYearMonth(System.currentTimeMillis()));
        assertEquals(4, db.searchImages(Collections.singletonList(month)).size());
        assertEquals(1, db.searchAlbums(Collections.singletonList(new SearchKeyEntity(0, "cam"))).size());

        // label
        ImageEntity c1 = db.searchImages(keys).get(0);
        // The label is stored as the photo's note.
        assertEquals(1, db.updateLabel(c1, "beach"));
        assertEquals("beach", db.findByPath(c1.getPath()).getNote());

        // groups
        GroupEntity group = new GroupEntity(1);
        group.setBucketName("Holidays");
        long id = db.insertAlbum(group, null);
        assertTrue(id > 0);
        // The new row id becomes the group's id so that later calls refer to that row.
        group.setGroupId((int) id);
        assertEquals(1, db.addAlbumsToGroup(Collections.singletonList(camera), group));
        List<GroupEntity> children = db.getChildren(group);
        assertEquals(1, children.size());
        // The group's photos are its camera album's two.
        assertEquals(2, db.getAlbumImages(group, GalleryConstants.TYPE_ALL).size());
        assertEquals(1, db.getAllGroups().size());
        assertEquals(1, db.renameGroup(group, "Trips"));
        assertTrue(db.deleteGroups(Collections.singletonList(group), children));
        assertEquals(0, db.getAllGroups().size());

        // paged lists with date headers
        List first = db.queryImagesLimit(GalleryConstants.TYPE_ALL, 2);
        List rest = db.queryImagesFromOffset(GalleryConstants.TYPE_ALL, 2);
        int items = 0;
        for (Object o : first) if (o instanceof ImageEntity) items++;
        for (Object o : rest) if (o instanceof ImageEntity) items++;
        assertEquals(4, items);

        // app usage
        ShareInfo s = new ShareInfo();
        s.setPackageName("com.example.share");
        db.recordAppUsage(s);
        db.recordAppUsage(s);
        // Two records for one package add up to a count of 2 on its single row.
        assertEquals(2, db.queryAppUsages().get(0).getCount());

        // a file removed from the device leaves the table on the next sync
        assertTrue(trip.delete());
        assertTrue(new File(AlbumUtils.cameraPath, "c2.jpg").delete());
        // The sync reports a change because two files are gone.
        assertTrue(mapper.sync(app));
        // Of the four visible photos c2 was removed, leaving c1, s1 and d1.
        assertEquals(3, db.countImages(GalleryConstants.TYPE_ALL));
        // The written JPEGs carry no location data, so there are no location groups.
        assertEquals(0, db.getLocationGroups(GalleryConstants.TYPE_ALL).size());
    }
}
