package com.prisario.gallery.entity;

/**
 * An item of an image list: either a media item (ImageEntity) or the header of a group of them
 * (ImageGroupEntity), such as the items of one date or one folder. The title is the group's label;
 * a media item carries the label of the group it is listed under.
 */
public abstract class BaseImageEntity {

    protected String title;

    /** True for a group header row. */
    public boolean isGroup() {
        return false;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Items of one group share this key. */
    public String getGroupKey() {
        return title == null ? "" : title;
    }

    /** Number of items under a header; 0 for a media item. */
    public int getChildCount() {
        return 0;
    }

    /** True for a header row (SelectableImageAdapter lists the others as its media type 2). */
    public boolean isValid() {
        return isGroup();
    }

    public boolean isHidden() {
        return false;
    }
}
