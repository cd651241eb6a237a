package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.base.BaseEditorActivity;
import android.app.Activity;

import com.prisario.gallery.R;

import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.manager.params.CollageParams;

/**
 * The collage screen, opened by PhotoEditorLauncher with the photos to work on. It shows them; the
 * editing tools are not part of this app yet.
 */
public class CollageActivity extends BaseEditorActivity {

    private FrameBean.Frame frame;

    public static void openActivity(Activity activity, int requestCode, CollageParams params) {
        start(activity, CollageActivity.class, requestCode, params);
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.editor_collage);
    }

    /** The frame over the collage, or null (the frame picker reads and sets it). */
    public FrameBean.Frame getFrame() {
        return frame;
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        onFrameChanged();
    }

    /** Redraws the collage with its frame; the collage canvas does it. */
    protected void onFrameChanged() {
    }
}
