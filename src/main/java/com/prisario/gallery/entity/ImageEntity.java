/*
 * Holds one media item's database, MediaStore, place, subtitle, private-store and trash fields,
 * and derives flags and keys from them. The state flags come from times being positive:
 * collectTime marks a favorite, deleteTime the trash and privateTime the private albums, and an
 * encrypted item is a private one that also keeps a non-empty originalPath. Equality, hashCode and
 * getKey all go by the path with letter case ignored, and fall back to id when there is no path,
 * so one file spelled in different case counts as one item. The object travels between components
 * as a Parcel, written and read field by field in one fixed order.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

/**
 * One photo or video. It carries the columns of the {@code image} table of gallery.db (see
 * database/GalleryDatabaseHelper) and of the MediaStore row it was read from, plus the state of the
 * private store (private albums) and of the trash, where the item is kept under another path and
 * remembers its original one.
 */
public class ImageEntity extends BaseImageEntity implements Parcelable, Cloneable {

    /**
     * Same numbers as the MediaStore media type column uses for images (1) and videos (3); isImage
     * treats every value other than 3 as an image.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 3;

    /**
     * Row id, used as the identity only when path is null (see equals, hashCode and getKey).
     */
    private long id;
    private long mediaId;
    private String path;
    private long size;
    private long dateTaken;
    private long dateModified;
    private double latitude;
    private double longitude;
    private String countryName;
    private String adminArea;
    private String subAdminArea;
    private String locality;
    private String subLocality;
    private String thoroughfare;
    private String address;
    private String locationName;
    private int mediaType;
    private int bucketId;
    private String bucketName;
    private int orientation;
    private int width;
    private int height;
    private long duration;
    private long videoStartTime;
    /**
     * Above zero marks a favorite; zero or below means it is not one (isFavorite).
     */
    private long collectTime;
    private long excludeTime;
    /**
     * Above zero means trashed; isRecycled, isReadOnly and isInFavoriteStore all depend on it.
     */
    private long deleteTime;
    /**
     * Above zero means private; together with a non-empty originalPath the item also counts as
     * encrypted.
     */
    private long privateTime;
    private String subtitlePath;
    private int subtitleOffset;
    private int subtitleIndex;
    private int subtitleStatus;
    private String note;
    /**
     * Null makes getAlbumName fall back to bucketName; an empty string is returned as is and does
     * not fall back.
     */
    private String albumName;
    private String targetPath;
    /**
     * Where the file lived before it was moved; when non-empty, getEditedPath returns it instead
     * of path and isEncrypted can be true.
     */
    private String originalPath;
    private String privacyPath;
    private String displayName;
    private String sourceAlbumName;
    /**
     * Not written to the Parcel, so an item rebuilt from a Parcel has no group until setGroup is
     * called.
     */
    private ImageGroupEntity group;
    private int indexInGroup;
    private long sortValue;

    /**
     * New items count as images until setMediaType says otherwise.
     */
    public ImageEntity() {
        mediaType = MEDIA_TYPE_IMAGE;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field added to one must
     * be added at the same place in the other, or every later value is read from the wrong slot.
     * title is a field of the superclass.
     */
    protected ImageEntity(Parcel in) {
        id = in.readLong();
        mediaId = in.readLong();
        path = in.readString();
        size = in.readLong();
        dateTaken = in.readLong();
        dateModified = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        countryName = in.readString();
        adminArea = in.readString();
        subAdminArea = in.readString();
        locality = in.readString();
        subLocality = in.readString();
        thoroughfare = in.readString();
        address = in.readString();
        locationName = in.readString();
        mediaType = in.readInt();
        bucketId = in.readInt();
        bucketName = in.readString();
        orientation = in.readInt();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
        videoStartTime = in.readLong();
        collectTime = in.readLong();
        excludeTime = in.readLong();
        deleteTime = in.readLong();
        privateTime = in.readLong();
        subtitlePath = in.readString();
        subtitleOffset = in.readInt();
        subtitleIndex = in.readInt();
        subtitleStatus = in.readInt();
        note = in.readString();
        albumName = in.readString();
        targetPath = in.readString();
        originalPath = in.readString();
        privacyPath = in.readString();
        indexInGroup = in.readInt();
        sortValue = in.readLong();
        title = in.readString();
        displayName = in.readString();
        sourceAlbumName = in.readString();
    }

    /**
     * This order is the layout the Parcel constructor reads back; string fields may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(mediaId);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(dateTaken);
        dest.writeLong(dateModified);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(countryName);
        dest.writeString(adminArea);
        dest.writeString(subAdminArea);
        dest.writeString(locality);
        dest.writeString(subLocality);
        dest.writeString(thoroughfare);
        dest.writeString(address);
        dest.writeString(locationName);
        dest.writeInt(mediaType);
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
        dest.writeInt(orientation);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
        dest.writeLong(videoStartTime);
        dest.writeLong(collectTime);
        dest.writeLong(excludeTime);
        dest.writeLong(deleteTime);
        dest.writeLong(privateTime);
        dest.writeString(subtitlePath);
        dest.writeInt(subtitleOffset);
        dest.writeInt(subtitleIndex);
        dest.writeInt(subtitleStatus);
        dest.writeString(note);
        dest.writeString(albumName);
        dest.writeString(targetPath);
        dest.writeString(originalPath);
        dest.writeString(privacyPath);
        dest.writeInt(indexInGroup);
        dest.writeLong(sortValue);
        dest.writeString(title);
        dest.writeString(displayName);
        dest.writeString(sourceAlbumName);
    }

    /**
     * Zero because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable to rebuild items, singly or as arrays, from a Parcel.
     */
    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel in) {
            return new ImageEntity(in);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };

    /**
     * Copy made through super.clone; since the class is Cloneable the checked exception is not
     * expected, and the AssertionError turns it into an unchecked failure if it ever occurs.
     */
    public ImageEntity copy() {
        try {
            return (ImageEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getAdminArea() {
        return adminArea;
    }

    public void setAdminArea(String adminArea) {
        this.adminArea = adminArea;
    }

    public String getSubAdminArea() {
        return subAdminArea;
    }

    public void setSubAdminArea(String subAdminArea) {
        this.subAdminArea = subAdminArea;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getSubLocality() {
        return subLocality;
    }

    public void setSubLocality(String subLocality) {
        this.subLocality = subLocality;
    }

    public String getThoroughfare() {
        return thoroughfare;
    }

    public void setThoroughfare(String thoroughfare) {
        this.thoroughfare = thoroughfare;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getVideoStartTime() {
        return videoStartTime;
    }

    public void setVideoStartTime(long videoStartTime) {
        this.videoStartTime = videoStartTime;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public long getExcludeTime() {
        return excludeTime;
    }

    public void setExcludeTime(long excludeTime) {
        this.excludeTime = excludeTime;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public long getPrivateTime() {
        return privateTime;
    }

    public void setPrivateTime(long privateTime) {
        this.privateTime = privateTime;
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }

    public void setSubtitlePath(String subtitlePath) {
        this.subtitlePath = subtitlePath;
    }

    public int getSubtitleOffset() {
        return subtitleOffset;
    }

    public void setSubtitleOffset(int subtitleOffset) {
        this.subtitleOffset = subtitleOffset;
    }

    public int getSubtitleIndex() {
        return subtitleIndex;
    }

    public void setSubtitleIndex(int subtitleIndex) {
        this.subtitleIndex = subtitleIndex;
    }

    public int getSubtitleStatus() {
        return subtitleStatus;
    }

    public void setSubtitleStatus(int subtitleStatus) {
        this.subtitleStatus = subtitleStatus;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /** The album it belongs to: the one set for it, else its folder's name. */
    public String getAlbumName() {
        return albumName != null ? albumName : bucketName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getPrivacyPath() {
        return privacyPath;
    }

    public void setPrivacyPath(String privacyPath) {
        this.privacyPath = privacyPath;
    }

    /** The header it is listed under. */
    public ImageGroupEntity getGroup() {
        return group;
    }

    public void setGroup(ImageGroupEntity group) {
        this.group = group;
    }

    public int getIndexInGroup() {
        return indexInGroup;
    }

    public void setIndexInGroup(int indexInGroup) {
        this.indexInGroup = indexInGroup;
    }

    public long getSortValue() {
        return sortValue;
    }

    public void setSortValue(long sortValue) {
        this.sortValue = sortValue;
    }

    /** The file name shown for it: the one set for it, else the last part of its path. */
    public String getDisplayName() {
        // A set name wins even when it is empty; with neither a name nor a path the result is
        // null. Example: path /a/b/IMG_1.jpg with no name set gives IMG_1.jpg.
        if (displayName != null || path == null) {
            return displayName;
        }
        return new File(path).getName();
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** The album an item came from before it was moved into the private store. */
    public String getSourceAlbumName() {
        return sourceAlbumName;
    }

    public void setSourceAlbumName(String sourceAlbumName) {
        this.sourceAlbumName = sourceAlbumName;
    }

    /** The item is now in the album folder dirPath: it takes that folder's bucket. */
    public void setAlbumPath(String dirPath) {
        if (dirPath != null) {
            // Strips one trailing slash so the folder name and hash do not depend on it, but
            // leaves the root "/" whole. Example: /a/Camera/ becomes /a/Camera, giving bucketName
            // Camera; a null dirPath leaves the bucket unchanged.
            String dir = dirPath.endsWith("/") && dirPath.length() > 1 ? dirPath.substring(0, dirPath.length() - 1) : dirPath;
            // The bucket id is the hash of the lowercased folder path, so folder paths differing
            // only in case get the same id.
            bucketId = dir.toLowerCase().hashCode();
            bucketName = new File(dir).getName();
        }
    }

    public boolean isImage() {
        // Any media type except video counts, so an unset or unknown type is treated as an image.
        return mediaType != MEDIA_TYPE_VIDEO;
    }

    public boolean isVideo() {
        return mediaType == MEDIA_TYPE_VIDEO;
    }

    public boolean isGif() {
        // Goes only by the file extension, in any letter case, not by the file's content.
        return path != null && path.toLowerCase().endsWith(".gif");
    }

    /** Favorite: collect_time is set. */
    public boolean isFavorite() {
        return collectTime > 0;
    }

    /** In the trash: delete_time is set. */
    public boolean isRecycled() {
        return deleteTime > 0;
    }

    /** Belongs to the private albums. */
    public boolean isPrivacy() {
        return privateTime > 0;
    }

    /** A private item whose file was moved into the private store; its original path is kept. */
    public boolean isEncrypted() {
        // A null or empty originalPath both count as absent.
        return isPrivacy() && !TextUtils.isEmpty(originalPath);
    }

    /** The file lies in a hidden folder (a path segment that begins with a dot). */
    @Override
    public boolean isHidden() {
        // Example: /a/.thumbs/x.jpg is hidden, while /a/b.c/x.jpg is not, since the dot must
        // follow a slash.
        return path != null && path.contains("/.");
    }

    /** Private and trashed items live in the FavoriteManager store, not in gallery.db. */
    public boolean isInFavoriteStore() {
        return isPrivacy() || isRecycled();
    }

    /** A file on this device (not a content:// or web address). */
    public boolean isLocal() {
        // Only absolute file paths pass; a null or empty path, or one that starts with a scheme,
        // is not local.
        return !TextUtils.isEmpty(path) && path.startsWith("/");
    }

    public boolean isReadOnly() {
        // The order matters: new File(path) is reached only after isLocal has ruled out a null or
        // empty path, and trashed items are read-only even when the file itself is writable.
        return !isLocal() || isRecycled() || !new File(path).canWrite();
    }

    public boolean isSelectable() {
        // Videos and non-local items are never selectable.
        return isLocal() && isImage();
    }

    /** The path that tells the file's real name and type: the original one for stored items. */
    public String getEditedPath() {
        return TextUtils.isEmpty(originalPath) ? path : originalPath;
    }

    /** Key of this item in the index and the rotation cache. */
    public String getKey() {
        // Lowercased so that paths differing only in case share one key, as in equals; with no
        // path the id as text stands in, for example id 42 gives "42".
        return path == null ? String.valueOf(id) : path.toLowerCase();
    }

    /** Changes when the file changes, so cached thumbnails of an older state are not reused. */
    public String getSignatureKey() {
        // Any change to path, dateModified, size or orientation yields a new key. Example: path
        // /a/b.jpg, dateModified 5000, size 2048 and orientation 90 give /a/b.jpg_5000_2048_90; a
        // null path appears as the text null.
        return path + "_" + dateModified + "_" + size + "_" + orientation;
    }

    /** A date read from the file's metadata later than this is taken as wrong. */
    public long getDateUpperBound() {
        // One day (86,400,000 ms) past the later of dateModified and the current time, so a file
        // with a future modification time widens the bound. Example: dateModified 0 gives now plus
        // one day.
        return Math.max(dateModified, System.currentTimeMillis()) + 24L * 3600 * 1000;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageEntity)) return false;
        ImageEntity other = (ImageEntity) o;
        // If either side lacks a path, the two are equal only when both lack one and share the id;
        // otherwise the paths are compared ignoring case.
        if (path == null || other.path == null) return path == null && other.path == null && id == other.id;
        return path.equalsIgnoreCase(other.path);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: the hash of the lowercased path, or of the id when path is
        // null, so equal items hash alike.
        return path == null ? Long.hashCode(id) : path.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        // Shows only id and path, the two fields that identity depends on.
        return "ImageEntity{id=" + id + ", path=" + path + "}";
    }
}
