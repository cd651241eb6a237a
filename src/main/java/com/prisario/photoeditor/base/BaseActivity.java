package com.prisario.photoeditor.base;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.prisario.base.activity.BActivity;

/**
 * Base of the editor's screens: an optional full-screen window, and initViews once the layout is
 * set.
 */
public abstract class BaseActivity extends BActivity {

    protected boolean isFullScreen() {
        return false;
    }

    protected void initViews(View view, Bundle savedInstanceState) {
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        initViews(view, savedInstanceState);
    }
}
