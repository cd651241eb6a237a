package com.prisario.gallery.entity;

import java.util.ArrayList;
import java.util.List;

/** The header of a group of images in a list (a date or a folder), with the images under it. */
public class ImageGroupEntity extends BaseImageEntity {

    private final List<ImageEntity> images = new ArrayList<>();

    @Override
    public boolean isGroup() {
        return true;
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    @Override
    public int getChildCount() {
        return images.size();
    }
}
