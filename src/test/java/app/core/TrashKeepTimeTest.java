/*
 * Tests the trash keep-time rule: an item is deleted only once its delete time is older than the
 * keep time that `GalleryConstants.trashTime` holds, and a keep time of -1 deletes nothing. Each
 * test sets that static, makes trashed items whose files and records are real, and then calls
 * `deleteExpired`. That helper waits for the background removal and the main-thread callbacks
 * before the test checks both the files and `FavoriteManager`'s list.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import favorite.FavoriteManager;

/** The keep-time rule that ImageActions.deleteExpired applies to the trash. */
@RunWith(RobolectricTestRunner.class)
public class TrashKeepTimeTest {

    /**
     * The Robolectric application of the running test, used for its files directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is read when JUnit makes the instance for each test, before the test changes the
     * static, so it holds the value to restore.
     */
    private final int keepTime = GalleryConstants.trashTime;

    @After
    public void restoreKeepTime() {
        // `trashTime` is static and outlives the test, so without this, later tests would run with
        // 7 or -1.
        GalleryConstants.trashTime = keepTime;
    }

    @Test
    public void itemStaysUntilItsKeepTimeHasPassed() throws Exception {
        // With a keep time of 7, ages of 6 and 8 fall on either side of the limit; an age of
        // exactly 7 is not tested.
        GalleryConstants.trashTime = 7;
        ImageEntity fresh = trashed("fresh.jpg", Duration.ofDays(6));
        ImageEntity old = trashed("old.jpg", Duration.ofDays(8));

        deleteExpired(fresh, old);

        assertTrue(new File(fresh.getPath()).exists());
        assertFalse(new File(old.getPath()).exists());
        // The trash list is read back from `FavoriteManager`, so removal must drop the record as
        // well as the file.
        List<ImageEntity> trash = FavoriteManager.getInstance().getImageList();
        assertTrue(trash.contains(fresh));
        assertFalse(trash.contains(old));
    }

    @Test
    public void keepForeverRemovesNothing() throws Exception {
        // An age of 800 would be over any keep time up to 799, so only the -1 case can keep the
        // item.
        GalleryConstants.trashTime = -1;
        ImageEntity old = trashed("years.jpg", Duration.ofDays(800));

        deleteExpired(old);

        assertTrue(new File(old.getPath()).exists());
        assertTrue(FavoriteManager.getInstance().getImageList().contains(old));
    }

    /** A photo moved to the trash age ago, with its file and its record. */
    private ImageEntity trashed(String name, Duration age) throws Exception {
        // The `nanoTime` prefix keeps file names apart when two items, or two runs, use the same
        // name.
        File file = new File(context.getFilesDir(), "trash/" + System.nanoTime() + "_" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        ImageEntity image = new ImageEntity();
        image.setPath(file.getPath());
        // The original path is only recorded; no file is written there.
        image.setOriginalPath(new File(context.getFilesDir(), "DCIM/" + name).getPath());
        image.setMediaType(1);
        // The delete time is now minus the age: for 8 days that is 691,200,000 ms earlier.
        image.setDeleteTime(System.currentTimeMillis() - age.toMillis());
        // Recording the item here is what puts it in the list the assertions read.
        FavoriteManager.getInstance().updateFavorite(image);
        return image;
    }

    private void deleteExpired(ImageEntity... images) throws Exception {
        ImageActions.deleteExpired(context, Arrays.asList(images), null);
        // The removal runs on the file-operation thread and reports back to the main thread.
        Thread.sleep(300);
        // `settle` keeps running main-thread work until it has been quiet for half a second, so
        // the list is final.
        AppStart.settle();
    }
}
