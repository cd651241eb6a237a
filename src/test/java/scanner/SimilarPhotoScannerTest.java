/*
 * Robolectric tests, with native graphics, of SimilarPhotoScanner. The helpers draw seeded scenes
 * of coloured blocks saved as JPEG, flat PNGs, and an empty file, then hand them over as
 * ImageEntity rows with taken times and sizes. scan returns the group list from onComplete. The
 * tests check that the same scene saved at two JPEG qualities forms one group while other scenes,
 * flat colours and an unreadable file stay out. They also check that lookalikes with a different
 * picture between them in time are not grouped.
 */
package scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Color;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** What makes photos similar: their contents, shot after shot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarPhotoScannerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void nearIdenticalShotsFormAGroupAndOtherPicturesStayOut() throws Exception {
        ImageEntity shot = photo(noise("shot.jpg", 3, 90), 1);
        ImageEntity again = photo(noise("again.jpg", 3, 60), 2);
        ImageEntity other = photo(noise("other.jpg", 4, 90), 3);
        ImageEntity red = photo(flat("red.png", Color.RED), 4);
        ImageEntity blue = photo(flat("blue.png", Color.BLUE), 5);
        // newFile makes an empty file that cannot be decoded. The test expects it to be skipped
        // without failing the scan.
        ImageEntity broken = photo(folder.newFile("broken.jpg"), 6);

        // The input order is mixed, but the group is expected in taken-time order: shot at 1, then
        // again at 2.
        List groups = scan(other, broken, again, red, shot, blue);

        assertEquals(1, groups.size());
        assertEquals(Arrays.asList(shot, again), ((ImageGroupEntity) groups.get(0)).getImages());
    }

    @Test
    public void lookalikesApartInTimeAreNotGrouped() throws Exception {
        ImageEntity shot = photo(noise("shot.jpg", 3, 90), 1);
        // Seed 9 draws a different scene at time 2, which breaks the run between the two seed-3
        // shots.
        ImageEntity between = photo(noise("between.jpg", 9, 90), 2);
        ImageEntity again = photo(noise("again.jpg", 3, 90), 3);

        assertTrue(scan(shot, between, again).isEmpty());
    }

    private static List scan(ImageEntity... photos) {
        List<List> result = new ArrayList<>();
        // Arrays.asList gives a fixed-size list, so it is copied into a resizable ArrayList before
        // being passed in.
        new SimilarPhotoScanner().start(null, new ArrayList<>(Arrays.asList(photos)), new SimilarPhotoScanner.Listener() {
            @Override
            public void onProgress(int count, int photoCount) {
            }

            @Override
            public void onGroupCountChanged(int groupIndex) {
            }

            @Override
            public void onComplete(List groups) {
                result.add(groups);
            }
        });
        // get(0) throws IndexOutOfBoundsException unless onComplete ran before start returned.
        return result.get(0);
    }

    static ImageEntity photo(File file, long time) {
        ImageEntity entity = new ImageEntity();
        entity.setPath(file.getPath());
        entity.setMediaType(ImageEntity.MEDIA_TYPE_IMAGE);
        entity.setDateTaken(time);
        // The size is the file's length on disk, so the broken file has size 0.
        entity.setSize(file.length());
        return entity;
    }

    /** A scene of coloured blocks laid out by seed; the same seed at another quality looks the same. */
    File noise(String name, long seed, int quality) throws Exception {
        // The same seed gives the same sequence of random numbers, so the same colours and
        // rectangles. Only the JPEG quality changes how the file is compressed.
        Random random = new Random(seed);
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
        Paint paint = new Paint();
        for (int i = 0; i < 6; i++) {
            paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            // x runs from 0 to 119 and the width from 20 to 59, so a block can go past the
            // 160-pixel edge; the canvas draws only the part inside. y runs from 0 to 89 and the
            // height from 15 to 44.
            int x = random.nextInt(120);
            int y = random.nextInt(90);
            canvas.drawRect(x, y, x + 20 + random.nextInt(40), y + 15 + random.nextInt(30), paint);
        }
        return write(name, bitmap, Bitmap.CompressFormat.JPEG, quality);
    }

    File flat(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // PNG is lossless, so the quality value does not change the pixels.
        return write(name, bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    private File write(String name, Bitmap bitmap, Bitmap.CompressFormat format, int quality) throws Exception {
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
        }
        return file;
    }
}
