/*
 * Paints its text underlined in one fixed colour and passes taps to an optional listener.
 */
package span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Link-styled text in one colour; a tap goes to the click listener.
 */
public class LinkClickSpan extends ClickableSpan {
    private final int color;
    private View.OnClickListener onClickListener;

    public LinkClickSpan(int color) {
        this.color = color;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View widget) {
        // With no listener set, a tap does nothing.
        if (onClickListener != null) {
            onClickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Overrides the link colour a ClickableSpan would normally take, so the constructor's
        // colour always shows.
        paint.setColor(color);
        paint.setUnderlineText(true);
    }
}
