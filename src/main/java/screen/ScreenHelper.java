package screen;

import android.app.Activity;

/**
 * Follows whether a screen is in front: resumed between resume() and pause().
 */
public class ScreenHelper {
    private final Activity activity;
    private boolean resumed;

    public ScreenHelper(Activity activity) {
        this.activity = activity;
    }

    public void resume() {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public boolean isResumed() {
        return resumed && !activity.isFinishing();
    }
}
