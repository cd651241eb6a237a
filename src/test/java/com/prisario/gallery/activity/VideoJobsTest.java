/*
 * Writes an MP4 onto emulated storage with MediaMuxer, then drives the gallery from launch to the
 * viewer, the player, the cut screen and the subtitle pickers, checking what each shows and
 * stores. The frame layout fixed by FRAMES, KEY_EVERY and FRAME_US lets the trim test predict the
 * exact samples of the saved copy and read them back with MediaExtractor. Static helpers find
 * views by type and text, build the activities that started intents name, collect the texts a view
 * draws and drag across a view with touch events. A @Before resets to a new install; FullStorage,
 * named only by trimOntoAFullStorageSavesNothing, makes the muxer fail at stop for files ending in
 * _cut.mp4.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;
import app.settings.SettingsManager;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.cut.VideoCutRangeView;

import database.MediaDatabase;

import host.subtitle.SubtitleServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The video jobs from the start: a video made on the emulated storage is played from the viewer,
 * trimmed to a chosen range, and given a subtitle from a file and from the subtitle server.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /** The test video: 120 frames of 100 ms (12 s), 640x360, a key frame every 10; frame i is 8 + i % 5 bytes of value i. */
    static final int FRAMES = 120;
    /**
     * Key frames fall at indices 0, 10, 20 and so on; the trim check uses this to find where a cut
     * begins.
     */
    static final int KEY_EVERY = 10;
    /**
     * 100 000 µs per frame, so 120 frames last 12 000 ms.
     */
    static final long FRAME_US = 100_000;

    @Before
    public void newInstall() throws Exception {
        com.prisario.gallery.NewInstall.reset();
    }

    static File addVideo() throws Exception {
        // The default video: VID_0001.mp4 with all 120 frames.
        return addVideo("VID_0001.mp4", FRAMES);
    }

    static File addVideo(String name, int frames) throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        // Creates DCIM/Camera under external storage if it is missing.
        video.getParentFile().mkdirs();
        // written through the phone's muxer (on the host, its stand-in writes the MP4)
        MediaMuxer muxer = new MediaMuxer(video.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int track = muxer.addTrack(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360));
        muxer.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int i = 0; i < frames; i++) {
            // Frame i is 8 + i % 5 bytes, each equal to (byte) i; frame 37 is 10 bytes of value
            // 37, and sizes cycle from 8 to 12.
            byte[] frame = new byte[8 + i % 5];
            Arrays.fill(frame, (byte) i);
            // Timestamp i × 100 000 µs, with the key flag only when i is a multiple of 10.
            info.set(0, frame.length, i * FRAME_US, i % KEY_EVERY == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(track, ByteBuffer.wrap(frame), info);
        }
        muxer.stop();
        muxer.release();
        // newest of the start's media, so it comes first in its album
        video.setLastModified(System.currentTimeMillis() + 3_600_000);
        return video;
    }

    static <T extends View> T find(View root, Class<T> type, String text) {
        // Matches a shown view of the given type and, when text is given, only a TextView whose
        // text equals it.
        if (type.isInstance(root) && root.isShown() && (text == null || root instanceof TextView && text.contentEquals(((TextView) root).getText()))) {
            // An empty RecyclerView is not returned, so a later list that has items can match
            // instead.
            if (!(root instanceof RecyclerView) || ((RecyclerView) root).getChildCount() > 0) {
                return type.cast(root);
            }
        }
        // Depth-first: the first match in child order is returned, or null if there is none.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Activity follow(Activity from) throws Exception {
        // Takes and removes the next started intent; unlike the trash tests' helper, it does not
        // settle before reading.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from, next);
        Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        AppStart.settle();
        return activity;
    }

    /** From the start: the Camera album, then its newest item, the video, in the viewer. */
    static Activity openVideoInViewer() throws Exception {
        Activity main = AppStart.launch();
        AppStart.tap((View) find(main.getWindow().getDecorView(), TextView.class, "Camera").getParent());
        // peek leaves the intent queued: if tapping Camera started nothing, the album stays in
        // main, otherwise follow builds the started screen.
        Intent next = shadowOf(main).peekNextStartedActivity();
        Activity album = next == null ? main : follow(main);
        RecyclerView grid = find(album.getWindow().getDecorView(), RecyclerView.class, null);
        // the first cell after the date header
        AppStart.tap(grid.getChildAt(1));
        // Returns the album screen, in which the tapped item is shown; openPlayer and openCut use
        // it as the viewer.
        return album;
    }

    /** The viewer's play button, then the player screen it starts. */
    static OldVideoPlayActivity openPlayer() throws Exception {
        Activity viewer = openVideoInViewer();
        View play = null;
        // The loop runs at most once: it looks for the play button only inside the first shown
        // ViewPager2, then sets v to null.
        for (View v = find(viewer.getWindow().getDecorView(), androidx.viewpager2.widget.ViewPager2.class, null); play == null && v != null; v = null) {
            play = v.findViewById(ResourceIds2.playButton);
        }
        assertNotNull("no play button in the viewer", play);
        AppStart.tap(play);
        return (OldVideoPlayActivity) follow(viewer);
    }

    /** The texts that the view draws. */
    static String drawnText(View view) {
        StringBuilder drawn = new StringBuilder();
        // Draws onto a bitmap the view's size with a Canvas whose drawText(String, float, float,
        // Paint) appends each string and a space; other drawText overloads are not recorded.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text).append(' ');
            }
        });
        return drawn.toString();
    }

    @Test
    public void tilesAndViewerShowEachVideosLength() throws Exception {
        addVideo();
        // 5 s, the second newest
        addVideo("VID_0002.mp4", 50).setLastModified(System.currentTimeMillis() + 1_800_000);
        Activity album = openVideoInViewer();
        RecyclerView grid = find(album.getWindow().getDecorView(), RecyclerView.class, null);
        // Each tile draws only its length plus the space drawnText adds: 120 frames give 00:12 and
        // 50 give 00:05.
        assertEquals("00:12 ", drawnText(grid.getChildAt(1)));
        assertEquals("00:05 ", drawnText(grid.getChildAt(2)));
        // The detail sheet is found in the fragment manager by the class name it is tagged with.
        AppStart.tap(album.findViewById(R.id.preview_popup_edit));
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) ((FragmentActivity) album)
                .getSupportFragmentManager().findFragmentByTag(app.dialog.ImageDetailDialog.class.getName());
        assertEquals("00:12", ((TextView) sheet.getDialog().findViewById(R.id.tv_duration)).getText().toString());
    }

    @Test
    public void playAndPauseFromTheViewer() throws Exception {
        File video = addVideo();
        OldVideoPlayActivity player = openPlayer();
        // The title is the file name without its .mp4 extension.
        assertEquals("VID_0001", ((TextView) player.findViewById(ResourceIds2.video_title)).getText().toString());
        VideoView videoView = find(player.getWindow().getDecorView(), VideoView.class, null);
        assertEquals(video.getPath(), shadowOf(videoView).getVideoURIString());
        // the file is prepared with its own length: it plays, and stops when the screen goes to the background
        assertEquals(FRAMES * FRAME_US / 1000, videoView.getDuration());
        assertTrue(videoView.isPlaying());
        player.onPause();
        assertFalse(videoView.isPlaying());
        // After onPause the video stops and the player records that playback should resume.
        assertTrue(player.shouldResumePlayback());
    }

    static void drag(View view, float fromX, float toX) {
        // One gesture at half the view's height: down at fromX, a single move to toX 50 ms later,
        // and up at toX 100 ms after the down.
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2F;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** The viewer's Trim, through the all-files access it asks for, to the cut screen. */
    static VideoCutActivity openCut(Activity viewer) throws Exception {
        AppStart.tap(viewer.findViewById(R.id.preview_popup_cut));
        // the cut asks for all-files access; the user allows it in the settings screen and comes back
        Intent access = shadowOf(viewer).getNextStartedActivity();
        // The first started intent must be the all-files settings screen; receiveResult hands
        // RESULT_OK back to the viewer, which then starts the cut screen that follow builds.
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, access.getAction());
        shadowOf(viewer).receiveResult(access, Activity.RESULT_OK, null);
        AppStart.settle();
        return (VideoCutActivity) follow(viewer);
    }

    @Test
    public void trimFromTheViewer() throws Exception {
        File video = addVideo();
        VideoCutActivity cut = openCut(openVideoInViewer());
        VideoCutRangeView range = cut.findViewById(R.id.cut_range_view);
        assertTrue("the cut screen waits for the video", range.isEnabled());
        // keep about 3.6 s to 7.2 s: drag the start handle and the end handle
        float handle = 14 * range.getResources().getDisplayMetrics().density;
        float bar = range.getWidth() - 2 * handle;
        // The start handle is grabbed at its centre and dropped 30% along the bar; the end handle
        // is grabbed at the right edge's centre and dropped at 60%.
        drag(range, handle / 2, handle + 0.3F * bar);
        drag(range, range.getWidth() - handle / 2, handle + 0.6F * bar);
        // Progress is a 0..1 fraction of the 12 000 ms length, so 0.3 gives 3 600 ms; the 200 ms
        // tolerance covers pixel rounding.
        long startMs = (long) (range.getStartProgress() * FRAMES * FRAME_US / 1000);
        long endMs = (long) (range.getEndProgress() * FRAMES * FRAME_US / 1000);
        assertEquals(3600, startMs, 200);
        assertEquals(7200, endMs, 200);

        AppStart.tap(cut.findViewById(R.id.cut_save));
        View nameDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // OK is found as a TextView carrying the platform OK text, and the name field as the
        // dialog's first EditText.
        View ok = find(nameDialog, TextView.class, cut.getString(android.R.string.ok));
        EditText name = find(nameDialog, EditText.class, null);
        // an empty name keeps the dialog open
        name.setText("");
        AppStart.tap(ok);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        name.setText("VID_0001_cut");
        AppStart.tap(ok);

        // Saved next to the source, with .mp4 added to the entered name.
        File saved = new File(video.getParentFile(), "VID_0001_cut.mp4");
        assertTrue(saved.length() < video.length());
        // the samples of the chosen range: from the key frame at or before its start to its end
        int first = (int) (startMs * 1000 / (FRAME_US * KEY_EVERY)) * KEY_EVERY;
        int last = (int) (endMs * 1000 / FRAME_US);
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(saved.getPath());
        extractor.selectTrack(0);
        ByteBuffer sample = ByteBuffer.allocate(64);
        // Each sample from first to last must keep its size and byte value, carry a time shifted
        // so frame first is at 0, and keep its key flag; advance runs after each check.
        for (int i = first; i <= last; i++, extractor.advance()) {
            assertEquals(8 + i % 5, extractor.readSampleData(sample, 0));
            assertEquals((byte) i, sample.get(0));
            assertEquals((i - first) * FRAME_US, extractor.getSampleTime());
            assertEquals(i % KEY_EVERY == 0, (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0);
        }
        // No sample follows the last kept frame, so nothing past the range was written.
        assertEquals(-1, extractor.getSampleTrackIndex());
        extractor.release();
        assertTrue(cut.isFinishing());
        ImageEntity listed = MediaDatabase.getInstance().findByPath(saved.getPath());
        assertNotNull("the trimmed copy is listed", listed);
        assertTrue(listed.isVideo());
        // The listed length counts whole kept frames: frames 30 to 72 are 43 × 100 ms = 4 300 ms.
        assertEquals((last - first + 1) * FRAME_US / 1000, listed.getDuration());
    }

    /** The phone's storage fills up while a trimmed copy is finished: its muxer fails at stop. */
    @Implements(MediaMuxer.class)
    public static class FullStorage extends host.video.Mp4Muxer {
        /**
         * The output path from the constructor, kept so stop can tell a trimmed copy from other
         * files.
         */
        private String path;

        @Override
        @Implementation
        protected void __constructor__(String path, int format) throws java.io.IOException {
            this.path = path;
            // Records the path, then delegates so the parent muxer sets itself up as usual.
            super.__constructor__(path, format);
        }

        @Override
        @Implementation
        protected void stop() throws java.io.IOException {
            // Only the cut output fails; addVideo's source file, which also stops through this
            // class, is written normally.
            if (path.endsWith("_cut.mp4")) {
                throw new java.io.IOException("No space left on device");
            }
            super.stop();
        }
    }

    @Test
    @Config(shadows = FullStorage.class)
    public void trimOntoAFullStorageSavesNothing() throws Exception {
        File video = addVideo();
        VideoCutActivity cut = openCut(openVideoInViewer());
        AppStart.tap(cut.findViewById(R.id.cut_save));
        View nameDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(nameDialog, EditText.class, null).setText("VID_0001_cut");
        AppStart.tap(find(nameDialog, TextView.class, cut.getString(android.R.string.ok)));
        // The failed copy must not be left on storage, and the cut-failed string must be the
        // latest toast.
        assertFalse(new File(video.getParentFile(), "VID_0001_cut.mp4").exists());
        assertEquals(cut.getString(app.ids.StringIds.cutFailed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileNamedMp4ThatIsNoVideoCannotBeTrimmed() throws Exception {
        File notVideo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/VID_0001.mp4");
        notVideo.getParentFile().mkdirs();
        // 1024 bytes under a video's name, given the newest time so it becomes the album's first
        // cell.
        Files.write(notVideo.toPath(), new byte[1024]);
        notVideo.setLastModified(System.currentTimeMillis() + 3_600_000);
        VideoCutActivity cut = openCut(openVideoInViewer());
        // no length comes: the range and Save wait for it
        assertFalse(cut.findViewById(R.id.cut_range_view).isEnabled());
        assertFalse(cut.findViewById(R.id.cut_save).isEnabled());
    }

    static View row(RecyclerView list, String text) {
        // Returns the first laid-out row holding a shown TextView with exactly that text, or null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), TextView.class, text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void subtitleFromAFile() throws Exception {
        File video = addVideo();
        File srt = new File(video.getParentFile(), "VID_0001.srt");
        // A one-cue SRT beside the video, with the same base name.
        Files.write(srt.toPath(), "1\n00:00:01,000 --> 00:00:02,000\nHello\n".getBytes("UTF-8"));
        OldVideoPlayActivity player = openPlayer();
        AppStart.tap(player.findViewById(ResourceIds2.video_subtitle_file));
        Activity list = follow(player);
        RecyclerView files = list.findViewById(R.id.subtitle_recycler);
        // The rows are matched by the subtitle file's full path text.
        View file = row(files, srt.getPath());
        assertNotNull("the video's subtitle file is listed", file);
        AppStart.tap(file);
        assertTrue(list.isFinishing());
        // Choosing the file closes the list and stores its path on the video's database record.
        assertEquals(srt.getPath(), MediaDatabase.getInstance().findByPath(video.getPath()).getSubtitlePath());
    }

    @Test
    public void subtitleFromTheServer() throws Exception {
        File video = addVideo();
        // The served folder holds an English and a French subtitle for VID_0001 plus an unrelated
        // Other.srt.
        File folder = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "subtitle-server");
        new File(folder, "en").mkdirs();
        new File(folder, "fr").mkdirs();
        Files.write(new File(folder, "en/VID_0001.en.srt").toPath(), "1\n00:00:01,000 --> 00:00:02,000\nHello\n".getBytes("UTF-8"));
        Files.write(new File(folder, "fr/VID_0001.fr.srt").toPath(), "1\n00:00:01,000 --> 00:00:02,000\nBonjour\n".getBytes("UTF-8"));
        Files.write(new File(folder, "en/Other.srt").toPath(), "1\n".getBytes("UTF-8"));
        // Built on that folder with port argument 0; its address is read back with getAddress and
        // stored in the settings before the player opens.
        SubtitleServer server = new SubtitleServer(folder, 0);
        try {
            SettingsManager.getInstance().setSubtitleServer(server.getAddress());
            OldVideoPlayActivity player = openPlayer();
            AppStart.tap(player.findViewById(ResourceIds2.video_subtitle_search));
            // the search form, filled with the video's name and the device language (en)
            View form = dialogView(player, "SubtitleSearchDialog");
            AppStart.tap(form.findViewById(R.id.subtitle_confirm));
            View results = dialogView(player, "SubtitleListDialog");
            RecyclerView found = results.findViewById(R.id.subtitle_recycler);
            // Exactly one result: the English file for VID_0001, not the French one or Other.srt.
            assertEquals(1, found.getAdapter().getItemCount());
            AppStart.tap(found.getChildAt(0));
            AppStart.tap(results.findViewById(R.id.subtitle_confirm));
            String stored = MediaDatabase.getInstance().findByPath(video.getPath()).getSubtitlePath();
            // The chosen file lands in the subtitle directory under its server name, is linked to
            // the video, and holds the English cue.
            assertEquals(new File(app.core.StoragePaths.getSubtitleDir(), "VID_0001.en.srt").getAbsolutePath(), stored);
            assertTrue(new String(Files.readAllBytes(new File(stored).toPath()), "UTF-8").contains("Hello"));
        } finally {
            // stop runs in finally, so the server is stopped even when an assertion fails.
            server.stop();
        }
    }

    static View dialogView(FragmentActivity activity, String simpleName) {
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Matches by simple class name and needs a created view; fail throws, so the trailing
            // return null only satisfies the compiler.
            if (fragment.getClass().getSimpleName().equals(simpleName) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        fail("no " + simpleName + " shown");
        return null;
    }
}
