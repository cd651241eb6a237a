package com.prisario.photoeditor.entity;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

/**
 * A picture of the multi-fit editor: its file and the transformation its thumbnail is drawn with
 * (its rotation and crop).
 */
public class MultiFitPhoto {
    private final String realPath;
    private final Transformation<Bitmap> transformation;

    public MultiFitPhoto(String realPath, Transformation<Bitmap> transformation) {
        this.realPath = realPath;
        this.transformation = transformation;
    }

    public String getRealPath() {
        return realPath;
    }

    public Transformation<Bitmap> getTransformation() {
        return transformation;
    }
}
