package com.prisario.gallery.entity;

import android.content.Context;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import java.util.Locale;

/** The shooting details of a photo, read from its EXIF data (androidx ExifInterface). */
public class ExifInfo {

    private ExifInterface exif;

    private ExifInfo() {
    }

    /** Never null; a file without readable EXIF data gives null for every value. */
    public static ExifInfo fromPath(String path) {
        ExifInfo info = new ExifInfo();
        if (!TextUtils.isEmpty(path)) {
            try {
                info.exif = new ExifInterface(path);
            } catch (Exception ignored) {
            }
        }
        return info;
    }

    private String attr(String tag) {
        if (exif == null) return null;
        String value = exif.getAttribute(tag);
        return TextUtils.isEmpty(value) ? null : value.trim();
    }

    private double number(String tag) {
        return exif == null ? 0 : exif.getAttributeDouble(tag, 0);
    }

    public String getMake() {
        return attr(ExifInterface.TAG_MAKE);
    }

    public String getModel() {
        return attr(ExifInterface.TAG_MODEL);
    }

    public String getLens() {
        return attr(ExifInterface.TAG_LENS_MODEL);
    }

    public String getCaption() {
        return attr(ExifInterface.TAG_IMAGE_DESCRIPTION);
    }

    /** Maker and model, e.g. "Google Pixel 6". */
    public String getCamera() {
        String make = getMake();
        String model = getModel();
        if (make == null) return model;
        if (model == null || model.toLowerCase(Locale.US).startsWith(make.toLowerCase(Locale.US))) {
            return model == null ? make : model;
        }
        return make + " " + model;
    }

    /** e.g. "f/1.8". */
    public String getAperture() {
        double f = number(ExifInterface.TAG_F_NUMBER);
        if (f <= 0) f = number(ExifInterface.TAG_APERTURE_VALUE) > 0 ? Math.pow(2, number(ExifInterface.TAG_APERTURE_VALUE) / 2) : 0;
        return f > 0 ? String.format(Locale.US, "f/%.1f", f) : null;
    }

    /** Exposure time, e.g. "1/120s". */
    public String getShutter(Context context) {
        double t = number(ExifInterface.TAG_EXPOSURE_TIME);
        if (t <= 0) return null;
        if (t >= 1) return String.format(Locale.US, "%.1fs", t);
        return "1/" + Math.round(1 / t) + "s";
    }

    public String getIso() {
        String iso = attr(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY);
        return iso == null || "0".equals(iso) ? null : "ISO" + iso;
    }

    /** Focal length, e.g. "4.38mm". */
    public String getSizeText() {
        double f = number(ExifInterface.TAG_FOCAL_LENGTH);
        return f > 0 ? String.format(Locale.US, "%.2fmm", f) : null;
    }

    /** Diagonal angle of view from the 35 mm equivalent focal length, e.g. "75°". */
    public String getViewAngle(Context context) {
        double f35 = number(ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM);
        if (f35 <= 0) return null;
        double angle = Math.toDegrees(2 * Math.atan(43.27 / (2 * f35)));
        return Math.round(angle) + "°";
    }

    /** Megapixels and dimensions, e.g. "12.2MP 4032×3024". */
    public String getPixelText(Context context) {
        if (exif == null) return null;
        int w = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
        int h = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
        if (w <= 0 || h <= 0) return null;
        return String.format(Locale.US, "%.1fMP %d×%d", w * (double) h / 1e6, w, h);
    }

    /** The scene the camera was set for (landscape, portrait, night), or null for a standard shot. */
    public String getSpecialType() {
        if (exif == null) return null;
        switch (exif.getAttributeInt(ExifInterface.TAG_SCENE_CAPTURE_TYPE, 0)) {
            case 1:
                return "Landscape";
            case 2:
                return "Portrait";
            case 3:
                return "Night";
            default:
                return null;
        }
    }
}
