// Stand-in for the maker's file-operation library (not served): runs file operations on the items given, item by item.
package app.fileop;

import android.content.Context;

import app.fileop.source.FileItem;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

/**
 * Renames a file: an item's file to its target path, or a FileItem's path (a folder) to the path
 * given as its name.
 */
public class ImageFileItem extends OperationItem {
    private final ImageEntity entity;
    private final FileItem fileItem;

    public ImageFileItem(ImageEntity entity) {
        this.entity = entity;
        this.fileItem = null;
    }

    public ImageFileItem(FileItem fileItem) {
        this.entity = null;
        this.fileItem = fileItem;
    }

    @Override
    public Object getData() {
        return entity != null ? entity : fileItem;
    }

    @Override
    protected boolean execute(Context context, int mode) {
        if (entity != null) {
            if (entity.getTargetPath() == null) return false;
            return move(new File(entity.getPath()), new File(entity.getTargetPath()));
        }
        if (fileItem.getPath() == null || fileItem.getName() == null) return false;
        File from = new File(fileItem.getPath());
        File to = new File(fileItem.getName());
        if (!from.exists()) return to.isDirectory() || to.mkdirs();
        return move(from, to);
    }
}
