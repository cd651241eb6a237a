package com.prisario.photoeditor.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

import app.filter.Filter;

/**
 * A photo of the collage: its file (or a bitmap given directly), the glitch filter set on it, and
 * the filtered picture the collage draws. A file is decoded on first use, upright and at most
 * {@link #MAX_SIZE} pixels on its longer side.
 */
public class CollagePhoto {

    public static final int MAX_SIZE = 1600;

    private final String path;
    private Bitmap bitmap;
    private Filter glitchFilter;
    private Bitmap filteredBitmap;

    public CollagePhoto(String path) {
        this.path = path;
    }

    public CollagePhoto(Bitmap bitmap) {
        this.path = null;
        this.bitmap = bitmap;
    }

    public String getPath() {
        return path;
    }

    /**
     * The photo without its filter, or null when its file cannot be decoded.
     */
    public Bitmap getBitmap() {
        if (bitmap == null && path != null) {
            bitmap = decode(path);
        }
        return bitmap;
    }

    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    /**
     * Sets the filter (null for none) and filters the photo with it at the filter's present
     * intensity; a later change of the intensity takes effect when the filter is set again.
     */
    public void setGlitchFilter(Filter glitchFilter) {
        this.glitchFilter = glitchFilter;
        Bitmap source = getBitmap();
        filteredBitmap = (glitchFilter == null || source == null) ? null : glitchFilter.apply(source);
    }

    /**
     * The picture to draw: the filtered photo, or the photo itself when no filter is set.
     */
    public Bitmap getDisplayBitmap() {
        return filteredBitmap != null ? filteredBitmap : getBitmap();
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        int degrees = 0;
        try {
            degrees = new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            // No readable orientation: the picture is taken as upright.
        }
        if (degrees == 0) {
            return decoded;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
    }
}
