// Stands in for the maker's com.lb.library.configuration.ConfigurationFrameLayout (not served).
package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import listener.ConfigurationListener;

public class ConfigurationFrameLayout extends FrameLayout {
    private ConfigurationListener configurationListener;
    public ConfigurationFrameLayout(Context context) {
        super(context);
    }

    public ConfigurationFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener rebuilds its content for each new configuration.
     */
    public void setConfigurationListener(ConfigurationListener listener) {
        this.configurationListener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (configurationListener != null) {
            configurationListener.rebuildContent(newConfig);
        }
    }
}
