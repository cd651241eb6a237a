package com.prisario.gallery.base;

import android.os.Bundle;
import android.view.View;

import app.core.TimeFormatUtil;
import app.resources.ResourceIds2;
import app.theme.ThemeColors;

import com.prisario.gallery.view.CustomToolbarLayout;

/**
 * Base for gallery screens that sets up the optional toolbar when the layout has one, rebuilds the
 * options menu on theme changes, and resets the shared time formatting each time a view becomes
 * ready.
 */
public abstract class BaseGalleryActivity extends BaseActivity {
    protected CustomToolbarLayout toolbarLayout;

    public static boolean isSecureWindow() {
        return false;
    }

    @Override
    public void onSkinChanged(ThemeColors theme) {
        super.onSkinChanged(theme);
        invalidateOptionsMenu();
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        // Layouts without this view leave toolbarLayout null and the setup is skipped.
        toolbarLayout = rootView.findViewById(ResourceIds2.toolbarLayout);
        if (toolbarLayout != null) {
            if (shouldShowPrivacy()) {
                toolbarLayout.setup(this, "");
            }
        }
        TimeFormatUtil.reset();
    }
}
