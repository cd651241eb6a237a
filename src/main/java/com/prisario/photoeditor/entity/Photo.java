package com.prisario.photoeditor.entity;

/** A picture handed to an editor screen, by its file path. */
public class Photo {
    private final String path;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
