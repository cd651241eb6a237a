package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.base.BaseEditorActivity;
import android.app.Activity;

import com.prisario.gallery.R;

import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.manager.params.FreestyleParams;

/**
 * The freestyle screen, opened by PhotoEditorLauncher with the photos to work on. It shows them; the
 * editing tools are not part of this app yet.
 */
public class FreestyleActivity extends BaseEditorActivity {

    private FrameBean.Frame frame;

    public static void openActivity(Activity activity, int requestCode, FreestyleParams params) {
        start(activity, FreestyleActivity.class, requestCode, params);
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.editor_freestyle);
    }

    /** The frame the frame sheet sets, or null; the freestyle canvas is not part of this app yet. */
    public FrameBean.Frame getFrame() {
        return frame;
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
    }
}
