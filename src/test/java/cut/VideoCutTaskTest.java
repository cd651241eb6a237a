/*
 * Runs VideoCutTask with equal start and end times of 5000 on a cache path where no video is
 * written, and records each completion callback. The test expects one completion with a null path,
 * no output file, and the task no longer running.
 */
package cut;

import static org.junit.Assert.*;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The cut's rules: an empty range is refused and leaves no file behind. */
@RunWith(RobolectricTestRunner.class)
public class VideoCutTaskTest {

    @Test
    public void anEmptyRangeFailsAndLeavesNoFile() throws Exception {
        ImageEntity video = new ImageEntity();
        video.setPath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "VID.mp4").getPath());
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "VID_cut.mp4");
        List<String> done = new ArrayList<>();
        // Start and end are both 5000, an empty range.
        new VideoCutTask().start(video, dest.getPath(), 5000, 5000, new CutListener() {
            @Override
            public void onCutProgress(float progress) {
            }

            @Override
            public void onCutComplete(String destPath) {
                // String.valueOf turns a null path into "null", so the list shows whether
                // completion came with no path.
                done.add(String.valueOf(destPath));
            }
        });
        AppStart.settle();
        // Exactly one completion, with a null destination, marks the failure.
        assertEquals("[null]", done.toString());
        assertFalse(dest.exists());
        assertFalse(VideoCutTask.isRunning());
    }
}
