package media;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The video being played and the list it is played from. A grid or the preview hands over a
 * list and the video to start with (playVideo); the player screen reads them back, and files
 * deleted meanwhile leave the list (unindex). Play modes: 0 starts in the player screen, 1 goes
 * on from where the last video stopped, 2 means a video is playing now.
 */
public class MediaIndexer {
    private static final MediaIndexer instance = new MediaIndexer();

    private final List<ImageEntity> playlist = new ArrayList<>();
    private final PlayState playState = new PlayState();
    private ImageEntity playingEntity;
    private boolean previewEnabled = true;
    private boolean scanning;
    private int subtitleVersion;

    public static MediaIndexer getInstance() {
        return instance;
    }

    public synchronized void playVideo(List<ImageEntity> list, ImageEntity entity, int mode) {
        playlist.clear();
        if (list != null) {
            for (ImageEntity item : list) {
                if (item != null && !item.isImage()) {
                    playlist.add(item);
                }
            }
        }
        playingEntity = entity;
        playState.mode = mode;
    }

    public synchronized ImageEntity getPlayingEntity() {
        return playingEntity;
    }

    public synchronized List<ImageEntity> getPlaylist() {
        return new ArrayList<>(playlist);
    }

    public PlayState getPlayState() {
        return playState;
    }

    /**
     * Back to the player after a dialog over it closed.
     */
    public synchronized void resume() {
        if (playingEntity != null) {
            playState.mode = 2;
        }
    }

    /**
     * Marks that the playing video's subtitle changed, so the player loads it again.
     */
    public synchronized void onSubtitleChanged(ImageEntity entity) {
        if (entity != null && entity.equals(playingEntity)) {
            playingEntity = entity;
            subtitleVersion++;
        }
    }

    public synchronized int getSubtitleVersion() {
        return subtitleVersion;
    }

    /**
     * Drops a deleted or moved file from the list being played.
     */
    public synchronized void unindex(String key, ImageEntity entity) {
        playlist.remove(entity);
        if (entity != null && entity.equals(playingEntity)) {
            playingEntity = null;
            playState.mode = 0;
        }
    }

    public synchronized void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
    }

    public synchronized boolean isPreviewEnabled() {
        return previewEnabled;
    }

    /**
     * Set when the app comes back to the front with auto-play on, so the preview starts its video
     * again.
     */
    public synchronized void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    public synchronized boolean isScanning() {
        return scanning;
    }

    public static class PlayState {
        private volatile int mode;

        public int getMode() {
            return mode;
        }
    }
}
