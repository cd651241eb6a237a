/*
 * Keeps the entries and the chosen index as its own state and shows the chosen entry as its text.
 * Each tap builds a new ListPopupWindow over the current entries, anchored below this view;
 * picking an item updates index and text, then forwards the click.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ListPopupWindow;

/**
 * Shows the chosen entry of a string array; a tap opens the list of entries below it. Picking an
 * entry makes it the chosen one and tells the item click listener.
 */
public class CustomSpinner extends AppCompatTextView implements View.OnClickListener {

    /**
     * Empty until setEntries, so a tap before it opens an empty list.
     */
    private CharSequence[] entries = new CharSequence[0];
    private int selectedPosition;
    private AdapterView.OnItemClickListener onItemClickListener;

    public CustomSpinner(Context context) {
        this(context, null);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setEntries(int arrayRes) {
        entries = getResources().getTextArray(arrayRes);
        // A new array always resets the choice to the first entry, or to blank text when it is
        // empty.
        selectedPosition = 0;
        setText(entries.length > 0 ? entries[0] : "");
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onClick(View view) {
        // A fresh popup per tap, so entries replaced since the last tap are shown.
        ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, entries));
        popup.setOnItemClickListener((parent, itemView, position, id) -> {
            popup.dismiss();
            // Updated before the listener runs, so getSelectedPosition inside the listener already
            // returns the new index.
            selectedPosition = position;
            setText(entries[position]);
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(parent, itemView, position, id);
            }
        });
        popup.show();
    }
}
