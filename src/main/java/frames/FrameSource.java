package frames;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Reads frames and the size of a video file. One retriever is kept open for the last video asked
 * about, until release; calls come from one worker thread.
 */
public class FrameSource {

    private MediaMetadataRetriever retriever;
    private String currentPath;

    private MediaMetadataRetriever open(ImageEntity entity) {
        String path = entity.getPath();
        if (retriever != null && path != null && path.equals(currentPath)) {
            return retriever;
        }
        release();
        MediaMetadataRetriever newRetriever = new MediaMetadataRetriever();
        try {
            newRetriever.setDataSource(path);
        } catch (RuntimeException e) {
            try {
                newRetriever.release();
            } catch (Exception ignored) {
            }
            return null;
        }
        retriever = newRetriever;
        currentPath = path;
        return retriever;
    }

    /**
     * The first frame, scaled so that its longer side is at most size pixels; null when the file
     * cannot be read.
     */
    public Bitmap getFrame(ImageEntity entity, int size) {
        MediaMetadataRetriever source = open(entity);
        if (source == null) {
            return null;
        }
        Bitmap frame = source.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (frame == null || size <= 0) {
            return frame;
        }
        int longer = Math.max(frame.getWidth(), frame.getHeight());
        if (longer <= size) {
            return frame;
        }
        float scale = (float) size / longer;
        Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)), Math.max(1, Math.round(frame.getHeight() * scale)), true);
        if (scaled != frame) {
            frame.recycle();
        }
        return scaled;
    }

    /**
     * {width, height, duration in ms, rotation in degrees}; zeros for what cannot be read.
     */
    public int[] getVideoSize(ImageEntity entity) {
        int[] size = new int[4];
        MediaMetadataRetriever source = open(entity);
        if (source == null) {
            return size;
        }
        size[0] = parse(source.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        size[1] = parse(source.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        size[2] = parse(source.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        size[3] = parse(source.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        return size;
    }

    /**
     * The frame nearest to timeMs, scaled to width x height; null when none can be read.
     */
    public Bitmap getScaledFrame(ImageEntity entity, int timeMs, int width, int height) {
        MediaMetadataRetriever source = open(entity);
        if (source == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap frame = source.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (frame == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
        if (scaled != frame) {
            frame.recycle();
        }
        return scaled;
    }

    public void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            retriever = null;
            currentPath = null;
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
