package com.prisario.gallery.module.edit;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.IPhotoSaveListener;

import java.io.File;
import java.util.List;

import app.mediastore.MediaStoreManager;
import database.MediaDatabase;
import event.EditInsertEvent;
import event.EventBus;

/**
 * Goes with the photo editor opened on a gallery image: when the editor saves the edited picture,
 * the new file joins the media store and the gallery's data, and the open viewer is told
 * (EditInsertEvent; replace when the editor wrote over the source file). It travels to the editor
 * in a Parcel, so it holds only the source path.
 */
public class PhotoEditSaveDelegate implements IPhotoSaveListener {
    private final String sourcePath;

    public PhotoEditSaveDelegate(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    protected PhotoEditSaveDelegate(Parcel in) {
        sourcePath = in.readString();
    }

    @Override
    public void onPhotosSaved(List allPath) {
        if (allPath == null) return;
        for (Object item : allPath) {
            if (item == null) continue;
            File file = new File(item.toString());
            if (!file.isFile()) continue;
            ImageEntity entity = new ImageEntity();
            entity.setPath(file.getAbsolutePath());
            entity.setSize(file.length());
            entity.setDateModified(file.lastModified());
            entity.setDateTaken(file.lastModified());
            entity.setAlbumPath(file.getParent());
            File parent = file.getParentFile();
            entity.setBucketName(parent == null ? "" : parent.getName());
            MediaDatabase.getInstance().insertOrUpdateImage(entity);
            MediaStoreManager.getInstance().addToMediaStore(entity.getPath());
            EventBus.getInstance().post(new EditInsertEvent(entity, file.getAbsolutePath().equals(sourcePath)));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sourcePath);
    }

    public static final Parcelable.Creator<PhotoEditSaveDelegate> CREATOR = new Parcelable.Creator<PhotoEditSaveDelegate>() {
        @Override
        public PhotoEditSaveDelegate createFromParcel(Parcel in) {
            return new PhotoEditSaveDelegate(in);
        }

        @Override
        public PhotoEditSaveDelegate[] newArray(int size) {
            return new PhotoEditSaveDelegate[size];
        }
    };
}
