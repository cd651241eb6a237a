package com.prisario.photoeditor.manager;

import android.os.Parcelable;

import java.util.List;

/**
 * Told the paths of the pictures an editor screen saved. It travels with the screen's params, so
 * it is Parcelable and must not hold on to the calling activity.
 */
public interface IPhotoSaveListener extends Parcelable {

    void onPhotosSaved(List allPath);
}
