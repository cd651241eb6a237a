/*
 * Carries a screen's new Configuration to subscribers. It is built only through create and keeps
 * the reference it was given.
 */
package event;

import android.content.res.Configuration;

/**
 * The device configuration of a screen changed (e.g. orientation).
 */
public class ConfigurationEvent {
    private final Configuration configuration;

    private ConfigurationEvent(Configuration configuration) {
        this.configuration = configuration;
    }

    public static ConfigurationEvent create(Configuration configuration) {
        return new ConfigurationEvent(configuration);
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
