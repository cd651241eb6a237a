/*
 * Cuts a time range out of a video into a new MP4 by copying its compressed samples, with no
 * decoding or re-encoding. start claims a shared running flag, then cut works on a worker thread.
 * cut feeds a MediaExtractor into a MediaMuxer, shifts every timestamp so the output begins at
 * zero, and posts progress to the main thread at most every 100 ms. The result goes to the
 * CutListener on the main thread unless cancel was called first; a failed or cancelled cut deletes
 * the destination file.
 */
package cut;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Copies the range start..end (milliseconds) of a video into a new MP4 file without re-encoding:
 * the samples of every audio and video track are taken from the key frame at or before start up to
 * end. Runs on its own thread; one cut at a time.
 */
public class VideoCutTask {
    /**
     * Static, so only one cut runs at a time across all instances; start claims it with
     * compareAndSet and the worker clears it in its finally block.
     */
    private static final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * 2 MiB (2,097,152 bytes), the buffer that every sample is read into before it is written; a
     * sample has to fit in it.
     */
    private static final int BUFFER_SIZE = 2 * 1024 * 1024;

    /**
     * Posts progress and the result to the main looper, as CutListener expects.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the worker thread reads it while the UI thread sets it.
     */
    private volatile boolean cancelled;

    public static boolean isRunning() {
        return running.get();
    }

    public void start(ImageEntity entity, String destPath, long startMs, long endMs, CutListener listener) {
        // While another cut runs, this call returns without starting and the listener never hears
        // back.
        if (!running.compareAndSet(false, true)) {
            return;
        }
        Thread thread = new Thread(() -> {
            boolean ok = false;
            try {
                ok = cut(entity, destPath, startMs, endMs, listener);
            } catch (Exception e) {
                ok = false;
            } finally {
                // The flag is cleared before the result is posted, so by the time onCutComplete
                // runs a new cut can start.
                running.set(false);
            }
            if (!ok) {
                // A failed, cancelled or thrown cut leaves a partial or empty MP4, which is
                // removed here.
                new File(destPath).delete();
            }
            if (cancelled) {
                return;
            }
            final String result = ok ? destPath : null;
            handler.post(() -> {
                if (!cancelled && listener != null) {
                    listener.onCutComplete(result);
                }
            });
        }, "VideoCutTask");
        thread.start();
    }

    public void cancel() {
        cancelled = true;
    }

    private boolean cut(ImageEntity entity, String destPath, long startMs, long endMs, CutListener listener) throws Exception {
        // An empty or reversed range is a failure before any file is created.
        if (endMs <= startMs) {
            return false;
        }
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        // The extractor and muxer count time in microseconds, so 2,500 ms becomes 2,500,000 µs.
        long startUs = startMs * 1000L;
        long endUs = endMs * 1000L;
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        try {
            extractor.setDataSource(entity.getPath());
            muxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] trackMap = new int[trackCount];
            int videoTrack = -1;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // -1 marks a track that is not copied; the copy loop skips its samples.
                trackMap[i] = -1;
                if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    continue;
                }
                extractor.selectTrack(i);
                trackMap[i] = muxer.addTrack(format);
                if (mime.startsWith("video/") && videoTrack < 0) {
                    videoTrack = i;
                }
            }
            // MediaMuxer takes the orientation hint only before start, so the source rotation is
            // read first; 0 when it cannot be read.
            muxer.setOrientationHint(readRotation(entity));
            muxer.start();
            started = true;
            // Seeks back to the sync sample at or before start, so the output opens on a key frame
            // and can begin a little before the requested start.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            long lastReport = 0;
            while (!cancelled) {
                int track = extractor.getSampleTrackIndex();
                if (track < 0) {
                    break;
                }
                long time = extractor.getSampleTime();
                // Samples come interleaved in time order, so the first one past end ends the copy
                // for every track.
                if (time > endUs) {
                    break;
                }
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                if (trackMap[track] >= 0) {
                    if (firstUs < 0) {
                        // The first copied sample becomes time zero: with a key frame at 4,800,000
                        // µs, a sample at 5,000,000 µs is written at 200,000 µs.
                        firstUs = time;
                    }
                    info.offset = 0;
                    info.size = size;
                    info.presentationTimeUs = Math.max(0, time - firstUs);
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(trackMap[track], buffer, info);
                }
                long now = System.currentTimeMillis();
                // Samples before start (from the key frame onward) send no progress. With start
                // 5,000 ms and end 15,000 ms, a sample at 10,000,000 µs reports (10,000,000 −
                // 5,000,000) / 10,000,000 = 0.5.
                if (now - lastReport > 100 && time >= startUs) {
                    lastReport = now;
                    final float progress = Math.min(1F, (time - startUs) * 1F / (endUs - startUs));
                    handler.post(() -> {
                        if (!cancelled && listener != null) {
                            listener.onCutProgress(progress);
                        }
                    });
                }
                extractor.advance();
            }
            // Success needs the cut not to have been cancelled and at least one sample to have
            // been written.
            return !cancelled && firstUs >= 0;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    // stop is only valid after start; the inner finally releases the muxer even
                    // when stop throws.
                    if (started) {
                        muxer.stop();
                    }
                } finally {
                    muxer.release();
                }
            }
        }
    }

    private static int readRotation(ImageEntity entity) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(entity.getPath());
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // The rotation metadata is a degree count given as text; if it is absent or unreadable
            // the hint is 0.
            return rotation == null ? 0 : Integer.parseInt(rotation);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
