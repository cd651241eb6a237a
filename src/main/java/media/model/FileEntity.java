/*
 * A plain media record with public fields. Its identity is fileId, bucketId and data only, so the
 * other fields never affect equals or hashCode.
 */
package media.model;

public class FileEntity {
    public long fileId;
    public String title;
    public long bucketId;
    public String bucketName;
    public String displayName;
    public String mimeType;
    public String data;
    public long size;
    public int width;
    public int height;
    public double latitude;
    public double longitude;
    public long dateTaken;
    public int orientation;
    public long duration;
    public String resolution;
    public String bookmark;
    public String isPrivate;
    public int albumId;
    public String album;
    public String artist;
    public String genres;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FileEntity)) {
            return false;
        }
        FileEntity entity = (FileEntity) obj;
        if (fileId != entity.fileId) {
            return false;
        }
        if (bucketId != entity.bucketId) {
            return false;
        }
        String data1 = this.data;
        String data2 = entity.data;
        return data1 != null ? data1.equals(data2) : data2 == null;
    }

    @Override
    public int hashCode() {
        // Folds each long's high and low halves together with XOR, then combines the values with
        // multiplier 31, using the same fields as equals. Example: fileId 5, bucketId 0, data null
        // gives 5, then 155, then 4805.
        int result = (int) (fileId ^ (fileId >>> 32));
        result = 31 * result + (int) (bucketId ^ (bucketId >>> 32));
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists every field. Strings are quoted, and a null field prints as 'null'.
        return "FileEntity{id=" + fileId
                + ", title='" + title + "'"
                + ", bucketId=" + bucketId
                + ", bucketName='" + bucketName + "'"
                + ", displayName='" + displayName + "'"
                + ", mimeType='" + mimeType + "'"
                + ", data='" + data + "'"
                + ", size=" + size
                + ", width=" + width
                + ", height=" + height
                + ", latitude=" + latitude
                + ", longitude=" + longitude
                + ", dateTaken=" + dateTaken
                + ", orientation=" + orientation
                + ", duration=" + duration
                + ", resolution='" + resolution + "'"
                + ", bookmark='" + bookmark + "'"
                + ", isPrivate='" + isPrivate + "'"
                + ", albumId=" + albumId
                + ", album='" + album + "'"
                + ", artist='" + artist + "'"
                + ", genres='" + genres + "'}";
    }
}
