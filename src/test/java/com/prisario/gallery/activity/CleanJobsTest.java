/*
 * Exercises the cleaning screens from a fresh install: compressing a large photo, grouping two
 * near-identical shots, and the Settings scan that finds a copied file. Each test writes its own
 * noise JPEGs under the shadowed storage root and opens the screens by taps. follow builds each
 * activity the previous one started. The test then checks files on disk and the list left in
 * DataCache under "group_entity". writeNoise sets each image's pixels by its seed and its size by
 * its dimensions and quality, which lets one photo be large and two others look alike.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.NewInstall;
import com.prisario.gallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import util.DataCache;

/** The cleaning tools, from the start: the cleaner of the albums list and the scans of Settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CleanJobsTest {

    @Before
    public void newInstall() throws Exception {
        NewInstall.reset();
    }

    @Test
    public void cleanerCompressesALargePhoto() throws Exception {
        File big = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_BIG.jpg");
        // 1200 by 1000 random pixels at quality 100 barely compress, so the file comes out large.
        writeNoise(big, 1200, 1000, 100, 7);
        long before = big.length();
        // This guards the setup itself: the photo must reach 1 MiB (1048576 bytes) before the
        // cleaner sees it.
        assertTrue(before >= 1048576);

        Activity cleaner = openCleaner();
        AppStart.tap(cleaner.findViewById(R.id.clean_compression_item));
        Activity list = follow(cleaner);
        assertTrue(list instanceof CleanCompressImageActivity);
        // The list screen is settled again after it is built, before its action button is tapped.
        AppStart.settle();
        AppStart.tap(list.findViewById(R.id.action_button));
        Activity progress = follow(list);
        assertTrue(progress instanceof CleanCompressImageProgressActivity);
        AppStart.settle();

        // The message shows both sizes if the file did not shrink.
        assertTrue(big.length() + " < " + before, big.length() < before);
        assertEquals(progress.getString(R.string.clean_done_album),
                ((TextView) progress.findViewById(R.id.progressText)).getText().toString());
    }

    @Test
    public void cleanerFindsTwoNearIdenticalPhotos() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File first = new File(storage, "DCIM/Camera/IMG_SHOT_1.jpg");
        File second = new File(storage, "DCIM/Camera/IMG_SHOT_2.jpg");
        // The same seed, 3, gives identical pixels, and only the quality differs (90 and 70), so
        // the two files differ in bytes but look alike.
        writeNoise(first, 320, 240, 90, 3);
        writeNoise(second, 320, 240, 70, 3);
        // Modification times one second apart fix the order the group is expected in: first, then
        // second.
        first.setLastModified(1500000000000L);
        second.setLastModified(1500000001000L);

        Activity cleaner = openCleaner();
        AppStart.tap(cleaner.findViewById(R.id.clean_similar_item));
        Activity scan = follow(cleaner);
        assertTrue(scan instanceof SimilarPhotoScanActivity);
        Activity result = follow(scan);
        assertTrue(result instanceof SimilarPhotoActivity);

        // Exactly one group must come back, holding both shots in time order.
        List groups = (List) DataCache.get("group_entity", false);
        assertEquals(1, groups.size());
        List<String> paths = new ArrayList<>();
        for (Object image : ((ImageGroupEntity) groups.get(0)).getImages()) {
            paths.add(((ImageEntity) image).getPath());
        }
        assertEquals(Arrays.asList(first.getPath(), second.getPath()), paths);
        assertEquals(View.VISIBLE, result.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void settingsScanFindsACopiedPhoto() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File original = new File(storage, "DCIM/Camera/IMG_ORIG.jpg");
        File copy = new File(storage, "Download/IMG_ORIG_copy.jpg");
        writeNoise(original, 320, 240, 90, 5);
        copy.getParentFile().mkdirs();
        // A byte-for-byte copy of the photo, placed in a different folder from the original.
        java.nio.file.Files.copy(original.toPath(), copy.toPath());

        Activity main = AppStart.launch();
        AppStart.tap(main.findViewById(R.id.menu_more));
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.choice_recycler_view);
        // The Settings row is found by its title among the dialog list's bound children, and its
        // item view is tapped.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView title = menu.getChildAt(i).findViewById(R.id.choice_item_title);
            if (main.getString(R.string.settings).contentEquals(title.getText())) {
                AppStart.tap(menu.getChildAt(i).findViewById(R.id.choice_item));
            }
        }
        Activity settings = follow(main);
        AppStart.tap(settings.findViewById(R.id.scan_image_layout));
        Activity scan = follow(settings);
        assertTrue(scan instanceof ScanActivity);
        // A real sleep gives work outside the main looper time to finish; settle then runs
        // whatever it posted.
        Thread.sleep(1500);
        AppStart.settle();
        Activity result = follow(scan);
        assertTrue(result instanceof ScanResultActivity);

        List found = (List) DataCache.get("group_entity", false);
        // Three entries: a group first, then the two images, in either order.
        assertEquals(3, found.size());
        assertTrue(found.get(0) instanceof ImageGroupEntity);
        List<String> paths = Arrays.asList(((ImageEntity) found.get(1)).getPath(), ((ImageEntity) found.get(2)).getPath());
        assertTrue(paths.toString(), paths.containsAll(Arrays.asList(original.getPath(), copy.getPath())));
        assertEquals(View.VISIBLE, result.findViewById(R.id.album_detail_recycle_view).getVisibility());
    }

    /** Opens the albums list's cleaner entry and returns the cleaner with its cards loaded. */
    static Activity openCleaner() throws Exception {
        Activity main = AppStart.launch();
        AppStart.tap(findText(main.getWindow().getDecorView(), main.getString(R.string.clean_title)));
        Activity cleaner = follow(main);
        assertTrue(cleaner instanceof CleanMainActivity);
        AppStart.settle();
        return cleaner;
    }

    /**
     * Same as AlbumJobsTest.follow, but the failure message names the screen that started nothing.
     */
    static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        AppStart.settle();
        return activity;
    }

    static View findText(View view, String text) {
        // Unlike AlbumJobsTest.findByText, visibility is ignored; the first match depth first is
        // returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A photo of random dots, which JPEG cannot make small. */
    static void writeNoise(File file, int width, int height, int quality, long seed) throws Exception {
        file.getParentFile().mkdirs();
        // A seeded Random gives the same pixels on every run and for equal seeds; each pixel takes
        // three draws, red, green then blue.
        Random random = new Random(seed);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
        }
        // The int array is read one colour per pixel, row by row; Color.rgb makes each pixel fully
        // opaque.
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }
}
