/*
 * Wraps a Photo with its editing state: a path that can be changed, a rotation angle first read
 * from the file's EXIF data, and a Transformation. Each flip, rotation or filter call replaces the
 * Transformation field with the one returned by the matching Transformation method, and the filter
 * getters read from whichever Transformation is current.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;

import support.media.exif.ExifReader;

import lib.module.editor.filter.image.filters.AdjustFilter;
import lib.module.editor.filter.image.filters.Filter;
import lib.module.editor.filter.transform.Transformation;

import java.io.IOException;

public class PicSewPhoto {
    private Photo photo;
    private String realPath;
    private int rotationDegrees;
    private Transformation transformation;

    public PicSewPhoto(Context context, Photo photo) {
        this.photo = photo;
        this.realPath = photo.getPath();
        this.transformation = new Transformation(context);
        // If the EXIF data cannot be read, the error is printed and rotationDegrees stays 0, so
        // the photo is still created.
        try {
            rotationDegrees = new ExifReader(photo.getPath()).getRotationDegrees();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Filter getAdjustFilter() {
        return transformation.getAdjustFilter();
    }

    public Filter getFilter() {
        return transformation.getFilter();
    }

    public int getFilterSetPosition() {
        return transformation.getFilterSetPosition();
    }

    public Photo getPhoto() {
        return photo;
    }

    public String getRealPath() {
        return realPath;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public Transformation getTransformation() {
        return transformation;
    }

    public void hFlip(Context context) {
        // A horizontal flip passes 0 degrees and changes only the transform, not rotationDegrees.
        this.transformation = transformation.applyTransform(context, 0, true, false);
    }

    public void rotate(Context context) {
        // The angle is never wrapped: starting from 90, four calls give 450.
        rotationDegrees += 90;
        this.transformation = transformation.applyTransform(context, 90, false, false);
    }

    public void setAdjustFilter(Context context, AdjustFilter adjustFilter) {
        this.transformation = transformation.withAdjustFilter(context, adjustFilter);
    }

    public void setFilter(Context context, Filter filter, int position) {
        this.transformation = transformation.withFilter(context, filter, position);
    }

    /**
     * realPath starts as the photo's own path and can be changed here, while getPhoto still
     * returns the original Photo.
     */
    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public void setRotationDegrees(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    public void vFlip(Context context) {
        // A vertical flip passes 0 degrees and changes only the transform, not rotationDegrees.
        this.transformation = transformation.applyTransform(context, 0, false, true);
    }
}
