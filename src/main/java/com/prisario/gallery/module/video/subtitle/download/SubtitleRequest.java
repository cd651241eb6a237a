package com.prisario.gallery.module.video.subtitle.download;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/**
 * One subtitle search for a video: the video, the wanted languages, the file name to search for
 * and the User-Agent the subtitle service is called with.
 */
public class SubtitleRequest {
    private ImageEntity imageEntity;
    private List languages;
    private String fileName;
    private String userAgent;

    public ImageEntity getImageEntity() {
        return imageEntity;
    }

    public SubtitleRequest setImageEntity(ImageEntity imageEntity) {
        this.imageEntity = imageEntity;
        return this;
    }

    public List getLanguages() {
        return languages;
    }

    public SubtitleRequest setLanguages(List languages) {
        this.languages = languages;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public SubtitleRequest setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public SubtitleRequest setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }
}
