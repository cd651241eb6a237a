package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.base.BaseEditorActivity;
import android.app.Activity;

import android.graphics.Bitmap;

import com.prisario.gallery.R;

import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.view.editor.frame.FrameView;

/**
 * The multi-fit screen, opened by PhotoEditorLauncher with the photos to work on. It shows them; the
 * editing tools are not part of this app yet.
 */
public class MultiFitActivity extends BaseEditorActivity {

    private FrameBean.Frame frame;

    public static void openActivity(Activity activity, int requestCode, MultiFitParams params) {
        start(activity, MultiFitActivity.class, requestCode, params);
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.editor_multi_fit);
    }

    /** The frame over the saved picture, or null (the frame picker reads and sets it). */
    public FrameBean.Frame getFrame() {
        return frame;
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
    }

    /** The photos as the base saves them, with the frame over them. */
    @Override
    protected Bitmap renderResult() {
        Bitmap result = super.renderResult();
        if (result == null || frame == null) {
            return result;
        }
        FrameView frameView = new FrameView(this);
        frameView.applyFrame(frame);
        return frameView.createFramedBitmap(result);
    }
}
