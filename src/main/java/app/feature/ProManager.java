package app.feature;

/**
 * Whether the paid version is unlocked. No purchase can be made or restored in this build, so the
 * answer stays "not paid" and the paid-only entries stay hidden.
 */
public final class ProManager {

    private static final ProManager INSTANCE = new ProManager();

    private ProManager() {
    }

    public static ProManager getInstance() {
        return INSTANCE;
    }

    public boolean isPro() {
        return false;
    }
}
