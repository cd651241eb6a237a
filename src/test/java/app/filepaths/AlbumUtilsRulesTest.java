/*
 * Checks `AlbumUtils`' rules with in-memory `GroupEntity` lists: how `sortAlbums` orders albums
 * for each sort type and descending flag, which albums count as built-in or default, and how a
 * unique new folder name is picked. The sort tests write the sort type and flag to the `AppPrefs`
 * singleton before sorting. The `@After` hook puts back type 0, ascending, because that singleton
 * is not reset between these tests.
 */
package app.filepaths;

import static org.junit.Assert.*;

import com.prisario.gallery.entity.GroupEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.AppPrefs;
import app.core.GalleryConstants;

/** The ordering and naming rules the album lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class AlbumUtilsRulesTest {

    /**
     * Builds an album with the given id, name, count and stored sort key, under a path made from
     * its name. Id 0 makes a plain album here, and the ids 1, 5 and 7 used below make built-in
     * ones.
     */
    private static GroupEntity album(int albumId, String name, int count, int sort) {
        GroupEntity g = new GroupEntity(albumId, name, "/storage/" + name);
        g.setCount(count);
        g.setSort(sort);
        return g;
    }

    /**
     * Bucket names in list order, so a sort result can be compared with one `assertEquals`.
     */
    private static List<String> names(List<GroupEntity> albums) {
        List<String> names = new ArrayList<>();
        for (GroupEntity g : albums) names.add(g.getBucketName());
        return names;
    }

    @org.junit.After
    public void putBackDefaultOrder() {
        AppPrefs.getInstance().setAllAlbumSortType(0);
        AppPrefs.getInstance().setAllAlbumSortDesc(false);
    }

    @Test
    public void defaultOrderPutsBuiltInAlbumsFirstAndKeepsTheRest() {
        AppPrefs.getInstance().setAllAlbumSortType(0);
        AppPrefs.getInstance().setAllAlbumSortDesc(true);
        // Camera, with id 1, moves to the front, while the plain albums stay b before a even
        // though their counts are 1 and 5.
        List<GroupEntity> albums = new ArrayList<>(Arrays.asList(album(0, "b", 1, 0), album(0, "a", 5, 0), album(1, "Camera", 2, 0)));
        AlbumUtils.sortAlbums(albums, GalleryConstants.TYPE_ALL);
        // The reverse flag does not apply to the default order.
        assertEquals(Arrays.asList("Camera", "b", "a"), names(albums));
        // After sorting, the built-in album reports album type 2 and a plain one type 1.
        assertEquals(2, albums.get(0).getAlbumType());
        assertEquals(1, albums.get(1).getAlbumType());
    }

    @Test
    public void countOrderFollowsTheDescendingFlag() {
        // Type 2 orders by count: with the descending flag set, counts 5, 3, 1 give a, c, b.
        AppPrefs.getInstance().setAllAlbumSortType(2);
        AppPrefs.getInstance().setAllAlbumSortDesc(true);
        List<GroupEntity> albums = new ArrayList<>(Arrays.asList(album(0, "b", 1, 0), album(0, "a", 5, 0), album(0, "c", 3, 0)));
        AlbumUtils.sortAlbums(albums, GalleryConstants.TYPE_ALL);
        assertEquals(Arrays.asList("a", "c", "b"), names(albums));
    }

    @Test
    public void storedOrderIgnoresTheDescendingFlag() {
        // Type 4 orders by the stored key ascending despite the flag: a and c have key 1, b has 2,
        // and the tie between a and c falls to name order.
        AppPrefs.getInstance().setAllAlbumSortType(4);
        AppPrefs.getInstance().setAllAlbumSortDesc(true);
        List<GroupEntity> albums = new ArrayList<>(Arrays.asList(album(0, "b", 1, 2), album(0, "a", 5, 1), album(0, "c", 3, 1)));
        AlbumUtils.sortAlbums(albums, GalleryConstants.TYPE_ALL);
        // Equal stored keys keep name order.
        assertEquals(Arrays.asList("a", "c", "b"), names(albums));
    }

    @Test
    public void builtInAlbumsAreToldByIdOrByTheirFolderInAnyCase() {
        assertTrue(AlbumUtils.isBuiltInAlbum(album(7, "Screenshots", 0, 0)));
        // An album with id 0 is still built-in when its path is the camera path upper-cased,
        // because the folder comparison ignores case.
        assertTrue(AlbumUtils.isBuiltInAlbum(new GroupEntity(0, "camera", AlbumUtils.cameraPath.toUpperCase())));
        assertFalse(AlbumUtils.isBuiltInAlbum(album(0, "Holiday", 0, 0)));
        assertTrue(AlbumUtils.isDefaultAlbum(album(5, "Downloads", 0, 0)));
        // Id 5 is a default album and id 4 is not.
        assertFalse(AlbumUtils.isDefaultAlbum(album(4, "Collages", 0, 0)));
    }

    @Test
    public void newFolderNameTakesTheFirstFreeNumber() {
        // The base name comes from a string resource; with "1" and "3" taken, the first free
        // number is 2.
        String base = RuntimeEnvironment.getApplication().getString(app.resources.ResourceIds3.newFolderName);
        List<GroupEntity> taken = Arrays.asList(album(0, base + " 1", 0, 0), album(0, base + " 3", 0, 0));
        assertEquals(base + " 2", AlbumUtils.createUniqueBucketName(RuntimeEnvironment.getApplication(), taken));
    }
}
