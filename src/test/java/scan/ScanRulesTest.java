/*
 * Robolectric tests, with native graphics, that write real PNG files into a temporary folder and
 * pass them as ImageEntity rows to a Scanner. Each entity carries a path, the image media type and
 * a taken time. The scan helper keeps whatever onResult hands back and returns it once scan()
 * returns. The first test checks that a byte copy is grouped with its original even with another
 * picture between them. The second checks that a gap of more than five minutes ends a series.
 */
package scan;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The scans of Settings: the same photo anywhere in the list, and series of shots close in time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aCopyIsADuplicateWhereverItIsAndAnotherColourIsNot() throws Exception {
        // Files.copy gives the copy the same bytes as the original. Blue, at time 2, sits between
        // them in the list.
        File original = flat("red.png", Color.RED);
        File copy = new File(folder.getRoot(), "red copy.png");
        Files.copy(original.toPath(), copy.toPath());
        ImageEntity first = photo(original, 1);
        ImageEntity blue = photo(flat("blue.png", Color.BLUE), 2);
        ImageEntity second = photo(copy, 3);

        List result = scan(new MediaScanner(), first, blue, second);

        // The three entries are one group and its two photos. The blue photo is in neither.
        assertEquals(3, result.size());
        // Newest first: the group, then its photos.
        assertEquals(Arrays.asList(second, first), ((ImageGroupEntity) result.get(0)).getImages());
        // The photo taken at time 3 comes before the one at time 1.
        assertEquals(Arrays.asList(second, first), result.subList(1, 3));
    }

    @Test
    public void shotsMoreThanFiveMinutesApartStartANewSeries() throws Exception {
        // One minute in milliseconds. The shots are at 0, 4 and 10 minutes, so the gaps are 4 and
        // 6 minutes, and only the second is over five.
        long minute = 60 * 1000L;
        ImageEntity a = photo(flat("a.png", Color.RED), 0);
        ImageEntity b = photo(flat("b.png", Color.RED), 4 * minute);
        ImageEntity c = photo(flat("c.png", Color.RED), 10 * minute);

        List result = scan(new ImageScanner(), a, b, c);

        // All three files are the same red, so only time separates them. a and b form the group,
        // newest first, and c is left out of it.
        assertEquals(3, result.size());
        assertEquals(Arrays.asList(b, a), ((ImageGroupEntity) result.get(0)).getImages());
    }

    private static List scan(Scanner scanner, ImageEntity... photos) {
        List<Object> result = new ArrayList<>();
        // The result is read as soon as scan returns, so this test needs onResult to be called
        // before then. Progress and count updates are ignored.
        scanner.scan(null, Arrays.asList(photos), new Scanner.ScanListener() {
            @Override
            public void onProgressUpdate(int index, int total) {
            }

            @Override
            public void onCountUpdate(int count) {
            }

            @Override
            public void onResult(Object list) {
                result.addAll((List) list);
            }
        });
        return result;
    }

    private static ImageEntity photo(File file, long time) {
        ImageEntity entity = new ImageEntity();
        entity.setPath(file.getPath());
        entity.setMediaType(ImageEntity.MEDIA_TYPE_IMAGE);
        entity.setDateTaken(time);
        return entity;
    }

    private File flat(String name, int color) throws Exception {
        // A 64 by 48 bitmap filled with one colour, saved as a lossless PNG.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
