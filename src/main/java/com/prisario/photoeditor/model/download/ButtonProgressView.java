/*
 * Shows a download button whose label, background colour and a drawn fill bar follow one state
 * field. setProgress carries it through downloading into downloaded, and onDraw paints the bar
 * between the background and the text.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.prisario.gallery.R;

/**
 * The download button of a group's details page: state 0 "Download", 1 downloading (the bar
 * filled by the progress, with its percent), 2 downloaded ("Use"). The progress is a percent;
 * reaching 100 makes it downloaded.
 */
public class ButtonProgressView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state;
    private float progress;

    public ButtonProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setState(0);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        setText(state == 0 ? R.string.editor_download : state == 2 ? R.string.editor_use : R.string.downloading);
        setBackgroundColor(state == 2 ? 0xFF2E7D32 : 0xFF1565C0);
        invalidate();
    }

    public void setProgress(float progress) {
        // Clamped to 0..100, so 150 counts as 100 and turns the button downloaded, while a
        // negative value draws an empty bar.
        this.progress = Math.max(0f, Math.min(100f, progress));
        if (this.progress >= 100f) {
            setState(2);
            return;
        }
        // Sets the field directly instead of calling setState(1), so the percent text set below,
        // 42.7 shown as 42, is not replaced by the plain downloading label.
        state = 1;
        setBackgroundColor(0xFF546E7A);
        setText(getContext().getString(R.string.editor_download_percent, (int) this.progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == 1) {
            paint.setColor(0xFF1565C0);
            // Fill width is width times percent over 100: at 40 on a 200-pixel button the bar runs
            // 80 pixels. It is drawn before super.onDraw so the text lands on top.
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
        }
        super.onDraw(canvas);
    }
}
