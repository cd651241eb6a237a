package com.prisario.gallery.view.recyclerview;

/** What a list shows beside its scroll thumb: the title of the section at a position. */
public interface SlidingSelectListener {

    String getBubbleText(int position);

    void onScrolled(int position);
}
