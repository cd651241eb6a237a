package com.prisario.gallery.view.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/** Tells the list the height of one row of the given view type, decorations included. */
public interface HeaderSizeProvider {

    int getHeaderHeight(RecyclerView parent, int viewType);
}
