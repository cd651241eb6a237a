package audio;

import android.content.Context;
import android.media.AudioManager;

import util.AppContext;

/**
 * The device's music playback as the app sees it: whether some player is sounding, and pausing it
 * by taking the audio focus (players that follow the focus rules pause when they lose it).
 */
public class AudioPlayer {
    private static final AudioPlayer INSTANCE = new AudioPlayer();

    private final AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> {
    };

    private AudioPlayer() {
    }

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    private AudioManager audioManager() {
        Context context = AppContext.getInstance().getContext();
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isPlaying() {
        AudioManager manager = audioManager();
        return manager != null && manager.isMusicActive();
    }

    @SuppressWarnings("deprecation")
    public void pause() {
        AudioManager manager = audioManager();
        if (manager != null) {
            manager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }
}
