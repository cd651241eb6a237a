package com.prisario.gallery.view.recyclerview;

/** A row that shows when it is picked up for a drag and when it is put down again. */
public interface DragSelectableItem {

    void onItemSelected();

    void onItemReleased();
}
