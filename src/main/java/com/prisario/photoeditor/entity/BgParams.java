package com.prisario.photoeditor.entity;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The background settings of an editor's picture (kept by its view, saved by a panel before a
 * change and handed back to undo it): a plain colour, a gradient drawable, or an image (a picked
 * photo or an item of a background group) blurred by a level, 0 being sharp.
 */
public class BgParams {
    public static final int TYPE_COLOR = 0;
    public static final int TYPE_GRADIENT = 1;
    public static final int TYPE_IMAGE = 2;

    private int type = TYPE_COLOR;
    private int color = Color.WHITE;
    /** Resource id of the gradient drawable. */
    private int gradient;
    private Bitmap bitmap;
    /** Path of a picked photo shown as the image. */
    private String imagePath;
    /** Path of the group item shown as the image. */
    private String item;
    private int blurLevel;

    public BgParams() {
    }

    /**
     * A snapshot of other, which later changes to other do not reach.
     */
    public BgParams(BgParams other) {
        this.type = other.type;
        this.color = other.color;
        this.gradient = other.gradient;
        this.bitmap = other.bitmap;
        this.imagePath = other.imagePath;
        this.item = other.item;
        this.blurLevel = other.blurLevel;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getGradient() {
        return gradient;
    }

    public void setGradient(int gradient) {
        this.gradient = gradient;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public int getBlurLevel() {
        return blurLevel;
    }

    public void setBlurLevel(int blurLevel) {
        this.blurLevel = blurLevel;
    }
}
