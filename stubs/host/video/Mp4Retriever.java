/*
 * Stand-in for the phone's media metadata retriever (android.media.MediaMetadataRetriever) and for
 * the media info of its video player (android.media.MediaPlayer, android.widget.VideoView) for runs
 * under Robolectric, whose own retriever and player know only what a test has told them. The
 * retriever reads the file through the phone's media extractor (on the host, Mp4Extractor): it
 * answers the video track's length in ms, width, height and turn in degrees to extractMetadata, and
 * gives getFrameAtTime a plain black frame of the video's size (nothing is decoded). A file that the
 * extractor can't read gets no answer, as a phone's retriever gives none. The player takes a file's
 * length from the retriever and prepares with it; the VideoView prepares such a player on its video
 * and reports it to its prepared listener (or the failure to its error listener), as a phone's does.
 *
 * It is registered for every run (the start runner and the tests) through
 * src/test/resources/robolectric.properties (shadows=...).
 */
package host.video;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@Implements(MediaMetadataRetriever.class)
public class Mp4Retriever extends ShadowMediaMetadataRetriever {
    private MediaFormat video;

    @Implementation
    protected void setDataSource(String path) {
        super.setDataSource(path);
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            video = extractor.getTrackCount() > 0 ? extractor.getTrackFormat(0) : null;
        } catch (IOException | RuntimeException notAVideo) {
            video = null;
        } finally {
            extractor.release();
        }
    }

    @Implementation
    protected String extractMetadata(int key) {
        if (video != null) {
            switch (key) {
                case MediaMetadataRetriever.METADATA_KEY_DURATION:
                    return String.valueOf(video.getLong(MediaFormat.KEY_DURATION) / 1000);
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                    return String.valueOf(video.getInteger(MediaFormat.KEY_WIDTH));
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                    return String.valueOf(video.getInteger(MediaFormat.KEY_HEIGHT));
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                    return String.valueOf(video.getInteger(MediaFormat.KEY_ROTATION));
                default:
            }
        }
        return super.extractMetadata(key);
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        return video == null ? super.getFrameAtTime(timeUs, option)
                : Bitmap.createBitmap(video.getInteger(MediaFormat.KEY_WIDTH), video.getInteger(MediaFormat.KEY_HEIGHT), Bitmap.Config.RGB_565);
    }

    /** The player: a file is prepared with the length that the retriever reads from it. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        @Implementation
        protected void setDataSource(String path) throws IOException {
            try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                retriever.setDataSource(path);
                String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (length != null) {
                    addMediaInfo(DataSource.toDataSource(path), new MediaInfo(Integer.parseInt(length), 0));
                }
            }
            super.setDataSource(path);
        }
    }

    /** The VideoView: prepares a player on its video and reports it with its length. */
    @Implements(VideoView.class)
    public static class Video extends ShadowVideoView {
        @Implementation
        protected void setVideoURI(Uri uri) {
            super.setVideoURI(uri);
            MediaPlayer player = new MediaPlayer();
            player.setOnPreparedListener(prepared -> {
                setDuration(prepared.getDuration());
                if (getOnPreparedListener() != null) {
                    getOnPreparedListener().onPrepared(prepared);
                }
            });
            try {
                player.setDataSource(uri.getPath());
                player.prepareAsync();
            } catch (IOException | RuntimeException notAVideo) {
                if (getOnErrorListener() != null) {
                    getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        }
    }
}
