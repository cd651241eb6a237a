// Stand-in for the maker's configuration-aware layouts library (com.lb.library.configuration, not
// served): the callback a ConfigurationFrameLayout calls when the configuration changes.
package listener;

import android.content.res.Configuration;

public interface ConfigurationListener {
    void rebuildContent(Configuration configuration);
}
