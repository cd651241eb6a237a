package com.prisario.photoeditor.view.editor.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.entity.FrameBean;

import java.io.File;

/**
 * Shows the photo with a frame laid over it: the frame's image (the "frame" file in the folder the
 * frame is unpacked to, as for templates) stretched over the whole photo.
 */
public class FrameView extends AppCompatImageView {
    private static final String FRAME_FILE = "frame";

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF photoArea = new RectF();
    private Bitmap frameBitmap;

    public FrameView(Context context) {
        super(context);
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lays the frame over the photo; null takes the frame away.
     */
    public void applyFrame(FrameBean.Frame frame) {
        frameBitmap = frame == null ? null : BitmapFactory.decodeFile(frame.getUnzipPath() + File.separator + FRAME_FILE);
        invalidate();
    }

    /**
     * The photo at its own size with the frame over it (the photo itself when there is no frame).
     * It may run off the main thread.
     */
    public Bitmap createFramedBitmap(Bitmap source) {
        Bitmap frame = frameBitmap;
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (frame != null) {
            new Canvas(result).drawBitmap(frame, null, new RectF(0, 0, result.getWidth(), result.getHeight()), framePaint);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frameBitmap != null && getDrawable() != null) {
            // The frame covers the photo where the image view has drawn it (its bounds, which
            // fitXY sets to the whole view).
            photoArea.set(getDrawable().getBounds());
            getImageMatrix().mapRect(photoArea);
            photoArea.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawBitmap(frameBitmap, null, photoArea, framePaint);
        }
    }
}
