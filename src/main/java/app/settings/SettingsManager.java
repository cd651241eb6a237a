package app.settings;

import app.prefs.PrefsBase;

/**
 * The video and slideshow player settings, kept in their own preferences file. The setting
 * dialogs write them and the settings screen and the players read them.
 */
public class SettingsManager extends PrefsBase {
    private static volatile SettingsManager instance;

    private SettingsManager() {
        super("video_settings_sp");
    }

    public static SettingsManager getInstance() {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager();
                }
            }
        }
        return instance;
    }

    /** The address of the subtitle server that the online search asks (e.g. http://host:port); none at first. */
    public String getSubtitleServer() {
        return getString("subtitle_server", null);
    }

    public void setSubtitleServer(String server) {
        putString("subtitle_server", server);
    }

    /** The video overlay mode, an index into VideoOverlayView.OVERLAY_NAMES. */
    public int getOverlayMode() {
        return getInt("overlay_mode", 0);
    }

    public void setOverlayMode(int mode) {
        putInt("overlay_mode", mode);
    }

    /** The play mode, an index into ThumbnailOptions.NAMES. */
    public int getPlayMode() {
        return getInt("play_mode", 0);
    }

    public void setPlayMode(int mode) {
        putInt("play_mode", mode);
    }

    /** The interval, in seconds. */
    public int getInterval() {
        return getInt("interval", 10);
    }

    public void setInterval(int seconds) {
        putInt("interval", seconds);
    }

    public boolean isPreviewEnabled() {
        return getBoolean("preview_enabled", true);
    }

    public void setPreviewEnabled(boolean enabled) {
        putBoolean("preview_enabled", enabled);
    }

    public boolean isLoopPlay() {
        return getBoolean("loop_play", false);
    }

    public void setLoopPlay(boolean loop) {
        putBoolean("loop_play", loop);
    }

    public boolean isResumePlayback() {
        return getBoolean("resume_playback", true);
    }

    public void setResumePlayback(boolean resume) {
        putBoolean("resume_playback", resume);
    }

    public boolean isAutoRotate() {
        return getBoolean("auto_rotate", false);
    }

    public void setAutoRotate(boolean autoRotate) {
        putBoolean("auto_rotate", autoRotate);
    }
}
