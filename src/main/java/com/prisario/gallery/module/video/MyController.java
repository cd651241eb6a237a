package com.prisario.gallery.module.video;

import android.os.Handler;
import android.os.Looper;

/**
 * Whether the player's controls are shown: a tap on the video shows them, and they hide again
 * after a few seconds of playback. The screen draws them through its VisibilityListener.
 */
public class MyController {
    private static final long HIDE_DELAY = 3000;

    public interface VisibilityListener {
        void show();

        void hide();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideTask = this::hide;
    private VisibilityListener visibilityListener;
    private boolean showing;

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Shows the controls and hides them after the delay unless autoHide is false. */
    public void show(boolean autoHide) {
        showing = true;
        handler.removeCallbacks(hideTask);
        if (visibilityListener != null) {
            visibilityListener.show();
        }
        if (autoHide) {
            handler.postDelayed(hideTask, HIDE_DELAY);
        }
    }

    public void hide() {
        showing = false;
        handler.removeCallbacks(hideTask);
        if (visibilityListener != null) {
            visibilityListener.hide();
        }
    }

    public void toggle() {
        if (showing) {
            hide();
        } else {
            show(true);
        }
    }

    void release() {
        handler.removeCallbacks(hideTask);
    }
}
