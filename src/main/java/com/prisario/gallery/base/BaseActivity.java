/*
 * Base for the gallery screens. Around the lifecycle it sets up locale, the event bus, theme
 * listening and the screen helper, and it asks for the media permissions that suit the device's
 * API level. It also hosts the dialogs that create, rename and delete groups and albums, and the
 * flows that move images into private storage. Database work runs on BackgroundExecutor and
 * reports back on the UI thread, then posts AlbumChangeEvent or refreshes EntityMapper. Operations
 * that must wait for a permission are parked in DataCache under the activity's hashCode and
 * finished in onResume or onActivityResult.
 */
package com.prisario.gallery.base;

import app.core.ImageActions;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import action.ActionOptions;
import callbacks.FolderCreateCallback;
import callbacks.RenameCallback;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.GroupParent;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.permission.SettingsDialog;

import database.EntityMapper;
import database.MediaDatabase;

import app.dialog.DialogUtils;
import app.dialog.GroupPickerDialog;
import app.dialog.NameInputDialog;
import app.dialog.TextInputDialog;

import event.ConfigurationEvent;
import event.EventBus;
import event.AlbumChangeEvent;
import event.PermissionAccessEvent;

import util.BackgroundExecutor;

import favorite.FavoriteManager;

import groups.GroupCreatedCallback;

import app.filepaths.AdManager;
import app.filepaths.AlbumUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import locale.LocaleHelper;

import permission.PermissionRequest;
import permission.StoragePermissionHelper;

import popup.PopupDismissListener;

import app.dialogkit.CommonDialog;

import res.Strings;
import app.ids.ViewIds;

import screen.ScreenHelper;

import shared.CommonStrings;

import app.theme.ColorTheme;

import app.storage.PathPermissionHelper;

import app.theme.ThemeColors;
import app.theme.ThemeListener;
import app.theme.ThemeManager;

import app.base.AppInitializer;
import app.base.BaseDialog;
import app.base.BaseSheetDialogFragment;

import util.AppContext;
import util.DataCache;
import app.util.FileUtils;
import util.KeyboardUtils;
import util.LaunchHelper;
import util.ListUtils;
import util.ToastUtils;
import util.SystemBarUtils;
import util.WindowUtils;

public abstract class BaseActivity extends BActivity implements StoragePermissionHelper.PermissionCallbacks, ThemeListener {

    /**
     * Set from the application's target SDK in onPreCreate and 0 until then. While it is 0,
     * getRequiredPermissions on API 33 falls through to the Android 11 set.
     */
    private static int targetSdk;
    /**
     * Held weakly, so the activity does not keep a registered popup alive. The touch and back-key
     * handlers consult it before normal dispatch.
     */
    private WeakReference popupDismissListener;

    // ==================== Permission Descriptors ====================

    public static final String[] cameraPermissions = {
            Manifest.permission.CAMERA
    };

    /**
     * Requested below API 30.
     */
    private static final String[] legacyStoragePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Used on API 30 to 32, and on API 33 when the app targets below 33.
     */
    private static final String[] android11StoragePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_MEDIA_LOCATION
    };

    /**
     * Used only on API 33 when the target SDK is 33 or higher.
     */
    private static final String[] android13MediaPermissions = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.ACCESS_MEDIA_LOCATION
    };

    /**
     * Used on API 34 and up. It includes READ_MEDIA_VISUAL_USER_SELECTED, so the user can grant
     * access to a chosen subset of media.
     */
    public static final String[] android14MediaPermissions = {
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.ACCESS_MEDIA_LOCATION
    };

    /**
     * On API 34 and up, holding this alone counts as enough access: no settings dialog appears,
     * and requestMediaPermissions does not ask again.
     */
    public static final String[] partialMediaPermissions = {
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
    };

    /**
     * The full-access check used beside partialMediaPermissions on API 34 and up.
     */
    public static final String[] mediaPermissions = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.ACCESS_MEDIA_LOCATION
    };

    // ==================== Base Fields ====================

    public Context baseContext;
    public int themeMode;
    /**
     * Created in afterCreate; onResume and onPause check it for null before use.
     */
    private ScreenHelper screenHelper;
    /**
     * Read when a move finishes rather than captured at call time. A second call to
     * checkStoragePermission or moveImagesWithName before the first move completes therefore
     * replaces the callback that fires.
     */
    private DoneCallback onDoneCallback;
    /**
     * Created lazily on the first add. Entries stay until they are removed by identity or closed
     * in dismissAllDialogs.
     */
    private List activePopups;
    private List activeDialogs;
    private boolean dialogEnabled = true;
    /**
     * Dismissed on every configuration change.
     */
    protected GroupPickerDialog loadingDialog;
    /**
     * Set by showPrivacyPasswordDialog, and by AddToGroupCallback through setCurrentDialog.
     */
    private TextInputDialog currentDialog;

    /**
     * Package-level access so that AddToGroupCallback can configure and show the dialog it stores
     * on the activity.
     */
    static TextInputDialog getCurrentDialog(BaseActivity activity) {
        return activity.currentDialog;
    }

    static void setCurrentDialog(BaseActivity activity, TextInputDialog dialog) {
        activity.currentDialog = dialog;
    }

    @Override
    public void initApplication(Application application) {
        super.initApplication(application);
        new AppInitializer().initialize(application);
    }

    /**
     * Chooses by API level, and on API 33 also by target SDK. API 34 gives
     * android14MediaPermissions whatever the target. API 33 with target 33 gives
     * android13MediaPermissions. API 33 with target 31 fails the second test and returns
     * android11StoragePermissions. API 29 gives the legacy pair.
     */
    public static String[] getRequiredPermissions() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 34) return android14MediaPermissions;
        if (sdk == 33 && targetSdk >= 33) return android13MediaPermissions;
        if (sdk >= 30) return android11StoragePermissions;
        return legacyStoragePermissions;
    }

    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
        // Captured before anything else, so getRequiredPermissions sees the real target by the
        // time requestMediaPermissions runs in afterCreate.
        targetSdk = getApplicationInfo().targetSdkVersion;
        LocaleHelper.onCreate(this, savedInstanceState);
        LaunchHelper.init(this);
        // onDestroy unregisters under the same check, so an override of isEventBusEnabled must
        // give the same answer for the activity's whole life.
        if (isEventBusEnabled()) {
            EventBus.getInstance().register(this);
        }
        super.onPreCreate(savedInstanceState);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Keeps the unwrapped context here; only the locale-wrapped one becomes the activity's
        // base.
        baseContext = context;
        super.attachBaseContext(LocaleHelper.wrap(context));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1, 2 and 3 reload media whatever the result, and code 4 reloads only on RESULT_OK.
        // Code 2000 is the media permission request and needs nothing here.
        if (requestCode == 3 || requestCode == 2) {
            EntityMapper.getInstance().refreshMedia();
        } else if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                EntityMapper.getInstance().refreshMedia();
            }
        } else if (requestCode == 1) {
            EntityMapper.getInstance().refreshMedia();
        } else if (requestCode == 2000) {
            // no-op
        } else if (requestCode == 2005 && Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
            // Code 2005 resumes a parked operation only when all-files access is now granted and
            // the entry came from savePendingDelete (type 1). The options used are the ones that
            // method put in slot 0.
            PendingOperation op = (PendingOperation) DataCache.get(String.valueOf(hashCode()), true);
            if (op != null && op.type == 1) {
                try {
                    // Passes a copy of the parked image list; any exception from the move is
                    // swallowed.
                    ImageActions.moveWithPermission(this, new ArrayList(PendingOperation.getImages(op)), PendingOperation.getCallback(op), PendingOperation.getPermissionCallbacks(op)[0]);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * RenameGroupDialogListener validates the new name; for albums it renames through
     * ImageActions. Unlike the create and note dialogs, an exception from show is not caught here.
     */
    public void showRenameGroupDialog(GroupEntity group, ActionOptions options, RenameCallback callback) {
        TextInputDialog dialog = new TextInputDialog(this, new RenameGroupDialogListener(this, group, options, callback));
        dialog.setCallbacks(options);
        dialog.show();
    }

    public void showRenameGroupDialogSimple(GroupEntity group, RenameCallback callback) {
        showRenameGroupDialog(group, null, callback);
    }

    public void showCreateGroupDialog(GroupEntity preGroup, List images, GroupCreatedCallback callback) {
        showCreateGroupDialogWithCallback(preGroup, images, callback, null);
    }

    /**
     * On confirm the dialog inserts a new group under preGroup and, when images is non-empty, adds
     * those images to it. options may be null.
     */
    public void showCreateGroupDialogWithCallback(GroupEntity preGroup, List images, GroupCreatedCallback callback, ActionOptions options) {
        TextInputDialog dialog = new TextInputDialog(this, 4, new CreateGroupDialogListener(this, preGroup, images, callback));
        try {
            dialog.setCallbacks(options);
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Edits the image's note (its database label) through RenameImageDialogListener; it does not
     * touch the file name. showRenameImageDialog renames the file.
     */
    public void showImageRenameDialog(ImageEntity image, boolean noPermission, ImageActions.ResultCallback callback, ActionOptions options) {
        NameInputDialog dialog = new NameInputDialog(this, noPermission, new RenameImageDialogListener(this, image, callback));
        try {
            dialog.setCallbacks(options);
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Renames the file itself. The field starts with the current file name selected, and the
     * dialog closes only when ImageActions.rename returns true.
     */
    public void showRenameImageDialog(ImageEntity image, ActionOptions options, ImageActions.ResultCallback callback) {
        TextInputDialog dialog = new TextInputDialog(this, new FolderCreateCallback() {
            @Override
            public void onInit(EditText editText) {
                editText.setText(FileUtils.getFileName(image.getPath()));
                editText.selectAll();
                editText.setHint(image.isPrivacy() ? Strings.input_private_photo_name : Strings.input_photo_name);
                KeyboardUtils.showSoftInput(editText, BaseActivity.this);
            }

            @Override
            public void onConfirm(Dialog dialog, String name) {
                // A blank or whitespace-only name shows a toast and leaves the dialog open. A
                // non-blank name is passed on untrimmed.
                if (TextUtils.isEmpty(name.trim())) {
                    ToastUtils.show(BaseActivity.this, getString(Strings.empty_file_name));
                    return;
                }
                if (ImageActions.rename(BaseActivity.this, image, name, options, callback)) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setCallbacks(options);
        dialog.show();
    }

    public void showRenameImageDialogSimple(ImageEntity image, ImageActions.ResultCallback callback) {
        showRenameImageDialog(image, null, callback);
    }

    public void showBatchRenameDialog(List images, boolean noPermission, ImageActions.ResultCallback callback) {
        showBatchRenameDialogWithCallback(images, noPermission, callback, null);
    }

    /**
     * Applies one label to every image in the list through BatchRenameDialogListener.
     */
    public void showBatchRenameDialogWithCallback(List images, boolean noPermission, ImageActions.ResultCallback callback, ActionOptions opts) {
        NameInputDialog dialog = new NameInputDialog(this, noPermission, new BatchRenameDialogListener(this, images, callback));
        try {
            dialog.setCallbacks(opts);
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Asks for a new album name, prefilled with a unique bucket name. Once the trimmed name is
     * non-empty and absent from AlbumUtils.groupList, it opens AddPrivacyActivity with that name.
     * The dialog is also kept in currentDialog.
     */
    public void showPrivacyPasswordDialog() {
        currentDialog = new TextInputDialog(this, 2, new FolderCreateCallback() {
            @Override
            public void onInit(EditText editText) {
                editText.setText(AlbumUtils.createUniqueBucketName(BaseActivity.this, AlbumUtils.groupList));
                editText.setSelectAllOnFocus(true);
                editText.setHint(Strings.input_album_name);
                KeyboardUtils.showSoftInput(editText, BaseActivity.this);
            }

            @Override
            public void onConfirm(Dialog dialog, String name) {
                String trimmedName = name.trim();
                if (TextUtils.isEmpty(trimmedName)) {
                    ToastUtils.show(BaseActivity.this, Strings.input_album_name);
                } else if (AlbumUtils.containsBucketName(trimmedName, AlbumUtils.groupList)) {
                    ToastUtils.show(BaseActivity.this, Strings.folder_name_exists);
                } else {
                    dialog.dismiss();
                    AddPrivacyActivity.start(BaseActivity.this, trimmedName);
                }
            }
        });
        try {
            currentDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * The database removal runs on the background executor. On success the removed groups are also
     * dropped from the in-memory AlbumUtils.bucketGroups on the UI thread, before the callback and
     * AlbumChangeEvent. On failure a toast appears and the callback is skipped.
     */
    public void removeFromGroup(GroupEntity group, List groups, ImageActions.ResultCallback callback) {
        BackgroundExecutor.getInstance().execute(() -> {
            boolean removed = MediaDatabase.getInstance().removeFromGroup(group, groups);
            runOnUiThread(() -> {
                if (removed) {
                    List bucketGroups = AlbumUtils.bucketGroups;
                    if (bucketGroups != null && groups != null) {
                        ListUtils.removeIf(bucketGroups, item -> groups.contains(item));
                    }
                    if (callback != null) {
                        callback.onResult(true);
                    }
                    EventBus.getInstance().post(new AlbumChangeEvent());
                    return;
                }
                ToastUtils.show(this, CommonStrings.operation_failed);
            });
        });
    }

    public void deleteGroups(List groups, ImageActions.ResultCallback callback) {
        deleteGroups(groups, false, callback);
    }

    /**
     * Deletes the groups together with everything flattenGroups gathers beneath them, then
     * refreshes their parent. Cache and parent updates run on the background thread; callbacks and
     * toasts run on the UI thread.
     */
    public void deleteGroups(List groups, boolean showToast, ImageActions.ResultCallback callback) {
        BackgroundExecutor.getInstance().execute(() -> {
            List children = AlbumUtils.getInstance().flattenGroups(groups);
            boolean deleted = MediaDatabase.getInstance().deleteGroups(groups, children);
            // The isEmpty check guards the groups.get(0) below.
            if (deleted && !groups.isEmpty()) {
                List bucketGroups = AlbumUtils.bucketGroups;
                if (bucketGroups != null) {
                    ListUtils.removeIf(bucketGroups, item -> groups.contains(item));
                }
                // update the parent group of the deleted groups
                List parents = new ArrayList();
                // Only the first group's parent id goes into the single update entry. For example,
                // deleting two groups that both have parent 5 sends one update for group 5.
                GroupParent parent = new GroupEntity(1);
                parent.setGroupId(((GroupEntity) groups.get(0)).getParentId());
                parents.add(parent);
                MediaDatabase.getInstance().updateGroups(parents);
            }
            runOnUiThread(() -> {
                if (deleted) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                    // With showToast false, a failure is silent and only success reaches the
                    // callback.
                    if (showToast) {
                        ToastUtils.show(this, Strings.groups_removed);
                    }
                    EventBus.getInstance().post(new AlbumChangeEvent());
                    return;
                }
                if (showToast) {
                    ToastUtils.show(this, CommonStrings.operation_failed);
                }
            });
        });
    }

    /**
     * Parks a move that needs all-files access; onActivityResult finishes it on request code 2005.
     * The options go into slot 0 of the four-slot array that the constructor creates.
     */
    public void savePendingDelete(List images, ImageActions.ResultCallback callback, ActionOptions options) {
        PendingOperation op = new PendingOperation(1);
        PendingOperation.setImages(op, images);
        PendingOperation.setCallback(op, callback);
        PendingOperation.getPermissionCallbacks(op)[0] = options;
        // Both save methods use the activity's hashCode as the key, so they address the same cache
        // entry.
        DataCache.put(String.valueOf(hashCode()), op);
    }

    /**
     * Parks a move to private storage that onResume finishes. The caller's options array replaces
     * the default four-slot one.
     */
    public void savePendingCopy(List images, String albumName, ImageActions.ResultCallback callback, ActionOptions[] optionsArray) {
        PendingOperation op = new PendingOperation(0);
        PendingOperation.setImages(op, images);
        op.albumName = albumName;
        PendingOperation.setCallback(op, callback);
        PendingOperation.setPermissionCallbacks(op, optionsArray);
        DataCache.put(String.valueOf(hashCode()), op);
    }

    @Override
    protected void onResume() {
        LocaleHelper.onResume(this);
        super.onResume();
        // A sub-activity drives the screen helper only if it overrides isPausedForDialog to return
        // true; the base returns false.
        if (screenHelper != null && (!isSubActivity() || isPausedForDialog())) {
            screenHelper.resume();
        }
        try {
            // Only a type 0 entry from savePendingCopy is handled here. It is removed whether or
            // not a private password exists, so without one the move does not happen. Type 1
            // entries are left for onActivityResult.
            PendingOperation op = (PendingOperation) DataCache.get(String.valueOf(hashCode()), false);
            if (op != null && op.type == 0) {
                if (ImageActions.hasPrivatePassword()) {
                    ImageActions.moveToPrivate(this, new ArrayList(PendingOperation.getImages(op)), op.albumName, PendingOperation.getCallback(op), PendingOperation.getPermissionCallbacks(op));
                }
                DataCache.remove(String.valueOf(hashCode()));
            }
        } catch (Exception e) {
        }
    }

    public boolean isPausedForDialog() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (screenHelper != null && (!isSubActivity() || isPausedForDialog())) {
            screenHelper.pause();
        }
    }

    protected boolean shouldShowPrivacy() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Subscribers get the event before the locale helper and the framework handle the change.
        EventBus.getInstance().post(ConfigurationEvent.create(config));
        LocaleHelper.onConfigurationChanged(this, config);
        super.onConfigurationChanged(config);
        // The loading dialog closes on any configuration change; a failed dismiss is ignored.
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StoragePermissionHelper.handleResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List permissions) {
        // Request 1999 comes from requestCameraPermission. The camera opens only if the permission
        // is held now; otherwise the result is handled as a denial.
        if (requestCode == 1999) {
            if (StoragePermissionHelper.hasPermissions(this, cameraPermissions)) {
                ImageActions.openCamera(this);
            } else {
                onPermissionsDenied(requestCode, permissions);
            }
        } else if (requestCode == 2000) {
            // On API 34 and up, partial or full media access both count: listeners get
            // PermissionAccessEvent and media reloads. Otherwise the whole set from
            // getRequiredPermissions must be held.
            if (Build.VERSION.SDK_INT >= 34 && (StoragePermissionHelper.hasPermissions(this, partialMediaPermissions) || StoragePermissionHelper.hasPermissions(this, mediaPermissions))) {
                EventBus.getInstance().post(new PermissionAccessEvent());
                EntityMapper.getInstance().refreshMedia();
            } else if (StoragePermissionHelper.hasPermissions(this, getRequiredPermissions())) {
                EntityMapper.getInstance().refreshMedia();
            } else {
                onPermissionsDenied(requestCode, permissions);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List permissions) {
        // Matches onPermissionsGranted: partial access on API 34 and up is not a denial, so no
        // settings dialog appears.
        if (Build.VERSION.SDK_INT >= 34 && requestCode == 2000 && (StoragePermissionHelper.hasPermissions(this, partialMediaPermissions) || StoragePermissionHelper.hasPermissions(this, mediaPermissions))) {
            return;
        }
        // The dialog text depends on the request. 1999 (camera) uses the alternate message, 2012
        // the plain message, and every other code the two-line one.
        CommonDialog.Params params = requestCode == 1999 ? DialogUtils.createAltMessageBuilder(this)
                : requestCode == 2012 ? DialogUtils.createMessageBuilder(this) : DialogUtils.createTwoLineBuilder(this);
        new SettingsDialog.Builder(this).withDialog(params).setRequestCode(requestCode).build().show();
    }

    @Override
    public void onSkinChanged(ThemeColors themeColors) {
        applyNavigationBarStyle();
    }

    protected boolean isThemeCallbackEnabled() {
        return true;
    }

    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected void afterCreate() {
        super.afterCreate();
        screenHelper = new ScreenHelper(this);
        if (rootView != null) {
            View insetView = rootView.findViewById(ViewIds.status_bar_space);
            if (insetView != null) {
                SystemBarUtils.addStatusBarPadding(insetView);
            }
        }
        // Ads start once. The first non-sub activity to get here sets the prepared flag in
        // AppContext, and that flag blocks any repeat.
        if (!isSubActivity() && !AppContext.getInstance().isPrepared()) {
            AdManager.initAds(getApplicationContext());
            AppContext.getInstance().setPrepared(true);
        }
        // Runs on every creation. requestMediaPermissions itself skips the request when access is
        // already held or shouldRequestPermissions returns false.
        requestMediaPermissions();
        if (isThemeCallbackEnabled()) {
            ThemeManager.getInstance().addListener(this);
        }
        // Applied at once even when isThemeCallbackEnabled is false, so the bars match the current
        // theme from the start.
        onSkinChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event != null) {
            // Every non-null event reaches AdManager first, including an ACTION_DOWN that is
            // consumed below to close a popup.
            AdManager.handleTouch(this, event);
        }
        // The touch is consumed when it closes a popup, so the views underneath never see it.
        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN && popupDismissListener != null) {
            PopupDismissListener listener = (PopupDismissListener) popupDismissListener.get();
            if (listener != null && listener.canDismiss()) {
                listener.onDismiss();
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // The press is consumed when it closes a popup.
        if (key == KeyEvent.KEYCODE_BACK && popupDismissListener != null) {
            PopupDismissListener listener = (PopupDismissListener) popupDismissListener.get();
            if (listener != null && listener.canDismiss()) {
                listener.onDismiss();
                return true;
            }
        }
        return super.onKeyDown(key, event);
    }

    @Override
    protected void onDestroy() {
        LocaleHelper.onDestroy(this);
        // Both removals use the same hooks as their registration, so those hooks must not change
        // their answer during the activity's life.
        if (isEventBusEnabled()) {
            EventBus.getInstance().unregister(this);
        }
        if (isThemeCallbackEnabled()) {
            ThemeManager.getInstance().removeListener(this);
        }
        // Closes tracked dialogs and sheets before the framework destroys the activity.
        dismissAllDialogs();
        super.onDestroy();
    }

    /**
     * The base implementations of these overridable hooks do nothing or return null.
     */
    public void onImageEntityUpdated(ImageEntity updatedImage) {
    }

    public List getMainList() {
        return null;
    }

    public List getSecondaryList() {
        return null;
    }

    public List getFilterList() {
        return null;
    }

    public List getSelectionList() {
        return null;
    }

    public int getThemeMode() {
        return themeMode;
    }

    /**
     * Runs only when shouldApplyTheme allows it. The navigation bar gets color 0 (transparent),
     * with dark icons when the theme is light. Every onSkinChanged calls it again.
     */
    public void applyNavigationBarStyle() {
        if (shouldApplyTheme()) {
            WindowUtils.setStatusBarColor(this, ThemeManager.getInstance().getCurrentTheme().getStatusBarColor(), true);
            setNavigationBar(0, ((ColorTheme) ThemeManager.getInstance().getCurrentTheme()).isLightMode());
        }
    }

    /**
     * Does nothing below API 26. darkIcons true sets SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR and false
     * clears it; every other flag is left as it was.
     */
    public void setNavigationBar(int color, boolean darkIcons) {
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().setNavigationBarColor(color);
            View decorView = getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    public void addPopup(BaseSheetDialogFragment popup) {
        if (activePopups == null) {
            activePopups = new ArrayList();
        }
        activePopups.add(popup);
    }

    /**
     * Removes every entry that is the same object, not merely an equal one.
     */
    public void removePopup(BaseSheetDialogFragment popup) {
        if (activePopups != null) {
            Iterator iterator = activePopups.iterator();
            while (iterator.hasNext()) {
                if ((BaseSheetDialogFragment) iterator.next() == popup) {
                    iterator.remove();
                }
            }
        }
    }

    public boolean containsPopup(BaseSheetDialogFragment popup) {
        return activePopups != null && activePopups.contains(popup);
    }

    /**
     * Returns the most recently added dialog still in the list, or null when there is none.
     */
    public BaseDialog getTopDialog() {
        try {
            if (activeDialogs != null && !activeDialogs.isEmpty()) {
                return (BaseDialog) activeDialogs.get(activeDialogs.size() - 1);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public void addDialog(BaseDialog dialog) {
        if (activeDialogs == null) {
            activeDialogs = new ArrayList();
        }
        activeDialogs.add(dialog);
    }

    public void removeDialog(BaseDialog dialog) {
        if (activeDialogs != null) {
            Iterator iterator = activeDialogs.iterator();
            while (iterator.hasNext()) {
                if ((BaseDialog) iterator.next() == dialog) {
                    iterator.remove();
                }
            }
        }
    }

    public void dismissAllDialogs() {
        if (activeDialogs != null) {
            // Iterates a copy, so a dismiss that removes its own entry through removeDialog does
            // not break the loop.
            for (BaseDialog dialog : new ArrayList<BaseDialog>(activeDialogs)) {
                dialog.dismiss();
            }
        }
        if (activePopups != null) {
            // A screen that is being recreated has saved its state already; the sheet it restores
            // closes itself (BaseSheetDialogFragment).
            for (BaseSheetDialogFragment popup : new ArrayList<BaseSheetDialogFragment>(activePopups)) {
                popup.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * An existing listener that can dismiss is closed before it is replaced, so at most one popup
     * stays open through this path.
     */
    public void setPopupDismissListener(PopupDismissListener listener) {
        if (popupDismissListener != null) {
            PopupDismissListener existingListener = (PopupDismissListener) popupDismissListener.get();
            if (existingListener != null && existingListener.canDismiss()) {
                existingListener.onDismiss();
            }
        }
        popupDismissListener = new WeakReference(listener);
    }

    protected boolean isCurrentTopActivity() {
        return AppContext.getInstance().getTopActivity() == this;
    }

    public View getToolbarView() {
        return null;
    }

    /**
     * Requests the set from getRequiredPermissions under code 2000 only when all of these hold: on
     * API 34 and up, neither partial nor full media access is held; on API 30 and up, all-files
     * access is not granted; the required set is not fully held; and shouldRequestPermissions
     * returns true.
     */
    protected void requestMediaPermissions() {
        int sdk = Build.VERSION.SDK_INT;
        if ((sdk < 34 || (!StoragePermissionHelper.hasPermissions(this, partialMediaPermissions) && !StoragePermissionHelper.hasPermissions(this, mediaPermissions)))
                && (sdk < 30 || !PathPermissionHelper.isManagerGranted())
                && !StoragePermissionHelper.hasPermissions(this, getRequiredPermissions())
                && shouldRequestPermissions()) {
            StoragePermissionHelper.request(new PermissionRequest.Builder(this, 2000, getRequiredPermissions())
                    .withDialog(DialogUtils.createNoCancelBuilder(this))
                    .build());
        }
    }

    /**
     * Stores the callback. When AlbumUtils.groupList has entries it offers the album picker; when
     * the list is null or empty it moves the images straight to private storage with no album
     * name.
     */
    public void checkStoragePermission(List images, DoneCallback callback, ActionOptions... opts) {
        this.onDoneCallback = callback;
        List groupList = AlbumUtils.groupList;
        if (groupList != null && !groupList.isEmpty()) {
            showAlbumPicker(images, callback, opts);
            return;
        }
        moveImagesWithName(null, images, false, callback, opts);
    }

    public void requestStorageAccess(List images, ActionOptions... opts) {
        checkStoragePermission(images, null, opts);
    }

    public void showAlbumPicker(List images, DoneCallback callback, ActionOptions... opts) {
        // AddToGroupCallback receives the picker's choice and then either moves the images or
        // opens the new-album dialog.
        DialogUtils.showGroupPicker(this, images, callback, opts, new AddToGroupCallback(this, images, callback, opts));
    }

    /**
     * Only a successful move reports back. When newAlbum is true, the album name is also added to
     * favorites on the background executor.
     */
    public void moveImagesWithName(String albumName, List images, boolean newAlbum, DoneCallback callback, ActionOptions... opts) {
        this.onDoneCallback = callback;
        ImageActions.moveToPrivate(this, images, albumName, moved -> {
            if (moved) {
                if (newAlbum) {
                    BackgroundExecutor.getInstance().execute(() -> FavoriteManager.getInstance().addAlbum(albumName));
                }
                // Read from the field at completion, so the latest stored callback is the one that
                // runs.
                DoneCallback doneCallback = onDoneCallback;
                if (doneCallback != null) {
                    doneCallback.onDone();
                }
            }
        }, opts);
    }

    /**
     * Moves without an album name. On success the given records are removed from favorites in the
     * background and the callback runs.
     */
    public void moveToPrivateAndClear(List records, List images, DoneCallback callback, ActionOptions... opts) {
        ImageActions.moveToPrivate(this, images, null, moved -> {
            if (moved) {
                BackgroundExecutor.getInstance().execute(() -> FavoriteManager.getInstance().removeItems(records));
                if (callback != null) {
                    callback.onDone();
                }
            }
        }, opts);
    }

    /**
     * Before the move, each image records the album it came from. The default bucket gets the
     * localized default album name; every other image gets its own album name. On success the
     * records are removed from favorites.
     */
    public void moveToPrivateWithAlbumNames(List records, List images, DoneCallback callback, ActionOptions... opts) {
        for (ImageEntity image : (List<ImageEntity>) images) {
            if (image.getBucketId() == MediaDatabase.DEFAULT_BUCKET_ID) {
                image.setSourceAlbumName(getString(Strings.default_album_name));
            } else {
                image.setSourceAlbumName(image.getAlbumName());
            }
        }
        ImageActions.moveToPrivate(this, images, null, moved -> {
            if (moved) {
                BackgroundExecutor.getInstance().execute(() -> FavoriteManager.getInstance().removeItems(records));
                if (callback != null) {
                    callback.onDone();
                }
            }
        }, opts);
    }

    /**
     * When the camera permission is held, the camera opens at once. Otherwise code 1999 is
     * requested, and onPermissionsGranted opens the camera.
     */
    public void requestCameraPermission() {
        if (!StoragePermissionHelper.hasPermissions(this, cameraPermissions)) {
            CommonDialog.Params builder = DialogUtils.createAltMessageBuilder(this);
            StoragePermissionHelper.request(new PermissionRequest.Builder(this, 1999, cameraPermissions)
                    .withDialog(builder)
                    .build());
        } else {
            ImageActions.openCamera(this);
        }
    }

    public void onStorageReady() {
    }

    protected boolean shouldRequestPermissions() {
        return true;
    }

    /**
     * Adds HIDE_NAVIGATION and IMMERSIVE_STICKY to the current flags. exitImmersiveMode removes
     * those two but leaves any FULLSCREEN flag set by the other methods.
     */
    public void enterFullScreen() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void enterImmersiveFullScreen() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void exitImmersiveMode() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void enterFullScreenDefault() {
        setFullScreen(false);
    }

    /**
     * FULLSCREEN is always set, whatever the argument. true also adds IMMERSIVE_STICKY; false
     * leaves any existing sticky flag untouched. For example, flags 0 with false become FULLSCREEN
     * only.
     */
    public void setFullScreen(boolean fullScreen) {
        View decorView = getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        int flag = View.SYSTEM_UI_FLAG_FULLSCREEN;
        flags = (flags & flag) == 0 ? flags | flag : flags;
        if (fullScreen) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(flags);
    }

    public void clearLightStatusBar() {
        View decorView = getWindow().getDecorView();
        // Clears only SYSTEM_UI_FLAG_FULLSCREEN, the flag that setFullScreen and
        // enterImmersiveFullScreen set.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public boolean isDialogEnabled() {
        return dialogEnabled;
    }

    public void setDialogEnabled(boolean enabled) {
        this.dialogEnabled = enabled;
    }

    public interface DoneCallback {
        void onDone();
    }

    /**
     * Holds a move that waits for a permission or for the activity to resume. type decides which
     * path finishes it.
     */
    public static class PendingOperation {
        String albumName;
        private List images;
        private ImageActions.ResultCallback callback;
        int type; // 0: finished in onResume, 1: finished after storage manager access is granted
        private ActionOptions[] permissionCallbacks;

        /**
         * Starts with four empty option slots. savePendingDelete fills slot 0, and savePendingCopy
         * swaps in its own array.
         */
        public PendingOperation(int type) {
            this.type = type;
            permissionCallbacks = new ActionOptions[4];
        }

        static ImageActions.ResultCallback getCallback(PendingOperation op) {
            return op.callback;
        }

        static ActionOptions[] getPermissionCallbacks(PendingOperation op) {
            return op.permissionCallbacks;
        }

        static List getImages(PendingOperation op) {
            return op.images;
        }

        static void setCallback(PendingOperation op, ImageActions.ResultCallback cb) {
            op.callback = cb;
        }

        static void setPermissionCallbacks(PendingOperation op, ActionOptions[] opts) {
            op.permissionCallbacks = opts;
        }

        static void setImages(PendingOperation op, List images) {
            op.images = images;
        }
    }

}
