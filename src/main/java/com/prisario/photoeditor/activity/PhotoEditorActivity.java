package com.prisario.photoeditor.activity;

import android.app.Activity;

import com.prisario.gallery.R;

import com.prisario.photoeditor.manager.params.EditorParams;

/**
 * The single-photo editor screen, opened by PhotoEditorLauncher with the photos to work on. It shows them; the
 * editing tools are not part of this app yet.
 */
public class PhotoEditorActivity extends EditorHostActivity {

    public static void openActivity(Activity activity, int requestCode, EditorParams params) {
        start(activity, PhotoEditorActivity.class, requestCode, params);
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.editor_photo);
    }
}
