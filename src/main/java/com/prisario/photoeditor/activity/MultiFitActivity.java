package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.base.BaseEditorActivity;
import android.app.Activity;

import com.prisario.gallery.R;

import com.prisario.photoeditor.manager.params.MultiFitParams;

/**
 * The multi-fit screen, opened by PhotoEditorLauncher with the photos to work on. It shows them; the
 * editing tools are not part of this app yet.
 */
public class MultiFitActivity extends BaseEditorActivity {

    public static void openActivity(Activity activity, int requestCode, MultiFitParams params) {
        start(activity, MultiFitActivity.class, requestCode, params);
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.editor_multi_fit);
    }
}
