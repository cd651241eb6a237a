/*
 * Robolectric tests that fill the MediaDatabase singleton with three rows and check which rows
 * searchImages and searchAlbums return for lists of SearchKeyEntity keys. Before each test, rows()
 * resets the install, fetches the database and inserts two Camera files and one Trip file through
 * add. The search helper turns the results into sorted file names, so the tests compare names and
 * do not depend on the order the database returns. The tests cover typed text against file and
 * folder names, month keys, the rule that every key must match, album search and the address of a
 * row that has none.
 */
package database;

import static org.junit.Assert.*;

import com.prisario.gallery.NewInstall;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import app.core.DateFormatter;

/** What the search screen's queries match: names, months, media kinds, every key at once. */
@RunWith(RobolectricTestRunner.class)
public class SearchQueryTest {

    /**
     * GregorianCalendar months start at zero, so 2 is March and 6 is July, both in the local time
     * zone.
     */
    private static final long MARCH = new GregorianCalendar(2024, 2, 10).getTimeInMillis();
    private static final long JULY = new GregorianCalendar(2024, 6, 10).getTimeInMillis();

    private MediaDatabase db;

    @Before
    public void rows() throws Exception {
        // This runs before every test, and ahead of getInstance, so each test starts from a fresh
        // install.
        NewInstall.reset();
        db = MediaDatabase.getInstance();
        // everyKeyMustMatch expects media type 1 to count as a photo and 3 as a video.
        add("/storage/emulated/0/DCIM/Camera/IMG_0001.jpg", "Camera", 1, MARCH);
        add("/storage/emulated/0/DCIM/Camera/VID_0002.mp4", "Camera", 3, JULY);
        add("/storage/emulated/0/Pictures/Trip/beach.jpg", "Trip", 1, JULY);
    }

    private void add(String path, String bucket, int mediaType, long taken) {
        ImageEntity e = new ImageEntity();
        e.setPath(path);
        e.setBucketName(bucket);
        // Both Camera files have the same parent folder, so bucketIdOf gets the same input for
        // them and a different one for Trip.
        e.setBucketId(MediaDatabase.bucketIdOf(new File(path).getParent()));
        e.setMediaType(mediaType);
        e.setDateTaken(taken);
        e.setDateModified(taken);
        db.insertOrUpdateImage(e);
    }

    private List<String> search(SearchKeyEntity... keys) {
        List<String> names = new ArrayList<>();
        for (ImageEntity e : db.searchImages(List.of(keys))) names.add(new File(e.getPath()).getName());
        // Sorting with a null comparator uses natural String order, where uppercase comes before
        // lowercase: "VID_0002.mp4" sorts before "beach.jpg".
        names.sort(null);
        return names;
    }

    @Test
    public void typedTextMatchesTheFileNameOrTheFolderNameNotThePath() {
        // "img" finds "IMG_0001.jpg", so matching ignores case. "emulated" appears in every path
        // but in no file or folder name, so it finds nothing. A literal "%" is expected to match
        // nothing rather than act as a wildcard.
        assertEquals(List.of("IMG_0001.jpg"), search(new SearchKeyEntity(SearchKeyEntity.TYPE_TEXT, "img")));
        assertEquals(List.of("beach.jpg"), search(new SearchKeyEntity(SearchKeyEntity.TYPE_TEXT, "trip")));
        assertEquals(List.of(), search(new SearchKeyEntity(SearchKeyEntity.TYPE_TEXT, "emulated")));
        assertEquals(List.of(), search(new SearchKeyEntity(SearchKeyEntity.TYPE_TEXT, "%")));
    }

    @Test
    public void aMonthKeyMatchesTheMonthTaken() {
        // The month key is built with the same formatter from the same timestamp, so the test does
        // not depend on the locale's date format.
        String july = new DateFormatter(RuntimeEnvironment.getApplication()).formatYearMonth(JULY);
        assertEquals(List.of("VID_0002.mp4", "beach.jpg"), search(new SearchKeyEntity(SearchKeyEntity.TYPE_MONTH, july)));
    }

    @Test
    public void everyKeyMustMatch() {
        SearchKeyEntity camera = new SearchKeyEntity(SearchKeyEntity.TYPE_TEXT, "camera");
        assertEquals(List.of("VID_0002.mp4"), search(camera, new SearchKeyEntity(SearchKeyEntity.TYPE_VIDEO, "Videos")));
        assertEquals(List.of("IMG_0001.jpg"), search(camera, new SearchKeyEntity(SearchKeyEntity.TYPE_PHOTO, "Photos")));
        String march = new DateFormatter(RuntimeEnvironment.getApplication()).formatYearMonth(MARCH);
        // The only video was taken in July, so it cannot match a March key, and nothing comes
        // back.
        assertEquals(List.of(), search(new SearchKeyEntity(SearchKeyEntity.TYPE_VIDEO, "Videos"), new SearchKeyEntity(SearchKeyEntity.TYPE_MONTH, march)));
    }

    @Test
    public void albumsMatchTheTypedTextOnly() {
        List<String> names = new ArrayList<>();
        // "CAM" in capitals still finds the Camera album.
        for (GroupEntity g : db.searchAlbums(List.of(new SearchKeyEntity(SearchKeyEntity.TYPE_TEXT, "CAM")))) names.add(g.getBucketName());
        assertEquals(List.of("Camera"), names);
        // A video key is ignored for albums, even when its text is "Camera", so no album is
        // returned.
        assertTrue(db.searchAlbums(List.of(new SearchKeyEntity(SearchKeyEntity.TYPE_VIDEO, "Camera"))).isEmpty());
    }

    @Test
    public void anItemWithoutAPlaceReadsAsThePlaceholder() {
        // No row was given an address, so any row, here the first, should read as the placeholder.
        assertEquals("unknow_address", db.getAllImages().get(0).getAddress());
    }
}
