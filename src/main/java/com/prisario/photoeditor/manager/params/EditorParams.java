package com.prisario.photoeditor.manager.params;

import android.os.Parcelable;

import com.prisario.gallery.entity.ImageEntity;

import java.util.Collections;

/**
 * Opens the single-photo editor (PhotoEditorLauncher.startEditor) on one gallery image. The share
 * delegate is what the editor hands the saved picture to when the user goes on to share it.
 */
public class EditorParams extends PhotoParams<EditorParams> {

    private ImageEntity imageEntity;
    private Parcelable goShareDelegate;

    public EditorParams setImageEntity(ImageEntity imageEntity) {
        this.imageEntity = imageEntity;
        return setPhotos(imageEntity == null ? null : Collections.singletonList(imageEntity));
    }

    public EditorParams setGoShareDelegate(Parcelable goShareDelegate) {
        this.goShareDelegate = goShareDelegate;
        return this;
    }

    public ImageEntity getImageEntity() {
        return imageEntity;
    }

    public Parcelable getGoShareDelegate() {
        return goShareDelegate;
    }
}
