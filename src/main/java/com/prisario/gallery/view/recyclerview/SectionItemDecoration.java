/*
 * Draws, over the list, the title of the section the first visible row belongs to. The title is a
 * 36 dp band at the top. The band is not drawn while that section's own header row is fully in
 * view. When the next header row comes within the band's height, the band is shifted up with it.
 * Titles come from SectionTitleAdapter and header rows from StickyHeaderAdapter.
 */
package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the title of the section at the top of a sectioned list pinned while its rows scroll
 * under it; the next section's title pushes it out.
 */
public class SectionItemDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter headerAdapter;
    private final SectionTitleAdapter titleAdapter;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;
    private final int padding;

    public SectionItemDecoration(Context context, StickyHeaderAdapter headerAdapter, SectionTitleAdapter titleAdapter) {
        this.headerAdapter = headerAdapter;
        this.titleAdapter = titleAdapter;
        float density = context.getResources().getDisplayMetrics().density;
        height = (int) (36 * density);
        padding = (int) (16 * density);
        TypedValue value = new TypedValue();
        int color = 0xFFFFFFFF;
        // Uses the theme's background colour only when it resolves to a plain colour value. A
        // reference to something else keeps the white default.
        if (context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            color = value.data;
        }
        background.setColor(color);
        text.setColor(0xFF808080);
        text.setTextSize(14 * density);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // No adapters or no children means there is nothing to pin.
        if (headerAdapter == null || titleAdapter == null || parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        String title = titleAdapter.getSectionTitle(position);
        // Skips blank titles. Also skips when the first child is a header row that is fully
        // visible, because the row itself shows the title.
        if (title == null || title.isEmpty() || (headerAdapter.isSectionHeader(position) && first.getTop() >= 0)) {
            return;
        }
        int top = 0;
        // The next section's header pushes the pinned one up.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            // Only the first later header row that reaches into the band's height counts.
            if (childPosition != RecyclerView.NO_POSITION && headerAdapter.isSectionHeader(childPosition) && child.getTop() < height) {
                // Moves the band up by how far that header has entered it. For example, with a
                // height of 99 and a header top at 60, top becomes -39.
                top = Math.min(0, child.getTop() - height);
                break;
            }
        }
        canvas.drawRect(0, top, parent.getWidth(), top + height, background);
        Paint.FontMetrics metrics = text.getFontMetrics();
        // Centres the text vertically. For example, with ascent -30 and descent 8, the baseline is
        // top + height / 2 + 11.
        float baseline = top + height / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(title, padding, baseline, text);
    }
}
