package com.prisario.gallery.module.video.subtitle.entity;

import java.io.File;

/**
 * A file or folder shown by the subtitle pickers: its path and name, its parent, its depth below
 * the storage root, whether it is on removable storage and, for a media store row, its id.
 */
public class FolderFile {

    private long id;
    private String path;
    private String name;
    private String parentPath;
    private boolean directory;
    private boolean external;
    private boolean selected;
    private int depth;

    public FolderFile() {
    }

    public FolderFile(File file) {
        this.path = file.getAbsolutePath();
        this.name = file.getName();
        this.parentPath = file.getParent();
        this.directory = file.isDirectory();
    }

    public FolderFile(String path) {
        this(new File(path));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * Makes this entry describe the same file or folder as the other one.
     */
    public void copyFrom(FolderFile other) {
        this.id = other.id;
        this.path = other.path;
        this.name = other.name;
        this.parentPath = other.parentPath;
        this.directory = other.directory;
        this.external = other.external;
        this.selected = other.selected;
        this.depth = other.depth;
    }

    /**
     * Same path, same file.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof FolderFile && path != null && path.equals(((FolderFile) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
