package com.prisario.gallery.module.video.subtitle.download;

/**
 * One subtitle file found by a search: its title, language, size in bytes and where to fetch it.
 */
public class SubtitleInfo {
    private final String title;
    private final String language;
    private final long size;
    private final String downloadUrl;

    public SubtitleInfo(String title, String language, long size, String downloadUrl) {
        this.title = title;
        this.language = language;
        this.size = size;
        this.downloadUrl = downloadUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getLanguage() {
        return language;
    }

    public long getSize() {
        return size;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
