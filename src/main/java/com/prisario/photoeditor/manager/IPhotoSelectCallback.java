package com.prisario.photoeditor.manager;

import android.app.Activity;

import java.util.List;

/**
 * Told the photos picked on the photo selection screen, with that screen, which it may finish.
 */
public interface IPhotoSelectCallback {

    void onPhotosSelected(Activity activity, List photos);
}
