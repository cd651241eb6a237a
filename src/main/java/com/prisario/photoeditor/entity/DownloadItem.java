package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One downloadable item of the editor (a frame or a template): its preview on the server, where it
 * is downloaded from and where the zip is saved and unpacked.
 */
public abstract class DownloadItem implements Parcelable {
    private String preview;
    private String downloadPath;
    private String savePath;
    private String unzipPath;

    protected DownloadItem() {
    }

    protected DownloadItem(Parcel in) {
        preview = in.readString();
        downloadPath = in.readString();
        savePath = in.readString();
        unzipPath = in.readString();
    }

    public String getPreview() {
        return preview;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    /**
     * Two items of the same kind are the same when they are downloaded from the same path.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && downloadPath != null && downloadPath.equals(((DownloadItem) o).downloadPath);
    }

    @Override
    public int hashCode() {
        return downloadPath == null ? 0 : downloadPath.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(preview);
        dest.writeString(downloadPath);
        dest.writeString(savePath);
        dest.writeString(unzipPath);
    }
}
