package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.base.BaseEditorActivity;
import android.app.Activity;

import com.prisario.gallery.R;

import com.prisario.photoeditor.manager.params.StitchParams;

/**
 * The stitch screen, opened by PhotoEditorLauncher with the photos to work on. It shows them; the
 * editing tools are not part of this app yet.
 */
public class StitchActivity extends BaseEditorActivity {

    public static void openActivity(Activity activity, int requestCode, StitchParams params) {
        start(activity, StitchActivity.class, requestCode, params);
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.editor_stitch);
    }
}
