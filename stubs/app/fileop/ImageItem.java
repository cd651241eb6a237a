// Stand-in for the maker's file-operation library (not served): runs file operations on the items given, item by item.
package app.fileop;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

/** Deletes the item's file. */
public class ImageItem extends OperationItem {
    private final ImageEntity entity;

    public ImageItem(ImageEntity entity) {
        this.entity = entity;
    }

    @Override
    public Object getData() {
        return entity;
    }

    @Override
    protected boolean execute(Context context, int mode) {
        File file = new File(entity.getPath());
        return !file.exists() || file.delete();
    }
}
