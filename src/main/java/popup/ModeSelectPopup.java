/*
 * Builds the two rows and one focusable popup once, in the constructor, and reuses that popup for
 * every show. A tap on a row dismisses the window before it reports the row's zero-based index, so
 * the listener always runs with the popup already closed. setSelectedMode restyles the rows in
 * place, whether or not the popup is showing, and never calls the listener itself.
 */
package popup;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ids.StringIds;
import app.resources.ColorIds;

/**
 * The choice of what the brush's size bar sets, shown under its label: row 0 the eraser size,
 * row 1 the brush size. The listener gets the row tapped. The selected mode counts the rows from
 * 1 (1: eraser size, 2: brush size); its row is shown in the accent colour.
 */
public class ModeSelectPopup {

    public interface OnModeSelectedListener {
        void onModeSelected(int index);
    }

    /**
     * Colour of the unselected rows; setSelectedMode puts a row back to it when the row loses the
     * selection.
     */
    private static final int TEXT_COLOR = 0xFF212121;

    private final PopupWindow window;
    private final TextView[] rows;
    private final int accentColor;

    public ModeSelectPopup(Context context, final OnModeSelectedListener listener) {
        accentColor = ContextCompat.getColor(context, ColorIds.accent);
        // Twelve density-independent pixels, rounded; rows take twice this sideways, so at density
        // 2.0 that is 24 px above and below and 48 px at the sides.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int[] labels = {StringIds.eraserSize, StringIds.brushSize};
        rows = new TextView[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // Copy of i for the anonymous listener, which may capture only effectively final
            // locals.
            final int index = i;
            TextView row = new TextView(context);
            row.setText(labels[i]);
            row.setTextColor(TEXT_COLOR);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // window is assigned after this loop, but a row can be tapped only once the
                    // popup shows, by which time the field is set.
                    window.dismiss();
                    listener.onModeSelected(index);
                }
            });
            content.addView(row);
            rows[i] = row;
        }
        // Focusable, so the popup takes key events such as Back; with outside touches enabled, a
        // touch outside it also closes it.
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        window.setOutsideTouchable(true);
    }

    public void setSelectedMode(int mode) {
        for (int i = 0; i < rows.length; i++) {
            // The mode counts from 1, so mode 2 highlights rows[1]; 0 or any value above 2
            // highlights no row and resets both.
            boolean selected = i + 1 == mode;
            rows[i].setTextColor(selected ? accentColor : TEXT_COLOR);
            rows[i].setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void show(View anchor) {
        // Opens below the anchor, aligned with its left edge.
        window.showAsDropDown(anchor);
    }
}
