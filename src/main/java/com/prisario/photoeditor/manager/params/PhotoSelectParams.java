package com.prisario.photoeditor.manager.params;

/**
 * Opens the photo selection screen: how many photos may be picked, and a tag that tells the
 * opener which of its requests the result belongs to.
 */
public class PhotoSelectParams {

    private int maxPhotoCount = 1;
    private int openTag;

    public PhotoSelectParams setMaxPhotoCount(int maxPhotoCount) {
        this.maxPhotoCount = maxPhotoCount;
        return this;
    }

    public PhotoSelectParams setOpenTag(int openTag) {
        this.openTag = openTag;
        return this;
    }

    public int getMaxPhotoCount() {
        return maxPhotoCount;
    }

    public int getOpenTag() {
        return openTag;
    }
}
