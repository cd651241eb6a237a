/*
 * Copies or moves a batch of images into a target album, settling name conflicts with the user
 * before any file work starts. start resets the per-run lists and sets, then a background pass
 * computes each image's target path and sorts images into queued transfers or duplicates. Back on
 * the UI thread, processNext walks the duplicates one at a time, each settled by a dialog or by a
 * remembered choice. After the last duplicate, runOperations hands the queue to the task
 * scheduler, records each successful item in the database and media store, and ends with a summary
 * toast.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import util.BackgroundExecutor;
import app.dialog.DialogUtils;
import event.ActionEvent;
import event.EventBus;
import app.filepaths.AlbumUtils;
import app.fileop.callback.OperationListener;
import app.mediastore.MediaStoreManager;
import task.TaskScheduler;
import app.fileop.FileOperation;
import app.fileop.ImageEntityItem;
import app.fileop.OperationItem;
import permission.PermissionHelper;
import app.fileop.source.OperationProgressListener;
import com.prisario.file.entity.OperationParam;
import app.resources.ResourceIds3;
import app.storage.AlbumPathHelper;
import app.util.FileUtils;
import util.FileOperationChecks;
import util.ToastUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import database.EntityMapper;
import database.MediaDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ImageTransferTask {
    private final BaseActivity activity;
    private final List<ImageEntity> entities;
    private final GroupEntity group;
    private final String targetPath;
    private final boolean hidden;
    private final ImageActions.ResultCallback listener;
    /**
     * Images whose target path is already taken; processNext consumes them in order using position
     * as the index.
     */
    private final List<ImageEntity> duplicates = new ArrayList<>();
    private final List<OperationItem> operations = new ArrayList<>();
    /**
     * Filled from the database only when the permission check fails; otherwise it stays empty
     * after start clears it, so lookups against it find nothing.
     */
    private Set<String> existingPaths = new HashSet<>();
    /**
     * Target paths claimed during this run, so two sources with the same file name cannot both be
     * queued onto one path.
     */
    private final Set<String> queuedPaths = new HashSet<>();
    /**
     * Counts skipped duplicates; showResult compares it with entities.size() to pick the
     * all-skipped message.
     */
    private int skipCount = 0;
    private int position = 0;
    // Conflict choice applied to all remaining duplicates: 1 skip, 2 overwrite, 3 rename
    private Integer choice = null;
    /**
     * Both flags are static, so they are shared by every instance; cancelled is polled by the
     * background pass.
     */
    public static boolean running = false;
    public static boolean cancelled = false;

    public ImageTransferTask(BaseActivity activity, List<ImageEntity> entities,
                        GroupEntity group, String targetPath, boolean hidden,
                        ImageActions.ResultCallback listener) {
        this.activity = activity;
        this.entities = entities;
        this.group = group;
        this.targetPath = targetPath;
        this.hidden = hidden;
        this.listener = listener;
        // A new task clears any cancellation left by an earlier task, because the flag is static.
        cancelled = false;
    }

    /**
     * The two branches differ only in how an existing target is detected: against database paths
     * when permission 3 is missing, or against the file system otherwise.
     */
    private void execute2() {
        if (!PermissionHelper.hasPermission(activity, 3)) {
            // Without the permission, conflicts are detected against the paths known to the database
            BackgroundExecutor.getInstance().execute(() -> {
                existingPaths = MediaDatabase.getInstance().queryImagePaths(group);
                String resolvedDir = AlbumPathHelper.resolveTargetDir(targetPath);
                for (ImageEntity entity : entities) {
                    // Returning here posts nothing back, so running stays true and no transfer is
                    // started.
                    if (cancelled) return;
                    String fileName = FileUtils.getFileName(entity.getPath());
                    String fileSuffix = FileUtils.getFileSuffix(entity.getPath(), true);
                    // Only the directory changes; the target keeps the source's file name and
                    // suffix.
                    String newPath = resolvedDir + File.separator + fileName + fileSuffix;
                    entity.setTargetPath(newPath);
                    // Only the candidate is lower-cased for the database lookup, while queuedPaths
                    // is checked with case kept; sources a/x and b/x in one batch both map to
                    // dir/x, so the second becomes a duplicate.
                    if (existingPaths.contains(newPath.toLowerCase()) || queuedPaths.contains(newPath)) {
                        duplicates.add(entity);
                    } else {
                        operations.add(createOperation(entity));
                        queuedPaths.add(newPath);
                    }
                }
                if (Objects.nonNull(activity)) {
                    // The result is handled on the UI thread because processNext may show a
                    // dialog.
                    activity.runOnUiThread(() -> {
                        running = false;
                        // With no conflicts the transfer starts at once; otherwise runOperations
                        // is reached only after the last duplicate is settled.
                        if (duplicates.isEmpty()) runOperations();
                        else processNext();
                    });
                }
            });
            return;
        }

        BackgroundExecutor.getInstance().execute(() -> {
            for (ImageEntity entity : entities) {
                if (cancelled) return;
                String resolvedDir = AlbumPathHelper.resolveTargetDir(targetPath);
                String fileName = FileUtils.getFileName(entity.getPath());
                String fileSuffix = FileUtils.getFileSuffix(entity.getPath(), true);
                String newPath = resolvedDir + File.separator + fileName + fileSuffix;
                entity.setTargetPath(newPath);
                if (new File(newPath).exists() || queuedPaths.contains(newPath)) {
                    duplicates.add(entity);
                } else {
                    operations.add(createOperation(entity));
                    queuedPaths.add(newPath);
                }
            }
            if (Objects.nonNull(activity)) {
                running = false;
                activity.runOnUiThread(() -> {
                    if (duplicates.isEmpty()) runOperations();
                    else processNext();
                });
            }
        });
    }

    private OperationItem createOperation(ImageEntity entity) {
        return new ImageEntityItem(entity);
    }

    private void runOperations() {
        // An empty queue, from no images or only skipped duplicates, goes to finish, which then
        // reports zero.
        if (operations.isEmpty()) { finish(); return; }
        // When hidden is set the files are moved instead of copied, and saveEntity then rewrites
        // the existing record instead of inserting a copy.
        FileOperation operation = new FileOperation(activity, operations)
                .setProgressListener(new OperationProgressListener())
                .setMode(hidden ? OperationParam.MODE_MOVE : OperationParam.MODE_COPY);
        operation.setOperationListener(new OperationListener() {
            @Override
            public void onItemResult(Context context, OperationItem item, boolean success) {
                // Records are saved per item as each succeeds, before the overall result callback
                // runs.
                if (success) saveEntity((ImageEntity) item.getData());
            }
            @Override public void onItemPrepare(Context context, OperationItem item) {}
        });
        operation.setResultCallback(new FileOperation.OperationResultCallback() {
            @Override public void onDone(List items, int successCount) {
                // The toast count is the number that succeeded, not the number queued.
                showResult(successCount);
            }
        });
        TaskScheduler.getInstance().enqueue(operation);
    }

    /**
     * Drives the duplicates recursively: every branch advances position and calls back here, and a
     * rename first goes through a background step, until position passes the end and the queue is
     * transferred.
     */
    private void processNext() {
        if (position >= duplicates.size()) { runOperations(); return; }
        ImageEntity entity = duplicates.get(position);

        // A remembered apply-to-all choice settles this duplicate and every later one without
        // showing a dialog.
        if (choice != null) {
            applyChoice(entity);
            return;
        }

        // Without an activity no dialog can be shown, so the duplicate is queued as is, like an
        // overwrite.
        if (!Objects.nonNull(activity)) {
            operations.add(createOperation(entity));
            position++;
            processNext();
            return;
        }

        String fileName = FileUtils.getFileName(entity.getPath());
        String fileSuffix = FileUtils.getFileSuffix(entity.getPath(), true);

        try {
            DialogUtils.showOptionsDialog(activity, fileName + fileSuffix,
                    duplicates.size(),
                    (c, applyAll) -> {
                        // Storing the choice routes later duplicates through applyChoice.
                        if (applyAll) choice = c;
                        handleChoice(entity, c, fileName, fileSuffix);
                    });
        } catch (Exception e) {
            // If the dialog cannot be shown, this duplicate counts as skipped and the walk goes
            // on.
            skipCount++;
            position++;
            processNext();
        }
    }

    /**
     * Gives the same outcomes as handleChoice, but takes name and suffix from the entity again
     * because a remembered choice comes without dialog values.
     */
    private void applyChoice(ImageEntity entity) {
        switch (choice) {
            case 1:
                skipCount++;
                position++;
                processNext();
                break;
            case 2:
                operations.add(createOperation(entity));
                position++;
                processNext();
                break;
            case 3:
                // A duplicate whose source path is in existingPaths is counted as skipped instead
                // of renamed.
                if (existingPaths.contains(entity.getPath().toLowerCase())) {
                    skipCount++;
                    position++;
                    processNext();
                    return;
                }
                // uniquePath checks the disk, so it runs off the UI thread; the new path is
                // claimed in queuedPaths before the UI continues, so a later rename cannot pick
                // the same name.
                BackgroundExecutor.getInstance().execute(() -> {
                    String resolvedDir = AlbumPathHelper.resolveTargetDir(targetPath);
                    String fileName = FileUtils.getFileName(entity.getPath());
                    String fileSuffix = FileUtils.getFileSuffix(entity.getPath(), true);
                    String uniquePath = uniquePath(resolvedDir, fileName, fileSuffix);
                    entity.setTargetPath(uniquePath);
                    queuedPaths.add(uniquePath);
                    activity.runOnUiThread(() -> {
                        operations.add(createOperation(entity));
                        position++;
                        processNext();
                    });
                });
                break;
            default:
                break;
        }
    }

    /**
     * The choice parameter shadows the field, so a one-off answer is not remembered for later
     * duplicates.
     */
    private void handleChoice(ImageEntity entity, int choice, String fileName, String fileSuffix) {
        switch (choice) {
            case 1:
                skipCount++;
                position++;
                processNext();
                break;
            case 2:
                operations.add(createOperation(entity));
                position++;
                processNext();
                break;
            case 3:
                if (existingPaths.contains(entity.getPath().toLowerCase())) {
                    skipCount++;
                    position++;
                    processNext();
                    return;
                }
                BackgroundExecutor.getInstance().execute(() -> {
                    String resolvedDir = AlbumPathHelper.resolveTargetDir(targetPath);
                    String uniquePath = uniquePath(resolvedDir, fileName, fileSuffix);
                    entity.setTargetPath(uniquePath);
                    queuedPaths.add(uniquePath);
                    activity.runOnUiThread(() -> {
                        operations.add(createOperation(entity));
                        position++;
                        processNext();
                    });
                });
                break;
            default:
                break;
        }
    }

    /**
     * A move updates the record found by its old path and renames the media store entry; a copy
     * saves a new record built from a copy of the entity and leaves the source record alone.
     */
    private void saveEntity(ImageEntity entity) {
        String originalPath = entity.getPath();
        String targetFilePath = entity.getTargetPath();
        if (hidden) {
            entity.setPath(targetFilePath);
            FileOperationChecks.checkAccess(entity.getPath());
            entity.setAlbumPath(AlbumPathHelper.toAlbumPath(group.getAlbumPath()));
            entity.setBucketName(group.getBucketName());
            // A group with an empty path is treated as new: it gets the unlimited sort value, type
            // 1 and this file's path, and is saved; later items see a path and skip this step.
            if (TextUtils.isEmpty(group.getPath())) {
                group.setSort(AlbumUtils.getUnlimitedCount());
                group.setDefaultSort(AlbumUtils.getUnlimitedCount());
                group.setAlbumType(1);
                group.setPath(targetFilePath);
                MediaDatabase.getInstance().saveAlbum(group);
            }
            // The moved image takes the bucket's hidden flag as its exclude time.
            entity.setExcludeTime(MediaDatabase.getInstance().getBucketHiddenFlag(group));
            MediaDatabase.getInstance().updateImageByPath(entity, originalPath);
            MediaStoreManager.getInstance().renameInMediaStore(originalPath, targetFilePath);
        } else {
            ImageEntity copy = entity.copy();
            copy.setPath(targetFilePath);
            copy.setAlbumPath(AlbumPathHelper.toAlbumPath(group.getAlbumPath()));
            copy.setBucketName(group.getBucketName());
            // The id is reset so the copy does not reuse the source's id.
            copy.setId(0L);
            if (TextUtils.isEmpty(group.getPath())) {
                group.setSort(AlbumUtils.getUnlimitedCount());
                group.setDefaultSort(AlbumUtils.getUnlimitedCount());
                group.setAlbumType(1);
                group.setPath(targetFilePath);
                MediaDatabase.getInstance().saveAlbum(group);
            }
            MediaDatabase.getInstance().insertOrUpdateImage(copy);
            MediaStoreManager.getInstance().updateInMediaStore(copy.getPath(), EntityMapper.toValues(copy));
        }
    }

    private void finish() {
        // Reached only when the queue is empty, so this always reports zero.
        showResult(operations.size());
    }

    private void showResult(int count) {
        // The listener hears success when count > 0; the event posted below is 4 for a move and 5
        // for a copy.
        if (listener != null) listener.onResult(count > 0);
        if (count > 0) {
            String msg = hidden
                    ? activity.getString(ResourceIds3.resource2131887121, String.valueOf(count))
                    : activity.getString(ResourceIds3.resource2131886337, String.valueOf(count));
            ToastUtils.show(activity, msg);
            EventBus.getInstance().post(ActionEvent.create(hidden ? 4 : 5));
        } else {
            // For example, three images that were all skipped give skipCount 3 == 3 and the
            // all-skipped message; any other zero result gets the generic message.
            if (skipCount == entities.size()) {
                ToastUtils.show(activity, activity.getString(ResourceIds3.resource2131887238));
            } else {
                ToastUtils.show(activity, ResourceIds3.resource2131887494);
            }
        }
    }

    // Appends "_1", "_2", ... to the name until the path is neither on disk nor already queued
    private String uniquePath(String dir, String name, String suffix) {
        String path = dir + File.separator + name + suffix;
        int i = 0;
        // Also checks lower-cased database paths. With name n and suffix s, if n+s is on disk and
        // n_1+s is queued, the loop returns n_2+s.
        while (new File(path).exists() || queuedPaths.contains(path) || existingPaths.contains(path.toLowerCase())) {
            i++;
            path = dir + File.separator + name + "_" + i + suffix;
        }
        return path;
    }

    public void start() {
        // All per-run state is cleared before execute2 reads it, so one instance can be started
        // again.
        position = 0; skipCount = 0; choice = null;
        running = true;
        existingPaths.clear();
        queuedPaths.clear();
        duplicates.clear();
        operations.clear();
        execute2();
    }
}
