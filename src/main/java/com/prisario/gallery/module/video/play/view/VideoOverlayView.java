package com.prisario.gallery.module.video.play.view;

import com.prisario.gallery.R;

/**
 * The controls laid over a playing video. OVERLAY_NAMES labels the overlay modes (SettingsManager
 * overlayMode).
 */
public class VideoOverlayView {
    public static final int[] OVERLAY_NAMES = {R.string.overlay_mode_always, R.string.overlay_mode_auto_hide, R.string.overlay_mode_never};
}
