/*
 * Robolectric tests that run SubtitleDownloader against a local SubtitleServer serving a folder in
 * the app's cache. The listener stores each search result list, or each download's path, with "no
 * file" for a null path, in results. Each test resets the install, makes a call with a null first
 * argument, and then calls AppStart.settle() before reading results, because the answers arrive
 * through the listener only after that. The tests cover which files a search returns, a search
 * with no server set, and a download that fails.
 */
package subtitle;

import static org.junit.Assert.*;

import app.settings.SettingsManager;

import com.lb.country.Language;
import com.prisario.gallery.AppStart;
import com.prisario.gallery.NewInstall;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import host.subtitle.SubtitleServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the online subtitle client: what it asks for, and how a failure reaches the screens. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleDownloaderTest {
    /**
     * JUnit makes a new test object for each test, so this list starts empty every time.
     */
    private final List<Object> results = new ArrayList<>();
    private final SubtitleDownloadListener listener = new SubtitleDownloadListener() {
        @Override
        public void onSearchFinished(SubtitleRequest request, ArrayList subtitles) {
            results.add(subtitles);
        }

        @Override
        public void onDownloadFinished(SubtitleRequest request, SubtitleInfo info, String path) {
            // A null path becomes the string "no file", so the test can compare the result
            // directly.
            results.add(path == null ? "no file" : path);
        }
    };

    @Before
    public void newInstall() throws Exception {
        NewInstall.reset();
    }

    @Test
    public void searchAsksForTheNameWithoutExtensionInTheChosenLanguages() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "subtitles");
        // The de file has a language that was not asked for, and Other.srt has another name, so
        // only the en and fr Movie files should come back.
        for (String file : new String[]{"en/Movie.en.srt", "fr/Movie.fr.srt", "de/Movie.de.srt", "en/Other.srt"}) {
            new File(folder, file).getParentFile().mkdirs();
            Files.write(new File(folder, file).toPath(), "1\n".getBytes("UTF-8"));
        }
        // The tests never build the server's address by hand; it is always read back with
        // getAddress.
        SubtitleServer server = new SubtitleServer(folder, 0);
        try {
            SettingsManager.getInstance().setSubtitleServer(server.getAddress());
            // The request uses "Movie.mp4", and the results are expected to match on "Movie"
            // without the extension.
            SubtitleRequest request = new SubtitleRequest().setFileName("Movie.mp4").setLanguages(Arrays.asList(new Language("en"), new Language("fr")));
            SubtitleDownloader.search(null, request, listener);
            AppStart.settle();
            List<?> found = (List<?>) results.get(0);
            List<String> titles = new ArrayList<>();
            for (Object info : found) {
                titles.add(((SubtitleInfo) info).getTitle());
            }
            // Sorting makes the check independent of the order the server lists its files.
            titles.sort(null);
            assertEquals(Arrays.asList("Movie.en.srt", "Movie.fr.srt"), titles);
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void withoutAServerTheSearchFindsNothing() throws Exception {
        // After the reset no server address is set, and the search is still expected to report an
        // empty list.
        SubtitleDownloader.search(null, new SubtitleRequest().setFileName("Movie.mp4"), listener);
        AppStart.settle();
        assertEquals(0, ((List<?>) results.get(0)).size());
    }

    @Test
    public void aFailedDownloadGivesNoFile() throws Exception {
        SubtitleServer server = new SubtitleServer(RuntimeEnvironment.getApplication().getCacheDir(), 0);
        try {
            // The server serves the cache folder, and this test writes no Movie.en.srt there, so
            // the download cannot find the file.
            SubtitleInfo gone = new SubtitleInfo("Movie.en.srt", "en", 2, server.getAddress() + "/download?lang=en&file=Movie.en.srt");
            File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads");
            SubtitleDownloader.download(null, new SubtitleRequest(), gone, dir.getPath(), listener);
            AppStart.settle();
            assertEquals("no file", results.get(0));
            // A failed download must leave no file behind in the target folder.
            assertFalse(new File(dir, "Movie.en.srt").exists());
        } finally {
            server.stop();
        }
    }
}
