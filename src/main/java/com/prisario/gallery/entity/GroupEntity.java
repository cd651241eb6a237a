/*
 * Holds one album or album group. The constructors chain, and each sets the same defaults before
 * adding an album id, a name and a path. Parcelling writes every field in one fixed order and
 * reads it back in the same order, with nested cover albums written through this class's own
 * CREATOR. Equality and hashing use only albumId, bucketId, groupId and the album path ignoring
 * case. Counts, cover and name play no part in them.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An album or a group of albums. The stored part is a row of the {@code album} table of gallery.db
 * (database/GalleryDatabaseHelper): album_id is the kind of a built-in album (2 favorites, 3 videos,
 * 4 collages, 5 downloads, 6 locations, 7 screenshots, ...), group_type the id of a group (0 for a
 * plain album) and group_parent the id of the group that holds it. The rest is worked out when the
 * albums are listed: the cover (path, orientation), the number of items and their newest date.
 */
public class GroupEntity implements Parcelable, GroupParent {

    private long id;
    private int albumId;
    private String albumPath;
    private String bucketName;
    private int bucketId;
    private int sort;
    private int imageSortType;
    private boolean imageSortDesc;
    private int photoAlbumSort;
    private int videoAlbumSort;
    private int defaultSort;
    private long pinTime;
    private int albumType;
    private String coverPath;
    private long createTime;
    private long lastModify;
    private int groupId;
    private int parentId;
    private String path;
    /**
     * Each count is set on its own; nothing here keeps count equal to imageCount plus videoCount.
     */
    private int count;
    private int imageCount;
    private int videoCount;
    private int orientation;
    /**
     * Part of getSignatureKey, so changing it changes the key.
     */
    private long coverLastModify;
    private long dateTaken;
    private long size;
    private boolean hide;
    /**
     * Stays null until set or until getCoverAlbumList creates it.
     */
    private List<GroupEntity> coverAlbumList;

    public GroupEntity() {
        // Three sort fields and defaultSort start at 9999 and albumType at 1, until a setter
        // changes them.
        sort = 9999;
        photoAlbumSort = 9999;
        videoAlbumSort = 9999;
        defaultSort = 9999;
        albumType = 1;
    }

    public GroupEntity(int albumId) {
        this();
        this.albumId = albumId;
    }

    public GroupEntity(int albumId, String bucketName) {
        this(albumId);
        this.bucketName = bucketName;
    }

    public GroupEntity(int albumId, String bucketName, String albumPath) {
        this(albumId, bucketName);
        this.albumPath = albumPath;
        if (albumPath != null) {
            // Lower-casing first gives paths that differ only in case the same bucketId. A null
            // path leaves bucketId at 0.
            this.bucketId = albumPath.toLowerCase().hashCode();
        }
    }

    protected GroupEntity(Parcel in) {
        // Reads must follow writeToParcel field for field. A field added to one side but not the
        // other shifts every later value.
        id = in.readLong();
        albumId = in.readInt();
        albumPath = in.readString();
        bucketName = in.readString();
        bucketId = in.readInt();
        sort = in.readInt();
        imageSortType = in.readInt();
        imageSortDesc = in.readByte() != 0;
        photoAlbumSort = in.readInt();
        videoAlbumSort = in.readInt();
        defaultSort = in.readInt();
        pinTime = in.readLong();
        albumType = in.readInt();
        coverPath = in.readString();
        createTime = in.readLong();
        lastModify = in.readLong();
        groupId = in.readInt();
        parentId = in.readInt();
        path = in.readString();
        count = in.readInt();
        imageCount = in.readInt();
        videoCount = in.readInt();
        orientation = in.readInt();
        coverLastModify = in.readLong();
        dateTaken = in.readLong();
        size = in.readLong();
        hide = in.readByte() != 0;
        // A list written as null by writeTypedList comes back null here. getCoverAlbumList then
        // replaces it with an empty list.
        coverAlbumList = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(albumId);
        dest.writeString(albumPath);
        dest.writeString(bucketName);
        dest.writeInt(bucketId);
        dest.writeInt(sort);
        dest.writeInt(imageSortType);
        // Booleans travel as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        dest.writeByte((byte) (imageSortDesc ? 1 : 0));
        dest.writeInt(photoAlbumSort);
        dest.writeInt(videoAlbumSort);
        dest.writeInt(defaultSort);
        dest.writeLong(pinTime);
        dest.writeInt(albumType);
        dest.writeString(coverPath);
        dest.writeLong(createTime);
        dest.writeLong(lastModify);
        dest.writeInt(groupId);
        dest.writeInt(parentId);
        dest.writeString(path);
        dest.writeInt(count);
        dest.writeInt(imageCount);
        dest.writeInt(videoCount);
        dest.writeInt(orientation);
        dest.writeLong(coverLastModify);
        dest.writeLong(dateTaken);
        dest.writeLong(size);
        dest.writeByte((byte) (hide ? 1 : 0));
        // Each cover album is written in full, including its own cover list, so nested groups
        // parcel recursively.
        dest.writeTypedList(coverAlbumList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupEntity> CREATOR = new Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel in) {
            return new GroupEntity(in);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getImageSortType() {
        return imageSortType;
    }

    public void setImageSortType(int imageSortType) {
        this.imageSortType = imageSortType;
    }

    public boolean isImageSortDesc() {
        return imageSortDesc;
    }

    public void setImageSortDesc(boolean imageSortDesc) {
        this.imageSortDesc = imageSortDesc;
    }

    public int getPhotoAlbumSort() {
        return photoAlbumSort;
    }

    public void setPhotoAlbumSort(int photoAlbumSort) {
        this.photoAlbumSort = photoAlbumSort;
    }

    public int getVideoAlbumSort() {
        return videoAlbumSort;
    }

    public void setVideoAlbumSort(int videoAlbumSort) {
        this.videoAlbumSort = videoAlbumSort;
    }

    public int getDefaultSort() {
        return defaultSort;
    }

    public void setDefaultSort(int defaultSort) {
        this.defaultSort = defaultSort;
    }

    public long getPinTime() {
        return pinTime;
    }

    public void setPinTime(long pinTime) {
        this.pinTime = pinTime;
    }

    public int getAlbumType() {
        return albumType;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public long getCoverLastModify() {
        return coverLastModify;
    }

    public void setCoverLastModify(long coverLastModify) {
        this.coverLastModify = coverLastModify;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    /** Albums shown on the cover of a group. */
    public List<GroupEntity> getCoverAlbumList() {
        // Never returns null. The list returned is the stored one, so adding to it changes this
        // entity.
        if (coverAlbumList == null) {
            coverAlbumList = new ArrayList<>();
        }
        return coverAlbumList;
    }

    public void setCoverAlbumList(List<GroupEntity> coverAlbumList) {
        this.coverAlbumList = coverAlbumList;
    }

    /** A group of albums (it has a group id of its own). */
    public boolean isGroup() {
        return groupId != 0;
    }

    /** A plain album, not a group. */
    public boolean isAlbum() {
        return !isGroup();
    }

    public boolean isPin() {
        // A pin time of 0 or below counts as not pinned.
        return pinTime > 0;
    }

    /** Changes with the cover, so a cached cover thumbnail of an older file is not reused. */
    public String getSignatureKey() {
        // Example: path "/a/b.jpg", coverLastModify 1700 and orientation 90 give
        // "/a/b.jpg_1700_90". A null path gives the text "null" at the front.
        return path + "_" + coverLastModify + "_" + orientation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GroupEntity)) return false;
        GroupEntity other = (GroupEntity) o;
        // Two entries for the same album with different counts, covers or names are equal.
        if (albumId != other.albumId || bucketId != other.bucketId || groupId != other.groupId) return false;
        // Paths "/DCIM/Cam" and "/dcim/cam" count as the same album.
        return albumPath == null ? other.albumPath == null : albumPath.equalsIgnoreCase(other.albumPath);
    }

    @Override
    public int hashCode() {
        // Mirrors equals by lower-casing the path. Example: albumId 2, bucketId 0, groupId 0 and a
        // null path give (2·31+0)·31+0 = 1922, then 1922·31+0 = 59582.
        int h = albumId * 31 + bucketId;
        h = h * 31 + groupId;
        return h * 31 + (albumPath == null ? 0 : albumPath.toLowerCase().hashCode());
    }

    @Override
    public String toString() {
        // Shows only albumId, name and path.
        return "GroupEntity{albumId=" + albumId + ", name=" + bucketName + ", path=" + albumPath + "}";
    }
}
