package privacy;

import app.core.AppPrefs;

/** Whether the private albums are in use: they are while the private tab is not hidden. */
public final class PrivacyManager {

    private static final PrivacyManager INSTANCE = new PrivacyManager();

    private PrivacyManager() {
    }

    public static PrivacyManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return !AppPrefs.getInstance().isHidePrivacyTab();
    }
}
