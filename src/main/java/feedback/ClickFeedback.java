package feedback;

import android.view.View;

/**
 * The short press-in of a tapped button: it shrinks a little and springs back.
 */
public final class ClickFeedback {
    private static final ClickFeedback INSTANCE = new ClickFeedback();

    private ClickFeedback() {
    }

    public static ClickFeedback getInstance() {
        return INSTANCE;
    }

    public void perform(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setScaleX(0.85f);
        view.setScaleY(0.85f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
    }
}
