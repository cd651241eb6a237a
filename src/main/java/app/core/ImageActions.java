/*
 * Carries out the gallery's user actions on photos, videos and albums as static helpers. Most file
 * actions share one pattern: wrap each ImageEntity in an OperationItem and build a FileOperation.
 * Its onItemPrepare may set the entity's target path, and its onItemResult brings the database,
 * MediaIndexer, FavoriteManager and MediaStoreManager in line with the file. Its result callback
 * then reports to the caller's ResultCallback, shows a toast and posts an ActionEvent, and
 * TaskScheduler runs the operation. Setting writes run on BackgroundExecutor and post
 * SettingEvent, while viewing, sharing, editing, wallpaper and camera actions start activities
 * through intents. Several paths first read shared state: path access from PathPermissionHelper,
 * GalleryConstants.trashTime and free storage.
 */
package app.core;

import app.dialog.callback.ActionListener;
import action.ActionOptions;
import app.dialog.callback.OptionsCallback;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.R;
import app.bridge.PhotoEditorLauncher;
import app.dialog.CountToggleDialog;
import app.dialog.DialogUtils;
import app.dialog.PreviewDialog;
import app.filepaths.AdManager;
import app.filepaths.AlbumUtils;
import app.ids.StringIds;
import app.image.ImageLoader;
import app.storage.AlbumPathHelper;
import app.storage.MediaPathResolver;
import app.storage.PathPermissionHelper;
import app.verify.SecurityPrefs;

import com.prisario.appwall.GiftEntity;
import com.prisario.file.entity.OperationParam;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.SetWallpaperActivity;
import com.prisario.gallery.activity.VideoCutActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.edit.PhotoEditSaveDelegate;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.lb.library.AndroidUtil;

import util.BackgroundExecutor;

import database.EntityMapper;
import database.MediaDatabase;

import app.system.StorageUtil;

import media.MediaIndexer;

import app.util.AppInstallChecker;
import util.ListUtils;
import app.util.MiuiHelper;
import util.ToastUtils;

import app.promo.PromoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.mediastore.MediaStoreManager;
import task.TaskScheduler;

import event.ActionEvent;
import event.EventBus;
import event.ImageRotateEvent;
import event.RefreshEvent;
import event.SettingEvent;

import app.shortcut.ShortcutManager;

import app.fileop.FileOperation;
import app.fileop.FileOperation.OperationResultCallback;
import app.fileop.ImageEntityItem;
import app.fileop.ImageFileItem;
import app.fileop.ImageItem;
import app.fileop.OperationItem;

import favorite.FavoriteManager;

import app.fileop.callback.OperationListener;

import app.fileop.source.FileItem;
import app.fileop.source.OperationProgressListener;

import app.rotate.MediaRotator;

import ui.gift.GiftDisplayDialog;

import permission.StoragePermissionHelper;

public abstract class ImageActions {
    /**
     * Receives one boolean when an action finishes, but each method picks its own rule for it:
     * deleteImages and moveFiles want every item to succeed, while moveToPrivate, renameFile and
     * relocateFiles accept any success.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * True when any one of three conditions holds, checked in order: API 30 or later without path
     * access, a trash time of zero, or low free space. moveWithPermission uses it to choose
     * between deleteImages and moveFiles.
     */
    private static boolean needsPermissionPrompt() {
        if (Build.VERSION.SDK_INT >= 30 && !PathPermissionHelper.hasAccess()) {
            return true;
        } else if (GalleryConstants.trashTime == 0) {
            return true;
        } else if (StorageUtil.getAvailableSpace() <= 50000000L) {
            return true;
        }
        return false;
    }

    /**
     * Shows a confirmation dialog and, on its click, runs deleteImages with no ActionOptions, so
     * apply-to-all stays at FileOperation's default.
     */
    public static void confirmDelete(BaseActivity baseActivity, List<ImageEntity> list, ResultCallback callback) {
        DialogUtils.showCheckDialog(baseActivity, baseActivity.getString(R.string.album_detail_delete_warn_title), baseActivity.getString(R.string.confirm_dialog_message), true, false, click -> deleteImages(baseActivity, list, callback, null));
    }

    /**
     * If ImageFileUtils.checkStorageSpace rejects the transfer, the method returns without calling
     * the callback. The caller must not wait on the callback in that case.
     */
    public static void copyToGroup(BaseActivity baseActivity, List<ImageEntity> list, GroupEntity groupEntity, ResultCallback callback) {
        if (!ImageFileUtils.checkStorageSpace(baseActivity, list, groupEntity.getAlbumPath())) {
            return;
        }
        // An existing directory is used as it is; any other path gets a separator appended, so
        // "/x/New" that does not exist yet becomes "/x/New/".
        String destination = new File(groupEntity.getAlbumPath()).isDirectory() ? groupEntity.getAlbumPath() : groupEntity.getAlbumPath() + File.separator;
        // Differs from moveToGroup only in passing false here where moveToGroup passes true.
        new ImageTransferTask(baseActivity, list, groupEntity, destination, false, callback).start();
    }

    /**
     * Any failure is swallowed, including the NullPointerException that follows when
     * getLaunchIntentForPackage returns null for a package with no launcher activity.
     */
    private static void launchApp(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        } catch (Exception ignored) {}
    }

    /**
     * The storage check runs before the dialog is shown, so a failing check shows no dialog at
     * all. The dialog's boolean picks moveToGroup (true) or copyToGroup (false).
     */
    public static void transferToGroupAndPrompt(BaseActivity baseActivity, List<ImageEntity> list, GroupEntity groupEntity, boolean finishAfter) {
        if (!ImageFileUtils.checkStorageSpace(baseActivity, list, groupEntity.getAlbumPath())) {
            return;
        }
        CountToggleDialog dialog = new CountToggleDialog(baseActivity, list.size(), groupEntity.getBucketName(), isMove -> {
            if (isMove) {
                moveToGroup(baseActivity, list, groupEntity, success -> {
                    // The activity is ended with RESULT_OK only when the transfer succeeded and
                    // finishAfter was set. Otherwise it stays open.
                    if (success && finishAfter) {
                        baseActivity.setResult(Activity.RESULT_OK);
                        AndroidUtil.end(baseActivity);
                    }
                });
            } else {
                copyToGroup(baseActivity, list, groupEntity, success -> {
                    if (success && finishAfter) {
                        baseActivity.setResult(Activity.RESULT_OK);
                        AndroidUtil.end(baseActivity);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Pins the albums or groups to the top of the lists (or unpins them). Like updateHiddenState it
     * returns true at once and posts SettingEvent once the background write is done.
     */
    public static boolean setPinned(List<GroupEntity> groups, boolean pinned) {
        BackgroundExecutor.getInstance().execute(() -> {
            // One timestamp is taken for the whole batch, so all groups pinned in one call get
            // equal pin times; unpinning writes 0.
            long now = System.currentTimeMillis();
            for (GroupEntity group : groups) {
                group.setPinTime(pinned ? now : 0);
                MediaDatabase.getInstance().updateGroup(group);
            }
            EventBus.getInstance().post(SettingEvent.create());
        });
        return true;
    }

    /**
     * Returns true before the background work starts. It hands the list and flag to
     * MediaDatabase.pinAlbums, then posts SettingEvent when that write has returned.
     */
    public static boolean updateHiddenState(List<GroupEntity> groups, boolean hidden) {
        BackgroundExecutor.getInstance().execute(() -> {
            MediaDatabase.getInstance().pinAlbums(groups, hidden);
            EventBus.getInstance().post(SettingEvent.create());
        });
        return true;
    }

    /**
     * Same path handling as copyToGroup, with the transfer flag set to true; a failed storage
     * check again skips the callback.
     */
    public static void moveToGroup(BaseActivity baseActivity, List<ImageEntity> list, GroupEntity groupEntity, ResultCallback callback) {
        if (!ImageFileUtils.checkStorageSpace(baseActivity, list, groupEntity.getAlbumPath())) {
            return;
        }
        String destination = new File(groupEntity.getAlbumPath()).isDirectory() ? groupEntity.getAlbumPath() : groupEntity.getAlbumPath() + File.separator;
        new ImageTransferTask(baseActivity, list, groupEntity, destination, true, callback).start();
    }

    public static void move(BaseActivity baseActivity, List<ImageEntity> list, ResultCallback callback) {
        moveWithPermission(baseActivity, list, callback, null);
    }

    /**
     * On API 30 or later without path access, no choice dialog is shown. Lists of up to 1000 items
     * go straight to deleteImages, while larger lists are saved on the activity and access is
     * requested, so the activity must resume the pending list later.
     */
    public static void moveWithPermission(BaseActivity baseActivity, List<ImageEntity> list, ResultCallback callback, ActionOptions actionOptions) {
        if (Build.VERSION.SDK_INT >= 30 && !PathPermissionHelper.hasAccess()) {
            if (list.size() > 1000) {
                baseActivity.savePendingDelete(list, callback, actionOptions);
                // Request code 2005 must match the activity's result handling. The apply-to-all
                // flag is forwarded only when options were given.
                PathPermissionHelper.requestAccess(baseActivity, 2005, actionOptions != null && actionOptions.isApplyToAll());
                return;
            }
            deleteImages(baseActivity, list, callback, actionOptions);
            return;
        }
        DialogUtils.showListChoiceDialog(baseActivity, list, callback, actionOptions, click -> {
            // Runs on the dialog click, so the conditions are read then, not when the dialog
            // opened. When trash time is 0 or space is low, the items are deleted outright rather
            // than moved by moveFiles.
            if (needsPermissionPrompt()) {
                deleteImages(baseActivity, list, callback, actionOptions);
            } else {
                moveFiles(baseActivity, list, callback, actionOptions);
            }
        });
    }

    public static void trash(BaseActivity baseActivity, List<ImageEntity> list, ResultCallback callback) {
        trashWithOptions(baseActivity, list, callback, null);
    }

    /**
     * Unlike moveWithPermission, this always ends in deleteImages after the dialog's click and
     * never consults needsPermissionPrompt.
     */
    public static void trashWithOptions(BaseActivity baseActivity, List<ImageEntity> list, ResultCallback callback, ActionOptions actionOptions) {
        DialogUtils.showListChoiceSimple(baseActivity, list, callback, actionOptions, click -> deleteImages(baseActivity, list, callback, actionOptions));
    }

    /**
     * Returns true before the database write; the toast shows in every case, but ActionEvent(1) is
     * posted only when updateCollectTime reports more than 0 rows.
     */
    public static boolean markPrivate(Context context, List<ImageEntity> list, boolean collect) {
        BackgroundExecutor.getInstance().execute(() -> {
            int updated = MediaDatabase.getInstance().updateCollectTime(list, collect);
            ToastUtils.show(context, collect ? R.string.cloud_netdisk_collect_success : R.string.cloud_netdisk_uncollect_success);
            if (updated > 0) {
                EventBus.getInstance().post(ActionEvent.create(1));
            }
        });
        return true;
    }

    /**
     * Builds one ImageItem per entity and enqueues the FileOperation. The callback gets true when
     * every item succeeded or when at least one entry was dropped by the partial-access check.
     */
    public static void deleteImages(Context context, List<ImageEntity> list, ResultCallback callback, ActionOptions actionOptions) {
        // A one-element array so the item check and result callback lambdas can set and read the
        // same flag.
        boolean[] permissionGranted = {false};
        List<OperationItem> items = new ArrayList<>();
        FileOperation operation = new FileOperation(context, items);
        if (actionOptions != null) {
            operation.setApplyToAll(actionOptions.isApplyToAll());
        }
        for (ImageEntity entity : list) {
            items.add(new ImageItem(entity));
        }
        operation.setOperationListener(new OperationListener() {
            @Override
            public void onItemResult(Context context2, OperationItem operationItem, boolean success) {
                if (success) {
                    ImageEntity entity = (ImageEntity) operationItem.getData();
                    // Every success removes the entry from MediaIndexer first, whatever its kind.
                    MediaIndexer.getInstance().unindex(entity.getKey(), entity);
                    // Plain entries lose their database row and MediaStore record. Encrypted or
                    // recycled ones skip both and only have their favorite entry removed by path.
                    if (!entity.isEncrypted() && !entity.isRecycled()) {
                        MediaDatabase.getInstance().deleteImage(entity);
                        MediaStoreManager.getInstance().removeFromMediaStore(entity.getPath());
                        return;
                    }
                    FavoriteManager.getInstance().removeFavorite(entity.getPath());
                }
            }

            @Override
            public void onItemPrepare(Context context2, OperationItem operationItem) {
            }
        });
        // With only partial media access, entries whose files can't be read are dropped from the database
        operation.setItemCheck(operationItem -> {
            if (Build.VERSION.SDK_INT >= 34 && StoragePermissionHelper.hasPermissions(context, BaseActivity.partialMediaPermissions) && !StoragePermissionHelper.hasPermissions(context, BaseActivity.mediaPermissions) && !Environment.isExternalStorageManager()) {
                ImageEntity entity = (ImageEntity) operationItem.getData();
                try {
                    // A readable file keeps its database row. An unreadable one, or any exception
                    // from canRead, leads to the row being removed below and the flag being set.
                    if (new File(entity.getPath()).canRead()) {
                        return;
                    }
                } catch (Exception ignored) {}
                MediaDatabase.getInstance().deleteImage(entity);
                permissionGranted[0] = true;
            }
        });
        operation.setResultCallback(new OperationResultCallback() {
            @Override
            public void onDone(List list2, int successCount) {
                if (callback != null) {
                    // Example: 5 items with 3 successes and nothing dropped gives false, yet the
                    // success toast and event still follow because successCount is above 0.
                    callback.onResult(successCount == list.size() || permissionGranted[0]);
                }
                // The failure toast needs both no successes and no dropped entries; either alone
                // shows the success toast and posts ActionEvent(8).
                if (successCount <= 0 && !permissionGranted[0]) {
                    ToastUtils.show(context, R.string.delete_failed);
                    return;
                }
                ToastUtils.show(context, R.string.delete_success);
                EventBus.getInstance().post(ActionEvent.create(8));
            }
        });
        TaskScheduler.getInstance().enqueue(operation);
    }

    /**
     * Returns false when no private password exists yet. In that case the arguments are stored on
     * the activity and SetPasswordActivity is opened, and nothing is enqueued. Otherwise it
     * returns true as soon as the operation is queued, before any file has moved.
     */
    public static boolean moveToPrivate(BaseActivity baseActivity, List<ImageEntity> list, String newName, ResultCallback callback, ActionOptions... actionOptions) {
        if (!hasPrivatePassword()) {
            baseActivity.savePendingCopy(list, newName, callback, actionOptions);
            SetPasswordActivity.start(baseActivity);
            return false;
        }
        List<OperationItem> items = new ArrayList<>();
        for (ImageEntity entity : list) {
            items.add(new ImageEntityItem(entity));
        }
        FileOperation operation = new FileOperation(baseActivity, items);
        // Only the first of the varargs options is read; a null or empty array leaves apply-to-all
        // unset.
        if (actionOptions != null && actionOptions.length >= 1) {
            operation.setApplyToAll(actionOptions[0].isApplyToAll());
        }
        operation.setSkipPrompt(true);
        operation.setOperationListener(new OperationListener() {
            @Override
            public void onItemResult(Context context, OperationItem operationItem, boolean success) {
                if (success) {
                    ImageEntity entity = (ImageEntity) operationItem.getData();
                    // The old path is captured first because setPath below overwrites it. The
                    // index and database removal run while the entity still holds the old path.
                    String oldPath = entity.getPath();
                    MediaIndexer.getInstance().unindex(entity.getKey(), entity);
                    MediaDatabase.getInstance().deleteImage(entity);
                    entity.setOriginalPath(oldPath);
                    entity.setPrivateTime(System.currentTimeMillis());
                    // The target path was set in onItemPrepare. After this line the entity points
                    // at its new location, and that is what updateFavorite stores.
                    entity.setPath(entity.getTargetPath());
                    if (!TextUtils.isEmpty(newName)) {
                        entity.setAlbumName(newName);
                    }
                    FavoriteManager.getInstance().updateFavorite(entity);
                    // The new path is added to MediaStore before the old one is removed.
                    MediaStoreManager.getInstance().addToMediaStore(entity.getTargetPath());
                    MediaStoreManager.getInstance().removeFromMediaStore(oldPath);
                }
            }

            @Override
            public void onItemPrepare(Context context, OperationItem operationItem) {
                ImageEntity entity = (ImageEntity) operationItem.getData();
                // Type 1 is passed for images and 3 for everything else.
                entity.setTargetPath(MediaPathResolver.resolveUri(context, entity.getPath(), entity.isImage() ? 1 : 3));
            }
        });
        operation.setResultCallback(new OperationResultCallback() {
            @Override
            public void onDone(List list2, int successCount) {
                if (callback != null) {
                    callback.onResult(successCount > 0);
                }
                if (successCount > 0) {
                    // The preview dialog appears only when the activity allows dialogs and is not
                    // a BasePrivacyActivity; otherwise a toast is shown.
                    if (baseActivity.isDialogEnabled() && !(baseActivity instanceof BasePrivacyActivity)) {
                        PreviewDialog dialog = new PreviewDialog(baseActivity);
                        dialog.setCallbacks(actionOptions);
                        dialog.show();
                    } else {
                        ToastUtils.show(baseActivity, R.string.save_in_private);
                    }
                    EventBus.getInstance().post(ActionEvent.create(6));
                } else {
                    ToastUtils.show(baseActivity, R.string.security_policy);
                }
            }
        });
        TaskScheduler.getInstance().enqueue(operation);
        return true;
    }

    /**
     * Each plain entity is moved in compress mode with a delete time stamped, and deleteExpired
     * later compares that time with trashTime. The callback gets true only when every item
     * succeeded, while the success toast needs just one.
     */
    public static void moveFiles(BaseActivity baseActivity, List<ImageEntity> list, ResultCallback callback, ActionOptions actionOptions) {
        List<OperationItem> items = new ArrayList<>();
        for (ImageEntity entity : list) {
            // The first encrypted entity ends the loop: the whole list, plain entries included,
            // goes to setFavorites(list, true) in the background, and no FileOperation is built.
            if (entity.isEncrypted()) {
                BackgroundExecutor.getInstance().execute(() -> {
                    FavoriteManager.getInstance().setFavorites(list, true);
                    if (callback != null) {
                        // The callback is posted to the UI thread because this block runs on the
                        // background executor.
                        baseActivity.runOnUiThread(() -> callback.onResult(true));
                    }
                    ToastUtils.show(baseActivity, R.string.delete_success);
                    EventBus.getInstance().post(ActionEvent.create(6));
                });
                return;
            }
            items.add(new ImageEntityItem(entity));
        }
        FileOperation operation = new FileOperation(baseActivity, items);
        operation.setMode(OperationParam.MODE_COMPRESS);
        if (actionOptions != null) {
            operation.setApplyToAll(actionOptions.isApplyToAll());
        }
        operation.setSkipPrompt(true);
        operation.setOperationListener(new OperationListener() {
            @Override
            public void onItemResult(Context context, OperationItem operationItem, boolean success) {
                if (success) {
                    ImageEntity entity = (ImageEntity) operationItem.getData();
                    String oldPath = entity.getPath();
                    MediaIndexer.getInstance().unindex(entity.getKey(), entity);
                    MediaDatabase.getInstance().deleteImage(entity);
                    entity.setOriginalPath(oldPath);
                    // This timestamp is what deleteExpired measures the age of an entry from.
                    entity.setDeleteTime(System.currentTimeMillis());
                    entity.setPath(entity.getTargetPath());
                    FavoriteManager.getInstance().updateFavorite(entity);
                    MediaStoreManager.getInstance().addToMediaStore(entity.getTargetPath());
                    MediaStoreManager.getInstance().removeFromMediaStore(oldPath);
                }
            }

            @Override
            public void onItemPrepare(Context context, OperationItem operationItem) {
                ImageEntity entity = (ImageEntity) operationItem.getData();
                // Uses insertUri here, where moveToPrivate uses resolveUri; the same 1 or 3 type
                // code is passed.
                entity.setTargetPath(MediaPathResolver.insertUri(context, entity.getPath(), entity.isImage() ? 1 : 3));
            }
        });
        operation.setResultCallback(new OperationResultCallback() {
            @Override
            public void onDone(List list2, int successCount) {
                if (callback != null) {
                    callback.onResult(successCount == list.size());
                }
                if (successCount > 0) {
                    ToastUtils.show(baseActivity, R.string.delete_success);
                    EventBus.getInstance().post(ActionEvent.create(6));
                } else {
                    ToastUtils.show(baseActivity, R.string.delete_failed);
                }
            }
        });
        TaskScheduler.getInstance().enqueue(operation);
    }

    public static void export(BaseActivity baseActivity, List<ImageEntity> list, ResultCallback callback) {
        exportWithOptions(baseActivity, list, callback, null);
    }

    /**
     * Returns with a space toast before any dialog when storage reads 50000000 or less. After the
     * dialog click, encrypted entities and plain ones take separate routes.
     */
    public static void exportWithOptions(BaseActivity baseActivity, List<ImageEntity> list, ResultCallback callback, ActionOptions actionOptions) {
        if (StorageUtil.getAvailableSpace() <= 50000000L) {
            ToastUtils.show(baseActivity, R.string.space_not_enough);
            return;
        }
        DialogUtils.showSecondaryDialog(baseActivity, actionOptions, click -> {
            List<OperationItem> items = new ArrayList<>();
            List<ImageEntity> encrypted = new ArrayList<>();
            for (ImageEntity entity : list) {
                if (entity.isEncrypted()) {
                    encrypted.add(entity);
                } else {
                    items.add(new ImageEntityItem(entity));
                }
            }
            if (!encrypted.isEmpty()) {
                // Encrypted entries are handled directly through setFavorites(encrypted, false)
                // rather than through a file operation.
                FavoriteManager.getInstance().setFavorites(encrypted, false);
                // Example: 3 of 3 encrypted ends here with a success result and ActionEvent(10).
                // With 2 of 3 encrypted, the remaining item still goes through the extract
                // operation below.
                if (encrypted.size() == list.size()) {
                    if (callback != null) {
                        baseActivity.runOnUiThread(() -> callback.onResult(true));
                    }
                    ToastUtils.show(baseActivity, R.string.enclues_success);
                    EventBus.getInstance().post(ActionEvent.create(10));
                    return;
                }
            }
            // ItemOpListener supplies the target path and the database and MediaStore updates,
            // while OpResultCallback reports the result.
            FileOperation operation = new FileOperation(baseActivity, items).setProgressListener(new OperationProgressListener());
            operation.setMode(OperationParam.MODE_EXTRACT);
            operation.setOperationListener(new ItemOpListener());
            operation.setResultCallback(new OpResultCallback(callback, baseActivity));
            TaskScheduler.getInstance().enqueue(operation);
        });
    }

    public static void rotate(Context context, ImageEntity entity, int degrees) {
        BackgroundExecutor.getInstance().execute(() -> {
            // Example: orientation 270 turned by 90 gives 360 % 360 = 0. A sum below zero stays
            // negative, so 0 + -90 gives -90.
            int newOrientation = (entity.getOrientation() + degrees) % 360;
            int width = entity.getWidth();
            int height = entity.getHeight();
            // Any turn other than 180 swaps width and height, so a 4000x3000 entry becomes
            // 3000x4000 after a 90 turn.
            if (degrees != 180) {
                entity.setWidth(height);
                entity.setHeight(width);
            }
            // The size before rotation travels in ImageRotateEvent, since rewriting the file can
            // change the size.
            long oldSize = entity.getSize();
            // Rotates the file itself when possible; otherwise only the stored orientation changes
            if (MediaRotator.isSupported() && !ImageFileUtils.isExcluded(entity) && !ImageFileUtils.isExcludedPath(entity.getPath())) {
                String path = entity.getPath();
                // When the file itself is rewritten, the stored orientation becomes 0 because the
                // pixels now carry the turn. The size is refreshed only if the file exists and is
                // not empty.
                if (MediaRotator.rotateFile(context, path, newOrientation)) {
                    entity.setOrientation(0);
                    MediaRotator.clearCacheByKey(entity.getKey());
                    File file = new File(path);
                    if (file.exists() && file.length() != 0L) {
                        entity.setSize(file.length());
                    }
                    if (entity.isInFavoriteStore()) {
                        FavoriteManager.getInstance().updateRotation(entity, 0);
                    } else {
                        MediaDatabase.getInstance().updateImageOrientation(entity, 0);
                    }
                    // Scanning the rewritten path lets MediaStore pick up the new file.
                    MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
                } else {
                    // If rotating the file fails, the code falls back to storing the new
                    // orientation, as it does for excluded or unsupported entries.
                    updateRotation(entity, newOrientation);
                    MediaRotator.clearCacheByPath(entity.getPath());
                }
            } else {
                updateRotation(entity, newOrientation);
                MediaRotator.clearCacheByPath(entity.getPath());
            }
            EventBus.getInstance().post(ImageRotateEvent.create(entity, oldSize));
            EventBus.getInstance().post(ActionEvent.create(3));
        });
    }

    public static boolean rename(Context context, ImageEntity entity, String newName, ActionOptions actionOptions, ResultCallback callback) {
        return renameFile(context, entity, newName, false, actionOptions, callback);
    }

    /**
     * Returns false with a toast when the new name already exists in the same folder. Otherwise it
     * returns true as soon as the operation is queued. The existence check uses the parent folder,
     * the new name and the old suffix, while the actual target comes from
     * AlbumPathHelper.buildRenamedPath.
     */
    public static boolean renameFile(Context context, ImageEntity entity, String newName, boolean forceRename, ActionOptions actionOptions, ResultCallback callback) {
        boolean[] permissionGranted = {false};
        String extension = app.util.FileUtils.getFileSuffix(entity.getPath(), true);
        // Example: "/a/b/old.jpg" renamed to "new" is checked as the parent "/a/b", a separator,
        // "new" and the suffix returned by getFileSuffix.
        String newPath = new File(entity.getPath()).getParent() + File.separator + newName + extension;
        if (new File(newPath).exists()) {
            ToastUtils.show(context, R.string.file_rename_fail_exist);
            return false;
        }
        List<OperationItem> items = new ArrayList<>();
        entity.setTargetPath(AlbumPathHelper.buildRenamedPath(entity.getPath(), newName));
        items.add(new ImageFileItem(entity));
        FileOperation operation = new FileOperation(context, items);
        if (actionOptions != null) {
            operation.setApplyToAll(actionOptions.isApplyToAll());
        }
        operation.setOperationListener(new OperationListener() {
            @Override
            public void onItemResult(Context context2, OperationItem operationItem, boolean success) {
                if (success) {
                    ImageEntity entity2 = (ImageEntity) operationItem.getData();
                    String oldPath = entity2.getPath();
                    entity2.setPath(entity2.getTargetPath());
                    MediaDatabase.getInstance().updateImageByPath(entity2, oldPath);
                    MediaStoreManager.getInstance().renameInMediaStore(oldPath, entity2.getTargetPath());
                    ImageFileUtils.touchFile(entity2.getPath());
                    // The scan callback stores the new MediaStore id on the entity only when the
                    // scanned path matches its current path.
                    MediaScannerConnection.scanFile(context2, new String[]{entity2.getPath()}, null, (path, uri) -> {
                        if (path.equals(entity2.getPath())) {
                            entity2.setMediaId(ContentUris.parseId(uri));
                        }
                    });
                }
            }

            @Override
            public void onItemPrepare(Context context2, OperationItem operationItem) {
            }
        });
        operation.setSkipPrompt(forceRename);
        // A cancel sets the flag, which stops the retry below.
        operation.setCancelCallback(() -> permissionGranted[0] = true);
        operation.setResultCallback(new OperationResultCallback() {
            @Override
            public void onDone(List list2, int successCount) {
                if (callback != null) {
                    callback.onResult(successCount > 0);
                }
                if (successCount > 0) {
                    ToastUtils.show(context, context.getString(R.string.file_rename_successfully));
                    EventBus.getInstance().post(ActionEvent.create(2));
                    return;
                }
                // On API 30+, a failed rename that was not cancelled is retried once with the
                // prompt skipped. Otherwise, or below API 30, only the failure toast is shown.
                if (Build.VERSION.SDK_INT >= 30 && !permissionGranted[0] && !forceRename) {
                    // The retry passes forceRename as true, so a second failure goes to the toast
                    // branch and the recursion runs at most once.
                    renameFile(context, entity, newName, true, actionOptions, callback);
                } else {
                    ToastUtils.show(context, context.getString(R.string.rename_failed));
                }
            }
        });
        TaskScheduler.getInstance().enqueue(operation);
        return true;
    }

    /**
     * Builds a single placeholder item whose name is the new album path and whose path is the
     * group's album path, with no URI and an empty MIME type. The result toasts and ActionEvent(2)
     * are the same ones renameFile uses.
     */
    public static void createInGroup(Context context, GroupEntity groupEntity, String newName, ActionOptions actionOptions, ResultCallback callback) {
        List<OperationItem> items = new ArrayList<>();
        String groupPath = groupEntity.getAlbumPath();
        String newPath = AlbumPathHelper.buildAlbumPath(groupPath, newName);
        items.add(new ImageFileItem(new FileItem() {
            @Override
            public Uri getUri(int i) {
                return null;
            }

            @Override
            public String getName() {
                return newPath;
            }

            @Override
            public String getMimeType() {
                return "";
            }

            @Override
            public String getPath() {
                return groupPath;
            }
        }));
        FileOperation operation = new FileOperation(context, items);
        if (actionOptions != null) {
            operation.setApplyToAll(actionOptions.isApplyToAll());
        }
        operation.setOperationListener(new OperationListener() {
            @Override
            public void onItemResult(Context context2, OperationItem operationItem, boolean success) {
                if (success) {
                    // createSubAlbum returns the paths it made, and all of them are scanned in one
                    // call.
                    List<String> paths = AlbumUtils.createSubAlbum(groupEntity, newPath, newName);
                    MediaScannerConnection.scanFile(context2, paths.toArray(new String[0]), null, null);
                }
            }

            @Override
            public void onItemPrepare(Context context2, OperationItem operationItem) {
            }
        });
        operation.setSkipPrompt(true);
        operation.setResultCallback(new OperationResultCallback() {
            @Override
            public void onDone(List list, int successCount) {
                if (callback != null) {
                    callback.onResult(successCount > 0);
                }
                if (successCount > 0) {
                    ToastUtils.show(context, context.getString(R.string.file_rename_successfully));
                    EventBus.getInstance().post(ActionEvent.create(2));
                } else {
                    ToastUtils.show(context, context.getString(R.string.rename_failed));
                }
            }
        });
        // An empty progress listener replaces the default one, so no progress is reported for this
        // operation.
        operation.setProgressListener(new OperationProgressListener() {
            @Override
            public void onProgress(Context context2, int itemCount, int currentIndex, int progress, OperationParam operationParam) {
            }
        });
        TaskScheduler.getInstance().enqueue(operation);
    }

    /**
     * Moves each entity to a target built from its current path and its original path in rename
     * mode. ItemOpListener holds the same per-item steps for export.
     */
    public static void relocateFiles(Context context, List<ImageEntity> list, ResultCallback callback) {
        List<OperationItem> items = new ArrayList<>();
        for (ImageEntity entity : list) {
            items.add(new ImageEntityItem(entity));
        }
        FileOperation operation = new FileOperation(context, items).setProgressListener(new OperationProgressListener());
        operation.setMode(OperationParam.MODE_RENAME);
        operation.setOperationListener(new OperationListener() {
            @Override
            public void onItemResult(Context context2, OperationItem operationItem, boolean success) {
                if (success) {
                    ImageEntity entity = (ImageEntity) operationItem.getData();
                    String oldPath = entity.getPath();
                    String newPath = entity.getTargetPath();
                    entity.setPath(newPath);
                    // The row is written for the new path, and the favorite entry is removed under
                    // the old path, which must be read before setPath.
                    MediaDatabase.getInstance().insertOrUpdateImage(entity);
                    FavoriteManager.getInstance().removeFavorite(oldPath);
                    MediaStoreManager.getInstance().updateInMediaStore(newPath, EntityMapper.toValues(entity));
                }
            }

            @Override
            public void onItemPrepare(Context context2, OperationItem operationItem) {
                ImageEntity entity = (ImageEntity) operationItem.getData();
                entity.setTargetPath(MediaPathResolver.updateUri(entity.getPath(), entity.getOriginalPath()));
            }
        });
        operation.setResultCallback(new OperationResultCallback() {
            @Override
            public void onDone(List list2, int successCount) {
                if (callback != null) {
                    callback.onResult(successCount > 0);
                }
                if (successCount > 0) {
                    ToastUtils.show(context, R.string.file_relocate_successfully);
                    EventBus.getInstance().post(ActionEvent.create(7));
                } else {
                    // With no successes the security-policy toast is shown rather than a plain
                    // failure message.
                    ToastUtils.show(context, R.string.security_policy);
                }
            }
        });
        TaskScheduler.getInstance().enqueue(operation);
    }

    /**
     * True exactly when SecurityPrefs holds a non-empty email.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(SecurityPrefs.getInstance().getEmail());
    }

    /**
     * Either of the two stored passwords is enough; moveToPrivate depends on this check.
     */
    public static boolean hasPrivatePassword() {
        return !TextUtils.isEmpty(AppPrefs.getInstance().getSafeNumberPassword()) || !TextUtils.isEmpty(AppPrefs.getInstance().getPassword());
    }

    /**
     * Needs both a question and an answer; one without the other gives false.
     */
    public static boolean hasSecurityQuestion() {
        return !TextUtils.isEmpty(AppPrefs.getInstance().getQuestion()) && !TextUtils.isEmpty(AppPrefs.getInstance().getAnswer());
    }

    /**
     * Request code 1 must match the activity's result handling. If no camera activity answers, the
     * exception is only printed.
     */
    public static void openCamera(BaseActivity baseActivity) {
        Intent intent = new Intent();
        intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        try {
            baseActivity.startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void editImage(BaseActivity baseActivity, ImageEntity entity) {
        // Entries that fail isSupportedSize get a toast and never reach the interstitial.
        if (!ImageFileUtils.isSupportedSize(entity)) {
            ToastUtils.show(baseActivity, R.string.image_editor_not_support);
            return;
        }
        AdManager.showFeaturesInterstitial(baseActivity, () -> {
            String imagePath = entity.getPath();
            // With no write access the output directory is null. An encrypted entry saves next to
            // its original path, and any other entry saves next to its current file.
            String outputDir = MediaUris.hasWriteAccess(imagePath) ? (entity.isEncrypted() ? new File(entity.getOriginalPath()).getParent() : new File(entity.getPath()).getParent()) : null;
            PhotoEditSaveDelegate delegate = new PhotoEditSaveDelegate(imagePath);
            PhotoEditorLauncher.startEditor(baseActivity, 3, new EditorParams()
                .setOutputDir(outputDir)
                .setGoShareDelegate(delegate)
                .setPhotoSaveListener(delegate)
                .setImageEntity(entity));
        });
    }

    /**
     * Example: 10 entries are refused with a toast and false. Up to 9 entries return true at once,
     * and the collage opens only after the interstitial's callback runs.
     */
    public static boolean openCollage(BaseActivity baseActivity, List<ImageEntity> list) {
        if (list.size() > 9) {
            ToastUtils.show(baseActivity, baseActivity.getString(R.string.select_image_too_long, 9));
            return false;
        }
        AdManager.showFeaturesInterstitial(baseActivity, () -> {
            if (baseActivity instanceof MainActivity) {
                AdManager.setPendingMainAd(true);
            }
            CollageSelectActivity.startFreestyle(baseActivity, list);
        });
        return true;
    }

    public static boolean openCollageWide(BaseActivity baseActivity, List<ImageEntity> list) {
        // The count check runs after ListUtils.filter has run on the list, so the limit of 18
        // applies to what the filter leaves.
        ListUtils.filter(list, entity -> !entity.isImage());
        if (list.size() > 18) {
            ToastUtils.show(baseActivity, baseActivity.getString(R.string.select_image_too_long, 18));
            return false;
        }
        AdManager.showFeaturesInterstitial(baseActivity, () -> {
            if (baseActivity instanceof MainActivity) {
                AdManager.setPendingMainAd(true);
            }
            CollageSelectActivity.startCollage(baseActivity, list);
        });
        return true;
    }

    /**
     * Runs in the background, and any failure from loading the bitmap or adding the shortcut is
     * only printed. When getShortcutId returns null, the app's package name is used as the id.
     */
    public static void createShortcut(BaseActivity baseActivity, ImageEntity entity) {
        BackgroundExecutor.getInstance().execute(() -> {
            try {
                ShortcutManager shortcutManager = new ShortcutManager(baseActivity.baseContext);
                shortcutManager.setType(1);
                Bitmap bitmap = ImageLoader.loadBitmap(baseActivity, entity);
                String shortcutId = AlbumPathHelper.getShortcutId(entity.getPath());
                shortcutManager.addShortcut(shortcutId == null ? baseActivity.getPackageName() : shortcutId, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static void collageOrEdit(BaseActivity baseActivity, List<ImageEntity> list) {
        chooseCollageOrEdit(baseActivity, list, null);
    }

    public static void chooseCollageOrEdit(BaseActivity baseActivity, List<ImageEntity> list, ActionOptions actionOptions) {
        // The same ListUtils.filter step runs here before either collage choice, and
        // openCollageWide filters the list again.
        ListUtils.filter(list, entity -> !entity.isImage());
        DialogUtils.showCallbackDialog(baseActivity, actionOptions, new ActionListener() {
            @Override
            public boolean onCollage() {
                return openCollage(baseActivity, list);
            }

            @Override
            public boolean onCollageWide() {
                return openCollageWide(baseActivity, list);
            }
        });
    }

    public static void cutVideo(BaseActivity baseActivity, ImageEntity entity) {
        AdManager.showFeaturesInterstitial(baseActivity, () -> VideoCutActivity.start(baseActivity, entity, 4));
    }

    /**
     * Read and write URI grants are added on API 24 and later. Failures to start an activity are
     * only printed.
     */
    public static void viewImage(Context context, ImageEntity entity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(MediaUris.getFileUri(context, entity.getPath()), entity.isImage() ? "image/*" : "video/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            intent.addFlags(flags);
        }
        try {
            // On devices whose manufacturer matches this fixed name the intent starts directly; on
            // any other device a chooser is shown.
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                context.startActivity(intent);
            } else {
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.select_pic_to_open_with)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the orientation in the favorite store or in the database depending on where the entry
     * lives, then posts RefreshEvent.
     */
    private static void updateRotation(ImageEntity entity, int degrees) {
        entity.setOrientation(degrees);
        if (entity.isInFavoriteStore()) {
            FavoriteManager.getInstance().updateRotation(entity, degrees);
        } else {
            MediaDatabase.getInstance().updateImageOrientation(entity, degrees);
        }
        EventBus.getInstance().post(new RefreshEvent());
    }

    public static void setWallpaper(BaseActivity baseActivity, ImageEntity entity) {
        setWallpaperOrFallback(baseActivity, entity, null);
    }

    public static void setWallpaperOrFallback(BaseActivity baseActivity, ImageEntity entity, ActionOptions actionOptions) {
        // The explicit wallpaper-detail component is tried only when MiuiHelper.isMiui() is true
        // and the API level is at most VANILLA_ICE_CREAM. Any other device goes straight to the
        // chooser dialog.
        if (MiuiHelper.isMiui() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                Uri uri = MediaUris.getFileUri(baseActivity, entity.getPath());
                ComponentName componentName = new ComponentName("com.android.thememanager", "com.android.thememanager.activity.WallpaperDetailActivity");
                Intent intent = new Intent("miui.intent.action.START_WALLPAPER_DETAIL");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.setComponent(componentName);
                baseActivity.startActivity(intent);
            } catch (Exception e) {
                // Any exception, such as the component being absent, falls back to the chooser
                // dialog.
                showWallpaperChooser(baseActivity, entity, actionOptions);
            }
        } else {
            showWallpaperChooser(baseActivity, entity, actionOptions);
        }
    }

    public static void attachImage(BaseActivity baseActivity, ImageEntity entity) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.putExtra("mimeType", "image/*");
        intent.putExtra("image_orientation", entity.getOrientation());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A MediaStore URI, inserted if needed, is used for plain entries below API 31 or when
        // path access exists. Encrypted entries and the remaining cases use a file URI.
        boolean useMediaUri = !entity.isEncrypted() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || PathPermissionHelper.hasAccess());
        Uri attachUri = useMediaUri ? MediaUris.getOrInsertImageUri(baseActivity, entity.getPath()) : MediaUris.getFileUri(baseActivity, entity.getPath());
        intent.setDataAndType(attachUri, "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            intent.addFlags(flags);
        }
        try {
            // Request code 7 must match the activity's result handling.
            baseActivity.startActivityForResult(Intent.createChooser(intent, baseActivity.getString(R.string.preview_to)), 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareImage(Context context, ImageEntity entity) {
        // A null entity does nothing.
        if (entity != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (entity.isImage()) {
                intent.setType("image/*");
            } else {
                intent.setType("video/*");
            }
            intent.putExtra(Intent.EXTRA_STREAM, MediaUris.getEntityUri(context, entity));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                intent.addFlags(flags);
            }
            try {
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.album_detail_menu_share_image)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The type of a share of these items: video when none is a photo, any file for a mix of photos
     * and videos, and image otherwise.
     */
    public static String getShareType(List items) {
        boolean hasImage = false;
        boolean hasVideo = false;
        for (Object item : items) {
            if (((ImageEntity) item).isImage()) {
                hasImage = true;
            } else {
                hasVideo = true;
            }
        }
        return hasImage && hasVideo ? "*/*" : (hasVideo ? "video/*" : "image/*");
    }

    /**
     * An empty list returns false, and more than 150 items returns false after a toast. Any other
     * list returns true even if starting the chooser then throws.
     */
    public static boolean shareImages(Context context, List<ImageEntity> list) {
        if (!list.isEmpty()) {
            if (list.size() > 150) {
                ToastUtils.show(context, R.string.share_max);
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType(getShareType(list));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, MediaUris.getEntityUris(context, list));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                intent.addFlags(flags);
            }
            try {
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.album_detail_menu_share_image)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Routes the dialog's four choices: attach hands the image to attachImage, and the other three
     * open SetWallpaperActivity for home and lock, home only, or lock only.
     */
    private static void showWallpaperChooser(BaseActivity baseActivity, ImageEntity entity, ActionOptions actionOptions) {
        DialogUtils.showDialogWithCallback(baseActivity, actionOptions, new OptionsCallback() {
            @Override
            public void onAttach() {
                attachImage(baseActivity, entity);
            }

            @Override
            public void onHomeAndLock() {
                SetWallpaperActivity.startHomeAndLock(baseActivity, entity);
            }

            @Override
            public void onHome() {
                SetWallpaperActivity.startHome(baseActivity, entity);
            }

            @Override
            public void onLock() {
                SetWallpaperActivity.startLock(baseActivity, entity);
            }
        });
    }

    /**
     * Returns the picked item to the calling activity and ends it. It builds a MediaStore URI from
     * the media id, falling back to a file URI when the id is 0 or the URI could not be built.
     */
    public static void returnPickedImage(BaseActivity baseActivity, ImageEntity entity) {
        Intent intent = new Intent();
        Uri uri = null;
        try {
            if (entity.isImage()) {
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entity.getMediaId());
            } else {
                uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, entity.getMediaId());
            }
        } catch (Exception ignored) {}

        if (entity.getMediaId() == 0 || uri == null) {
            intent.setData(Uri.fromFile(new File(entity.getPath())));
        } else {
            intent.setData(uri);
        }

        try {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            baseActivity.setResult(Activity.RESULT_OK, intent);
            AndroidUtil.end(baseActivity);
        } catch (Exception e) {
            // If setting the result fails, a toast is shown and an empty RESULT_OK intent is
            // returned instead, and the activity still ends.
            ToastUtils.show(baseActivity, StringIds.operationFailed);
            baseActivity.setResult(Activity.RESULT_OK, new Intent());
            AndroidUtil.end(baseActivity);
        }
    }

    /**
     * Nothing happens when trashTime is negative. Otherwise only expired entries are deleted, and
     * the callback runs only when an operation is enqueued.
     */
    public static void deleteExpired(Context context, List<ImageEntity> list, ResultCallback callback) {
        boolean needDelete = GalleryConstants.trashTime >= 0;
        if (needDelete) {
            List<OperationItem> items = new ArrayList<>();
            FileOperation operation = new FileOperation(context, items).setProgressListener(null);
            long currentTime = System.currentTimeMillis();
            for (ImageEntity entity : list) {
                // Example: with trashTime 30 the limit is 30 * 86400000 = 2592000000 ms, so an
                // entry deleted 31 days ago is expired. With trashTime 0, any entry whose delete
                // time lies in the past expires.
                boolean isExpired = currentTime - entity.getDeleteTime() > GalleryConstants.trashTime * 86400000L;
                if (isExpired) {
                    items.add(new ImageItem(entity));
                }
            }
            // When nothing has expired, no operation is built and the callback is never called.
            if (!items.isEmpty()) {
                operation.setOperationListener(new OperationListener() {
                    @Override
                    public void onItemResult(Context context2, OperationItem operationItem, boolean success) {
                        if (success) {
                            ImageEntity entity = (ImageEntity) operationItem.getData();
                            FavoriteManager.getInstance().removeFavorite(entity.getPath());
                        }
                    }

                    @Override
                    public void onItemPrepare(Context context2, OperationItem operationItem) {
                    }
                });
                operation.setResultCallback(new OperationResultCallback() {
                    @Override
                    public void onDone(List list2, int successCount) {
                        if (callback != null) {
                            callback.onResult(successCount > 0);
                        }
                        if (successCount > 0) {
                            EventBus.getInstance().post(ActionEvent.create(0));
                        }
                    }
                });
                TaskScheduler.getInstance().enqueue(operation);
            }
        }
    }

    public static void openPromoApp(BaseActivity baseActivity) {
        // Picks a gift in three passes: first by a name containing the first marker, then by a
        // name containing the second marker, then by a package name containing the fixed package;
        // if none matches the result is null.
        GiftEntity gift = (GiftEntity) PromoManager.getInstance().getGiftSource().selectGift(gifts -> {
            for (GiftEntity g : gifts) {
                String pkg = g.getName();
                if (pkg != null && pkg.contains("videomaker")) return g;
            }
            for (GiftEntity g : gifts) {
                String pkg = g.getName();
                if (pkg != null && pkg.contains("veditorMaker")) return g;
            }
            for (GiftEntity g : gifts) {
                String pkg = g.getPackageName();
                if (pkg != null && pkg.contains("photo.video.maker.music.slideshow")) return g;
            }
            return null;
        });
        if (gift != null) {
            // A gift that is not installed is shown in a dialog, while an installed one is
            // launched.
            if (!gift.isInstalled()) {
                GiftDisplayDialog.showGift(baseActivity, gift, null);
            } else {
                launchApp(baseActivity, gift.getPackageName());
            }
        } else if (AppInstallChecker.isInstalled(baseActivity, "photo.video.maker.music.slideshow")) {
            launchApp(baseActivity, "photo.video.maker.music.slideshow");
        } else {
            Intent marketIntent = AppInstallChecker.buildIntent("photo.video.maker.music.slideshow");
            if (!AppInstallChecker.tryOpen(baseActivity, marketIntent)) {
                PromoManager.getInstance().showPromoDialog(baseActivity);
            }
        }
    }

    public static void transferToGroupAndClose(BaseActivity baseActivity, List<ImageEntity> list, GroupEntity groupEntity) {
        // Same as transferToGroupAndPrompt with finishAfter set, so a successful transfer ends the
        // activity with RESULT_OK.
        transferToGroupAndPrompt(baseActivity, list, groupEntity, true);
    }
}
