// Stands in for the maker's com.lb.library.configuration.ConfigurationLinearLayout (not served):
// a LinearLayout that reports configuration changes to its listener.
package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ConfigurationLinearLayout extends LinearLayout {
    private OnConfigurationChangedListener listener;

    public ConfigurationLinearLayout(Context context) {
        super(context);
    }

    public ConfigurationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnConfigurationChangedListener(OnConfigurationChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (listener != null) {
            listener.onConfigurationChanged(newConfig);
        }
    }

    public interface OnConfigurationChangedListener {
        void onConfigurationChanged(Configuration configuration);
    }
}
