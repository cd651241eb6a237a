package com.prisario.gallery.view.recyclerview;

/** A sectioned list: tells which positions are section headers (full width rows). */
public interface StickyHeaderAdapter {

    boolean isSectionHeader(int position);
}
