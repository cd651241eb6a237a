package com.prisario.photoeditor.manager.params;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.IPhotoSaveListener;

import java.util.ArrayList;
import java.util.List;

/**
 * What every editor screen is opened with: the photos to work on, the folder to save into and who
 * is told of the saved files. The setters return the params themselves, for chaining.
 */
public abstract class PhotoParams<T extends PhotoParams<T>> {

    private final ArrayList<ImageEntity> photos = new ArrayList<>();
    private String outputDir;
    private IPhotoSaveListener photoSaveListener;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setPhotos(List<ImageEntity> photos) {
        this.photos.clear();
        if (photos != null) {
            this.photos.addAll(photos);
        }
        return self();
    }

    public T setOutputDir(String outputDir) {
        this.outputDir = outputDir;
        return self();
    }

    public T setPhotoSaveListener(IPhotoSaveListener photoSaveListener) {
        this.photoSaveListener = photoSaveListener;
        return self();
    }

    public List<ImageEntity> getPhotos() {
        return photos;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public IPhotoSaveListener getPhotoSaveListener() {
        return photoSaveListener;
    }
}
