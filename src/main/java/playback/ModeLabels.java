package playback;

import com.prisario.gallery.R;

/**
 * Labels of the video play modes (SettingsManager playMode).
 */
public abstract class ModeLabels {
    public static final int[] labels = {R.string.play_mode_order, R.string.play_mode_single, R.string.play_mode_random};
}
