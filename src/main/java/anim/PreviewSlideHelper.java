package anim;

import android.app.Activity;
import android.view.View;

/**
 * The viewer's opening and closing: on show the content fades and grows into place, on dismiss it
 * fades and shrinks away, and then the listener hides the viewer.
 */
public class PreviewSlideHelper {

    public interface Listener {
        /** The opening animation starts. */
        void onSlideStart();

        /** The closing animation has ended. */
        void hide();
    }

    private static final long DURATION = 220;

    private final Activity activity;
    private final Listener listener;

    public PreviewSlideHelper(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Animates the background and the content in.
     */
    public void show(View background, View content) {
        listener.onSlideStart();
        if (background != null) {
            background.animate().cancel();
            background.setAlpha(0f);
            background.animate().alpha(1f).setDuration(DURATION).start();
        }
        if (content != null) {
            content.animate().cancel();
            content.setAlpha(0f);
            content.setScaleX(0.9f);
            content.setScaleY(0.9f);
            content.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION).start();
        }
    }

    /**
     * Animates the content out; the listener hides the viewer at the end. A finishing activity
     * hides it at once.
     */
    public void dismiss(View content) {
        if (content == null || activity.isFinishing()) {
            listener.hide();
            return;
        }
        content.animate().cancel();
        content.animate().alpha(0f).scaleX(0.9f).scaleY(0.9f).setDuration(DURATION).withEndAction(() -> {
            content.setAlpha(1f);
            content.setScaleX(1f);
            content.setScaleY(1f);
            listener.hide();
        }).start();
    }
}
