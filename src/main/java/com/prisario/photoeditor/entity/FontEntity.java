/*
 * Holds one downloadable font's language, thumbnail path, download path, unpack folder and its
 * place in the user's order, and carries them between Android components as a Parcelable. Equality
 * and hashing rest only on the download path, so two entries with the same download path but other
 * thumbnails or orders count as one in hash sets and maps.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One downloadable font: its language, its thumbnail, where it is downloaded from and where it
 * is unpacked.
 */
public class FontEntity implements Parcelable {
    private String language;
    private String thumbPath;
    private String downloadPath;
    private String unzipPath;
    /**
     * Has no getter: it is set through setSort and otherwise only travels through the parcel.
     */
    private int sort;

    public FontEntity() {
    }

    /**
     * The sort position stays 0 until setSort is called.
     */
    public FontEntity(String language, String thumbPath, String downloadPath, String unzipPath) {
        this.language = language;
        this.thumbPath = thumbPath;
        this.downloadPath = downloadPath;
        this.unzipPath = unzipPath;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one order without
     * the other shifts every later field.
     */
    protected FontEntity(Parcel in) {
        language = in.readString();
        thumbPath = in.readString();
        downloadPath = in.readString();
        unzipPath = in.readString();
        sort = in.readInt();
    }

    public static final Creator<FontEntity> CREATOR = new Creator<FontEntity>() {
        @Override
        public FontEntity createFromParcel(Parcel in) {
            return new FontEntity(in);
        }

        @Override
        public FontEntity[] newArray(int size) {
            return new FontEntity[size];
        }
    };

    public String getLanguage() {
        return language;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    /**
     * The font's place in the user's order of fonts.
     */
    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Two fonts are the same when they are downloaded from the same path.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof FontEntity && downloadPath != null && downloadPath.equals(((FontEntity) o).downloadPath);
    }

    @Override
    public int hashCode() {
        // Hashes the same field equals compares, so equal fonts fall in the same bucket; a null
        // path hashes to 0.
        return downloadPath == null ? 0 : downloadPath.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(language);
        dest.writeString(thumbPath);
        dest.writeString(downloadPath);
        dest.writeString(unzipPath);
        dest.writeInt(sort);
    }
}
