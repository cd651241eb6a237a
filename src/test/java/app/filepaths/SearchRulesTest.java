/*
 * Checks three rules the search screen relies on. Search history is saved as a comma-ended string
 * in `AppPrefs`. `buildSearchKeys` turns media into typed suggestion keys in a fixed order.
 * `DebouncedRunner` folds quick repeated requests into one run. Before each test,
 * `NewInstall.reset` drops the settings and database singletons, so the history starts from a new
 * install.
 */
package app.filepaths;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prisario.gallery.NewInstall;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.AppPrefs;
import app.core.DateFormatter;

/** The rules the search screen rests on: its history, its suggested keys and its debounce. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    @Before
    public void newInstall() throws Exception {
        NewInstall.reset();
    }

    @Test
    public void historyIsStoredAsACommaList() {
        // Each entry is written followed by a comma, so two entries give a trailing comma; reading
        // the list back drops that empty tail.
        AlbumUtils.saveStringList(List.of("cat", "sea"));
        assertEquals("cat,sea,", AppPrefs.getInstance().getSearchHistory());
        assertEquals(List.of("cat", "sea"), AlbumUtils.getSavedStringList());
        // An empty list reads back as an empty list, not as a list holding one empty entry.
        AlbumUtils.saveStringList(List.of());
        assertEquals(List.of(), AlbumUtils.getSavedStringList());
    }

    private static ImageEntity item(String path, int mediaType, long taken, String address) {
        ImageEntity e = new ImageEntity();
        e.setPath(path);
        e.setMediaType(mediaType);
        e.setDateTaken(taken);
        e.setAddress(address);
        return e;
    }

    @Test
    public void suggestedKeysAreTheBiggestMonthsThenPlacesThenKinds() {
        long[] months = new long[4];
        // Day 5 of the first four months; `GregorianCalendar` counts months from 0, so m = 0 is
        // January.
        for (int m = 0; m < 4; m++) months[m] = new GregorianCalendar(2024, m, 5).getTimeInMillis();
        List<ImageEntity> items = new ArrayList<>();
        // January 1 item, February 2, March 3, April 4; two in Paris, the rest with no place.
        for (int m = 0; m < 4; m++) {
            for (int i = 0; i <= m; i++) {
                // `unknow_address` marks an item with no place, and no place key is expected for
                // it; only two items of month index 3 are in Paris.
                items.add(item("/s/a" + m + i + ".jpg", 1, months[m], m == 3 && i < 2 ? "Paris" : "unknow_address"));
            }
        }
        // Media type 3 adds a video, so both kinds are present and both kind keys appear.
        items.add(item("/s/v.mp4", 3, months[0], "unknow_address"));

        List<String> keys = new ArrayList<>();
        for (Object k : AlbumUtils.buildSearchKeys(items)) {
            // Each key is flattened to "type:text" so the expected order can be written as
            // strings.
            keys.add(((SearchKeyEntity) k).getType() + ":" + ((SearchKeyEntity) k).getText());
        }
        DateFormatter f = new DateFormatter(RuntimeEnvironment.getApplication());
        String photos = RuntimeEnvironment.getApplication().getString(com.prisario.gallery.R.string.search_photos);
        String videos = RuntimeEnvironment.getApplication().getString(com.prisario.gallery.R.string.search_videos);
        // The expected order is type-1 month keys for the three months with the most items, from
        // the fullest down (4, 3, then 2 items), then the place key (type 2), then photos (type 4)
        // before videos (type 3).
        assertEquals(List.of("1:" + f.formatYearMonth(months[3]), "1:" + f.formatYearMonth(months[2]), "1:" + f.formatYearMonth(months[1]),
                "2:Paris", "4:" + photos, "3:" + videos), keys);

        // Only one kind of media: no kind keys.
        assertTrue(AlbumUtils.buildSearchKeys(items.subList(0, 1)).stream().noneMatch(k -> ((SearchKeyEntity) k).getType() >= 3));
    }

    @Test
    public void requestsWithinHalfASecondMakeOneRun() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        DebouncedRunner runner = new DebouncedRunner(runs::incrementAndGet);
        // Three requests are made back to back, all inside one debounce window.
        runner.scheduleDelayed();
        runner.scheduleDelayed();
        runner.scheduleDelayed();
        // Advancing the main looper by 600 ms carries it past the half-second window, so the
        // delayed request fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The run goes to the background pool: wait for it, and a little longer for any second one.
        for (int i = 0; i < 500 && runs.get() == 0; i++) Thread.sleep(10);
        // The extra 200 ms gives a wrongly queued second run time to show in the count.
        Thread.sleep(200);
        assertEquals(1, runs.get());
        // After the single run, no rerun request is left pending.
        assertFalse(runner.consumeRerunRequest());
    }
}
