/*
 * Holds one media album's bucket id, display name, path and item count through plain getters and
 * setters, with toString giving a readable dump for logs.
 */
package com.prisario.photoeditor.entity;

public class Album {
    private long bucketId;
    private String bucketDisplayName;
    private String bucketPath;
    private int count;

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public long getBucketId() {
        return bucketId;
    }

    public String getBucketPath() {
        return bucketPath;
    }

    public int getCount() {
        return count;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketPath(String bucketPath) {
        this.bucketPath = bucketPath;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        // Name and path are wrapped in single quotes, so empty values and stray spaces stay
        // visible in the output.
        return "Album{" +
                "bucketId=" + bucketId +
                ", bucketDisplayName='" + bucketDisplayName + '\'' +
                ", bucketPath='" + bucketPath + '\'' +
                ", count=" + count +
                '}';
    }
}
