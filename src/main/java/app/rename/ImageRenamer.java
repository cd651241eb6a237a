/*
 * Renames a list of images on a background thread, then updates each renamed image's stored size
 * in MediaDatabase and asks the media scanner to rescan it. After each entity, progress is posted
 * to EventBus as a percentage. At the end, a RenameSummary and an ActionEvent are posted only when
 * the summed size difference is positive. cancel sets a volatile flag that the loop reads, so the
 * loop stops before the next entity.
 */
package app.rename;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.prisario.gallery.entity.ImageEntity;

import database.MediaDatabase;

import imageloader.ImageRequestManager;

import event.ProgressEvent;
import event.RenameSummary;

import util.LogUtils;

import util.BackgroundExecutor;

import event.ActionEvent;
import event.EventBus;

import java.io.File;
import java.util.List;

public class ImageRenamer {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    /**
     * Loads files through ImageRequestManager keyed by newPath, takes the first result and renames
     * it to newPath; any exception, including one from an empty result list, yields false.
     */
    public boolean renameFile(Context context, String newPath) {
        try {
            List<File> files = ImageRequestManager.with(context).load(newPath).signature(newPath).submit();
            File oldFile = files.get(0);
            File newFile = new File(newPath);
            if (oldFile.renameTo(newFile)) {
                return true;
            }
        } catch (Exception e) {
            if (LogUtils.DEBUG) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void renameEntities(final Context context, final List<ImageEntity> entities) {
        BackgroundExecutor.getInstance().execute(() -> {
            int size = entities.size();
            if (size == 0) {
                return;
            }
            int percent;
            long savedBytes = 0;
            RenameSummary resultEvent = new RenameSummary();
            // the index is advanced by the progress computation below
            for (int i = 0; i < entities.size() && !cancelled; ) {
                ImageEntity imageEntity = entities.get(i);
                if (renameFile(context, imageEntity.getPath())) {
                    File newFile = new File(imageEntity.getPath());
                    // Adds the size recorded before minus the file's length after the rename; for
                    // example, 500000 stored and 420000 now adds 80000.
                    savedBytes += imageEntity.getSize() - newFile.length();
                    resultEvent.add(imageEntity);
                    imageEntity.setSize(newFile.length());
                    MediaDatabase.getInstance().updateImage(imageEntity);
                    try {
                        MediaScannerConnection.scanFile(context, new String[]{imageEntity.getPath()}, null, (path, uri) -> {

                        });
                    } catch (Exception e) {
                        if (LogUtils.DEBUG) {
                            e.printStackTrace();
                        }
                    }
                }
                // Pre-increments i, so with 4 entities the posted values are 25, 50, 75 and 100 in
                // turn.
                percent = (int) (100f * ++i / size);
                EventBus.getInstance().post(new ProgressEvent(percent));
            }
            resultEvent.setSavedBytes(savedBytes);
            resultEvent.setResult(0);
            if (savedBytes > 0) {
                EventBus.getInstance().post((resultEvent));
                EventBus.getInstance().post(ActionEvent.create(0));
            }

        });
    }

}
