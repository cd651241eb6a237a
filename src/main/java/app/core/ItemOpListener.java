/*
 * Per-item listener used by the export path: before each item it sets the target path from the
 * current and original paths, and after a success it rewrites the database row, drops the old
 * favorite entry and updates MediaStore for the new path.
 */
package app.core;

import android.content.Context;

import app.storage.MediaPathResolver;

import com.prisario.gallery.entity.ImageEntity;

import database.EntityMapper;
import database.MediaDatabase;

import app.mediastore.MediaStoreManager;

import app.fileop.OperationItem;

import favorite.FavoriteManager;

import app.fileop.callback.OperationListener;

class ItemOpListener implements OperationListener {
    ItemOpListener() {
    }

    @Override
    public void onItemResult(Context context, OperationItem operationItem, boolean success) {
        if (success) {
            ImageEntity entity = (ImageEntity) operationItem.getData();
            String oldPath = entity.getPath();
            String newPath = entity.getTargetPath();
            entity.setPath(newPath);
            MediaDatabase.getInstance().insertOrUpdateImage(entity);
            // The old path is read before setPath, so the favorite removal and the database write
            // see the right paths.
            FavoriteManager.getInstance().removeFavorite(oldPath);
            MediaStoreManager.getInstance().updateInMediaStore(newPath, EntityMapper.toValues(entity));
        }
    }

    @Override
    public void onItemPrepare(Context context, OperationItem operationItem) {
        ImageEntity entity = (ImageEntity) operationItem.getData();
        entity.setTargetPath(MediaPathResolver.updateUri(entity.getPath(), entity.getOriginalPath()));
    }
}
