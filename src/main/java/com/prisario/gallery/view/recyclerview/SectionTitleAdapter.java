package com.prisario.gallery.view.recyclerview;

/** A sectioned list: the title of the section at a position and the rows that section takes. */
public interface SectionTitleAdapter {

    String getSectionTitle(int position);

    int getItemSpan(int position);
}
