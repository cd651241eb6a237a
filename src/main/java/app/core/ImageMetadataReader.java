/*
 * Copies the capture date and GPS location from ExifInterface, and the duration and location from
 * MediaMetadataRetriever, into an ImageEntity. Each reader swallows its exceptions. The location
 * readers write -360 to both coordinates when no usable location is found, while the date and
 * duration readers then leave the entity unchanged.
 */
package app.core;

import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;

import java.util.Date;

public abstract class ImageMetadataReader {

    /**
     * Strings longer than 20 characters, such as those with fractional seconds, are tried with the
     * millisecond parser first. Others, such as the 19-character "2020:01:01 12:00:00", go
     * straight to parseExifDateTime. A date is stored only when it lies above 10^12 ms and below
     * the entity's upper bound.
     */
    public static void readExifDate(ImageEntity entity, ExifInterface exif, DateFormatter dateFormatter) {
        Date dateParsed = null;
        try {
            String dateTimeString = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (!TextUtils.isEmpty(dateTimeString)) {
                if (dateTimeString.length() > 20) {
                    dateParsed = dateFormatter.parseExifDateTimeMillis(dateTimeString);
                }
                if (dateParsed == null) {
                    Date date = dateFormatter.parseExifDateTime(dateTimeString);
                    dateParsed = date != null ? date : null;
                }
                if (dateParsed != null) {
                    long exifDateMillis = dateParsed.getTime();
                    // Ignore implausibly early timestamps and those past the entity's upper bound
                    if (exifDateMillis > 1000000000000L && exifDateMillis < entity.getDateUpperBound()) {
                        entity.setDateTaken(exifDateMillis);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void readExifLatLong(ImageEntity entity, ExifInterface exif) {
        try {
            float[] latLong = new float[2];
            exif.getLatLong(latLong);
            // A coordinate of exactly 0 counts as missing, so points on the equator or the prime
            // meridian are stored as -360.
            if (latLong[0] == 0.0f || latLong[1] == 0.0f) {
                // -360 marks a missing location
                entity.setLatitude(-360.0);
                entity.setLongitude(-360.0);
            } else {
                double latitude = latLong[0];
                double longitude = latLong[1];
                entity.setLatitude(latitude);
                entity.setLongitude(longitude);
            }
        } catch (Exception ignored) {
            entity.setLatitude(-360.0);
            entity.setLongitude(-360.0);
        }
    }

    public static void readVideoDuration(ImageEntity entity, MediaMetadataRetriever retriever) {
        long durationMs;
        try {
            // A null value makes parseLong throw, which is caught; zero or negative durations are
            // not stored.
            durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if (durationMs > 0L) {
                entity.setDuration(durationMs);
            }
        } catch (Exception ignored) {
        }
    }

    public static void readVideoLocation(ImageEntity entity, MediaMetadataRetriever retriever) {
        String latAndLong = null;
        String latitude = null;
        String longitude = null;
        try {
            latAndLong = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
            // Split the location string at the sign that starts the longitude
            for (int i = 0; i < latAndLong.toCharArray().length; i++) {
                char charCode = latAndLong.toCharArray()[i];
                if ((charCode == '+' || charCode == '-') && i > 0) {
                    latitude = latAndLong.substring(0, i);
                    longitude = latAndLong.substring(i, latAndLong.toCharArray().length);
                    break;
                }
            }
            if (latitude != null) {
                // Strips everything except digits, dots and signs, so "-122.0840/" parses as
                // -122.084. A null location string throws inside the loop and ends in the -360
                // branch.
                String target = "[^0-9.+-]+";
                entity.setLatitude(Double.parseDouble(latitude.replaceAll(target, "")));
                entity.setLongitude(Double.parseDouble(longitude.replaceAll(target, "")));
            } else {
                entity.setLatitude(-360.0);
                entity.setLongitude(-360.0);
            }
        } catch (Exception ignored) {
            entity.setLatitude(-360.0);
            entity.setLongitude(-360.0);
        }
    }
}
