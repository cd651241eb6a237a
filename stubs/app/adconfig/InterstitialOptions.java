// Stand-in for the maker's ad SDK (not served): shows no ad and hands control straight back.
package app.adconfig;

import java.util.HashMap;
import java.util.Map;

public class InterstitialOptions {

    private boolean enabled;
    private final Map<Integer, Boolean> typeEnabled = new HashMap<>();
    private final Map<String, Boolean> remoteDefaults = new HashMap<>();
    private final Map<String, Boolean> placementDefaults = new HashMap<>();

    public InterstitialOptions setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public InterstitialOptions setTypeEnabled(int type, boolean enabled) {
        typeEnabled.put(type, enabled);
        return this;
    }

    public InterstitialOptions setRemoteDefault(String key, boolean value) {
        remoteDefaults.put(key, value);
        return this;
    }

    public InterstitialOptions setPlacementDefault(String placement, boolean value) {
        placementDefaults.put(placement, value);
        return this;
    }
}
