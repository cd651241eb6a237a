/*
 * Previews one video in a MediaPlayer while the user picks the cut range. setVideo builds the
 * player and prepares it asynchronously; until onPrepared fires, every control does nothing. Once
 * playing, progressTask polls the position on the main thread every 50 ms, reports it through the
 * Listener and pauses back at startPosition once endPosition is reached. release stops the polling
 * and frees the player, and setVideo calls it before opening the next video.
 */
package cut;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Plays one video inside the range start..end (milliseconds) for the cut screen: playback starts
 * at start, stops and goes back to start at end, and reports its position while playing.
 */
public class VideoPlayer {
    /**
     * Milliseconds between position polls, so about 20 reports a second while playing.
     */
    private static final int PROGRESS_INTERVAL = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private Listener listener;
    private ImageEntity entity;
    private boolean prepared;
    private int startPosition;
    private int endPosition;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !prepared) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            // The player does not stop at the range end by itself: this poll pauses it and rewinds
            // it to the range start, which is what the listener is told.
            if (position >= endPosition) {
                pause();
                seekTo(startPosition, false);
                position = startPosition;
            }
            if (listener != null) {
                listener.onProgress(position);
            }
            // The loop posts itself again only while playing, so pause or the end-of-range stop
            // ends it.
            if (isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setVideo(ImageEntity entity) {
        // Releasing first drops the old player and any pending poll before the new video opens.
        release();
        this.entity = entity;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            int duration = mp.getDuration();
            // Fills in a duration, width and height that the entity lacks, using what the player
            // read from the file.
            if (entity.getDuration() <= 0 && duration > 0) {
                entity.setDuration(duration);
            }
            if (entity.getWidth() <= 0 || entity.getHeight() <= 0) {
                entity.setWidth(mp.getVideoWidth());
                entity.setHeight(mp.getVideoHeight());
            }
            startPosition = 0;
            // The range starts out as the whole video; when the player reports no duration, the
            // entity's stored duration is used.
            endPosition = duration > 0 ? duration : (int) entity.getDuration();
            if (listener != null) {
                listener.onPrepared(entity);
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            // At the natural end of the file, polling stops and the position goes back to the
            // range start.
            handler.removeCallbacks(progressTask);
            seekTo(startPosition, false);
            if (listener != null) {
                listener.onPlayStateChanged(false);
            }
        });
        try {
            mediaPlayer.setDataSource(entity.getPath());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // An unopenable file leaves the player unprepared, so play, pause and seek all return
            // at once.
            prepared = false;
            Log.e("VideoPlayer", "Cannot open video: " + entity.getPath(), e);
        }
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void play() {
        if (mediaPlayer == null || !prepared || isPlaying()) {
            return;
        }
        int position = mediaPlayer.getCurrentPosition();
        // Outside the range (for example at or after the end) playback restarts from the range
        // start.
        if (position < startPosition || position >= endPosition) {
            mediaPlayer.seekTo(startPosition);
        }
        mediaPlayer.start();
        // Any queued poll is removed before one is posted, so only one polling loop ever runs.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        if (listener != null) {
            listener.onPlayStateChanged(true);
        }
    }

    public void pause() {
        if (!isPlaying()) {
            return;
        }
        mediaPlayer.pause();
        handler.removeCallbacks(progressTask);
        if (listener != null) {
            listener.onPlayStateChanged(false);
        }
    }

    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Moves to position; with play the video plays on from there.
     */
    public void seekTo(int position, boolean play) {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        mediaPlayer.seekTo(position);
        if (play) {
            play();
        }
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
        // While paused, the player moves to the new start so the preview shows that frame; while
        // playing, it keeps going.
        if (mediaPlayer != null && prepared && !isPlaying()) {
            mediaPlayer.seekTo(startPosition);
        }
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        // Nothing seeks here; the next poll enforces the new end.
        this.endPosition = endPosition;
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        prepared = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
    }

    public interface Listener {
        void onPrepared(ImageEntity entity);

        void onProgress(int progress);

        void onPlayStateChanged(boolean isPlaying);
    }
}
