/*
 * Gives the runtime permission names the start screen asks for as plain strings, one method per
 * kind: storage read and write, image and video reading, media location, and access to only the
 * photos the user picked.
 */
package app.permissions.list;

import android.Manifest;

/**
 * The permission names that the start screen asks for, by kind.
 */
public final class PermissionList {

    private PermissionList() {
    }

    public static String readStorage() {
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static String writeStorage() {
        return Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    public static String readImages() {
        return Manifest.permission.READ_MEDIA_IMAGES;
    }

    public static String readVideos() {
        return Manifest.permission.READ_MEDIA_VIDEO;
    }

    public static String mediaLocation() {
        return Manifest.permission.ACCESS_MEDIA_LOCATION;
    }

    public static String partialMediaAccess() {
        return Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED;
    }
}
