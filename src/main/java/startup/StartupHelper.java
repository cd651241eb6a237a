package startup;

import android.app.Activity;
import android.os.Bundle;

/**
 * Called once from the main screen's creation, with its saved state. The first commit does not say
 * what runs at that point beyond what MainActivity itself does, so it does nothing more.
 */
public final class StartupHelper {
    private static final StartupHelper INSTANCE = new StartupHelper();

    private StartupHelper() {
    }

    public static StartupHelper getInstance() {
        return INSTANCE;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }
}
