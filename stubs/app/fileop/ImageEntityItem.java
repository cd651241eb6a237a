// Stand-in for the maker's file-operation library (not served): runs file operations on the items given, item by item.
package app.fileop;

import android.content.Context;

import com.prisario.file.entity.OperationParam;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

/**
 * Moves the item's file to its target path (set by the operation listener's onItemPrepare), or
 * copies it there when the operation runs in MODE_COPY.
 */
public class ImageEntityItem extends OperationItem {
    private final ImageEntity entity;

    public ImageEntityItem(ImageEntity entity) {
        this.entity = entity;
    }

    @Override
    public Object getData() {
        return entity;
    }

    @Override
    protected boolean execute(Context context, int mode) {
        String target = entity.getTargetPath();
        if (target == null || entity.getPath() == null) return false;
        File from = new File(entity.getPath());
        File to = new File(target);
        if (from.equals(to)) return from.exists();
        return mode == OperationParam.MODE_COPY ? copy(from, to) : move(from, to);
    }
}
