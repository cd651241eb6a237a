/*
 * Static helpers that build and show the app's dialogs, plus theme-aware drawables and size values
 * used by dialog layouts. CommonDialog-based dialogs start from createBaseBuilder, which fills a
 * CommonDialog.Params with the current theme's background, colors, title and OK/Cancel buttons.
 * The create*Builder variants add a message or an inflated content view, and the show methods then
 * adjust cancel flags and listeners before handing the params to CommonDialog. Other methods
 * construct a specific BaseDialog subclass, pass it ActionOptions through setCallbacks and show
 * it. Fragment dialogs are shown through the activity's support fragment manager instead, so their
 * context must be a BaseActivity or BActivity.
 */
package app.dialog;

import app.dialog.callback.ActionListener;
import action.ActionOptions;
import callbacks.GroupPickerCallback;
import app.dialog.callback.OptionsCallback;

import app.core.ImageActions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import app.theme.ThemeManager;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.activity.PrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import app.filepaths.AlbumUtils;

import util.AppContext;
import util.DensityUtils;
import util.ScreenUtils;

import app.dialogkit.CommonDialog;
import app.dialogkit.DialogManager;

import app.detail.DetailDialog;
import app.detail.DialogHandle;
import app.detail.WaitingDialog;

import app.model.ActionTarget;
import app.sort.SortOptionsCallback;
import subtitle.SubtitleDownloadListener;

import editor.dialog.ChoiceDialog;

import java.util.ArrayList;
import java.util.List;

import app.resources.DimenRes;
import app.ids.LayoutIds;
import app.resources.ResourceIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import app.base.BaseDialog;

import app.theme.ColorTheme;

public abstract class DialogUtils {
    /**
     * Public mutable defaults shared by all callers. createBaseBuilder and showSimpleAlert read
     * noColor and accentColor each time they run, so reassigning these fields changes every dialog
     * built afterwards.
     */
    public static int accentColor = -14408409;
    public static int accentIconDarkRes = ResourceIds.accentIconDark;
    public static int accentIconRes = ResourceIds.accentIcon;
    public static int alphaValue = 128;
    public static int checkOffRes = ResourceIds.checkOff;
    public static int checkOnRes = ResourceIds.checkOn;
    public static float dialogRadiusDp = 24.0f;
    public static int wideGravity = 80;
    public static int iconResDark = ResourceIds.themeIconDark;
    public static int iconResLight = ResourceIds.themeIconLight;
    public static int noColor = -1;
    public static int defaultGravity = 80;

    /**
     * Starts from the themed base params, then swaps in the simple-alert layout, a fixed title
     * color and the day background drawable whatever the theme. The positive listener calls
     * onClickListener with a null View, so that listener must not use its argument;
     * DialogManager.dismissAll runs afterwards.
     */
    public static void showSimpleAlert(BActivity bActivity, View.OnClickListener onClickListener) {
        CommonDialog.Params builder = createBaseBuilder(bActivity);
        builder.layoutId = LayoutIds.simpleAlertLayout;
        builder.titleColor = -16777216;
        builder.title = bActivity.getString(StringIds.simpleAlertTitle);
        builder.backgroundDrawable = AppCompatResources.getDrawable(bActivity, ResourceIds.dialogBackground);
        builder.backgroundColor = noColor;
        builder.useBackgroundColor = true;
        builder.positiveListener = (dialogInterface, i) -> {
            onClickListener.onClick(null);
            DialogManager.dismissAll();
        };
        CommonDialog.show(bActivity, builder);
    }

    /**
     * Built from the no-cancel message params and shown at once. Both cancel flags are set false
     * and the base Cancel label is cleared, so the caller's positive listener is the one handler
     * supplied. The 24dp corner radius is converted to pixels for the device density.
     */
    public static void showNoCancelDialog(Activity activity, DialogInterface.OnClickListener onClickListener) {
        CommonDialog.Params builder = createNoCancelBuilder(activity);
        builder.cancelable = false;
        builder.canceledOnTouchOutside = false;
        builder.positiveListener = onClickListener;
        builder.negativeText = null;
        builder.cornerRadius = DensityUtils.dp2px(activity, 24.0f);
        CommonDialog.create(activity, builder).show();
    }

    public static void showCustomLayoutDialog(Activity activity, DialogInterface.OnClickListener onClickListener) {
        CommonDialog.Params builder = createBaseBuilder(activity);
        builder.contentView = activity.getLayoutInflater().inflate(LayoutIds.customContentLayout, null);
        // Below API level 33 (Android 13) the message view gets the legacy text. On 33 and above
        // the text from the layout stays.
        if (Build.VERSION.SDK_INT < 33) {
            ((TextView) builder.contentView.findViewById(ViewIds.contentMessage)).setText(StringIds.contentMessageLegacy);
        }
        builder.cancelable = false;
        builder.canceledOnTouchOutside = false;
        builder.positiveListener = onClickListener;
        builder.negativeText = null;
        builder.cornerRadius = DensityUtils.dp2px(activity, 24.0f);
        CommonDialog.create(activity, builder).show();
    }

    /**
     * The ActionOptions are applied through setCallbacks before show is called.
     */
    public static void showDialogWithCallback(BaseActivity baseActivity, ActionOptions callbacks, OptionsCallback optionsCallback) {
        BaseDialog sheetDialog = new ActionSheetDialog(baseActivity, optionsCallback);
        sheetDialog.setCallbacks(callbacks);
        sheetDialog.show();
    }

    public static void showDialogFragment(BaseActivity baseActivity, ActionTarget target, View.OnClickListener onClickListener, ActionOptions callbacks) {
        TextInfoDialog deleteDialog = TextInfoDialog.newInstance(baseActivity);
        deleteDialog.setMessage(baseActivity.getString(StringIds.textInfoMessage));
        deleteDialog.setConfirmListener(onClickListener);
        deleteDialog.setCallbacks(callbacks);
        // The fragment is tagged with TextInfoDialog's class name.
        deleteDialog.show(baseActivity.getSupportFragmentManager(), TextInfoDialog.class.getName());
    }

    /**
     * The language dialog always gets a fresh ActionOptions built with false, whatever the caller
     * holds.
     */
    public static void showListDialog(Context context, ListCallback listCallback) {
        BaseDialog languageSelectDialog = new LanguageSelectDialog(context, listCallback);
        languageSelectDialog.setCallbacks(new ActionOptions(false));
        languageSelectDialog.show();
    }

    public static void showImageInfoDialog(Context context, ImageEntity imageEntity) {
        // The context is cast to BaseActivity to reach its fragment manager, so any other context
        // type throws ClassCastException.
        new SubtitleSearchDialog(context, imageEntity).show(((BaseActivity) context).getSupportFragmentManager(), SubtitleSearchDialog.class.getName());
    }

    public static void showSubtitleDialog(Context context, SubtitleRequest subtitleRequest, ArrayList arrayList, SubtitleDownloadListener resultCallback) {
        // This uses the same cast as showImageInfoDialog, and its fragment tag reuses
        // SubtitleSearchDialog's class name.
        new SubtitleListDialog(context, subtitleRequest, arrayList, resultCallback).show(((BaseActivity) context).getSupportFragmentManager(), SubtitleSearchDialog.class.getName());
    }

    public static void showEntityDialog(BActivity bActivity, ImageEntity imageEntity, DetailDialog.Listener listener) {
        new DetailDialog(bActivity, imageEntity, listener).show();
    }

    public static DialogHandle showAndReturnDialog(BActivity bActivity) {
        WaitingDialog waitingDialog = new WaitingDialog(bActivity);
        waitingDialog.show();
        // The WaitingDialog is already showing when it is returned, and the caller keeps it as a
        // DialogHandle.
        return waitingDialog;
    }

    public static void showRunnableDialog(BActivity bActivity, Runnable runnable) {
        // A null runnable is accepted; the confirm click then runs nothing from the caller.
        new ConfirmButtonDialog(bActivity, view -> {
            if (runnable != null) {
                runnable.run();
            }
        }).show();
    }

    public static int getBottomMargin() {
        return 0;
    }

    public static int getWrapSize(Context context) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public static int getWrapWidth(Context context) {
        // 0xFFFFFFFE is -2 as an int, the same value as ViewGroup.LayoutParams.WRAP_CONTENT, so
        // this returns the same number as getWrapSize.
        return 0xFFFFFFFE;
    }

    /**
     * Chooses the light or dark icon from the current theme. It loads through the application
     * context, so no activity is needed.
     */
    public static Drawable getThemeIconDrawable() {
        ColorTheme themeColors = ThemeManager.getInstance().getCurrentTheme();
        if (themeColors.isLightMode()) {
            return AppCompatResources.getDrawable(AppContext.getInstance().getApplication().getApplicationContext(), ResourceIds.themeIconLight);
        } else {
            return AppCompatResources.getDrawable(AppContext.getInstance().getApplication().getApplicationContext(), ResourceIds.themeIconDark);
        }
    }

    public static Drawable getCheckDrawable(boolean checked) {
        if (checked) {
            return AppCompatResources.getDrawable(AppContext.getInstance().getApplication().getApplicationContext(), ResourceIds.checkOn);
        } else {
            return AppCompatResources.getDrawable(AppContext.getInstance().getApplication().getApplicationContext(), ResourceIds.checkOff);
        }
    }

    /**
     * The tallest a scrolling list panel gets: half the screen height.
     */
    public static int getMaxListHeight() {
        return ScreenUtils.getScreenHeight(AppContext.getInstance().getApplication().getApplicationContext()) / 2;
    }

    public static int getDialogWidth() {
        // Eighty percent of the screen width, truncated toward zero; for example, 1080 px gives
        // 864.
        return (int) (ScreenUtils.getScreenWidth(AppContext.getInstance().getApplication().getApplicationContext()) * 0.8f);
    }

    /**
     * Returns new themed params with the night background in dark mode and the day background
     * otherwise, title and message colors taken from the theme, OK and Cancel labels with their
     * button backgrounds, and the shared dialog layout. Callers override fields afterwards, so
     * every value set here is only a default.
     */
    public static CommonDialog.Params createBaseBuilder(Activity activity) {
        ColorTheme themeColors = ThemeManager.getInstance().getCurrentTheme();
        CommonDialog.Params builder = CommonDialog.Params.obtain(activity, true);
        builder.title = activity.getString(StringIds.dialogTitle);
        builder.titleBold = false;
        int i = ResourceIds.dialogBackground;
        if (themeColors.isDarkMode()) {
            i = ResourceIds.dialogBackgroundNight;
        }
        builder.backgroundDrawable = activity.getResources().getDrawable(i);
        builder.titleColor = themeColors.getTitleColor();
        builder.showDivider = false;
        builder.titleTextSize = activity.getResources().getDimension(DimenRes.dialogTitleTextSize);
        builder.cancelable = true;
        builder.negativeTextColor = -8552824;
        builder.positiveTextColor = -1;
        builder.neutralTextColor = -8552824;
        builder.messageColor = themeColors.getSubtitleColor();
        builder.positiveText = activity.getString(StringIds.ok);
        builder.negativeText = activity.getString(StringIds.cancel);
        builder.positiveButtonBackground = AppCompatResources.getDrawable(activity, ResourceIds.dialogButtonBackground);
        builder.negativeButtonBackground = AppCompatResources.getDrawable(activity, ResourceIds.dialogButtonBackgroundAccent);
        builder.neutralButtonBackground = AppCompatResources.getDrawable(activity, ResourceIds.dialogButtonBackground);
        builder.buttonStyle = 1;
        builder.layoutId = LayoutIds.dialogLayout;
        int backgroundColor;

        if (((ColorTheme) ThemeManager.getInstance().getCurrentTheme()).isLightMode()) {
            backgroundColor = noColor;
        } else {
            backgroundColor = accentColor;
        }
        // The background color is noColor in light mode and accentColor otherwise, and
        // useBackgroundColor makes it apply.
        builder.backgroundColor = backgroundColor;
        builder.useBackgroundColor = true;
        return builder;
    }

    /**
     * Adds the shared content layout as contentView to the base params. The caller still sets the
     * listeners and shows the dialog.
     */
    public static CommonDialog.Params createLayoutBuilder(Activity activity) {
        CommonDialog.Params createBaseBuilder = createBaseBuilder(activity);
        createBaseBuilder.contentView = activity.getLayoutInflater().inflate(LayoutIds.dialogContentLayout, null);
        // This is the same API 33 switch as showCustomLayoutDialog, applied to the shared content
        // layout.
        if (Build.VERSION.SDK_INT < 33) {
            ((TextView) createBaseBuilder.contentView.findViewById(ViewIds.contentMessage)).setText(StringIds.contentMessageLegacy);
        }
        return createBaseBuilder;
    }

    /**
     * Uses the same content layout as createLayoutBuilder, but the title and message views always
     * get the fixed strings, with no API level check.
     */
    public static CommonDialog.Params createTwoLineBuilder(Activity activity) {
        CommonDialog.Params createBaseBuilder = createBaseBuilder(activity);
        createBaseBuilder.contentView = activity.getLayoutInflater().inflate(LayoutIds.dialogContentLayout, null);
        ((TextView) createBaseBuilder.contentView.findViewById(ViewIds.contentTitle)).setText(StringIds.contentTitle);
        ((TextView) createBaseBuilder.contentView.findViewById(ViewIds.contentMessage)).setText(StringIds.contentMessage);
        return createBaseBuilder;
    }

    /**
     * Base params with a confirmation message; createAltMessageBuilder differs only in its string.
     */
    public static CommonDialog.Params createMessageBuilder(Activity activity) {
        CommonDialog.Params createBaseBuilder = createBaseBuilder(activity);
        createBaseBuilder.message = activity.getString(StringIds.confirmMessage);
        return createBaseBuilder;
    }

    public static CommonDialog.Params createAltMessageBuilder(Activity activity) {
        CommonDialog.Params createBaseBuilder = createBaseBuilder(activity);
        createBaseBuilder.message = activity.getString(StringIds.altConfirmMessage);
        return createBaseBuilder;
    }

    /**
     * Base params whose message ends as the no-cancel string; showNoCancelDialog builds on this.
     */
    public static CommonDialog.Params createNoCancelBuilder(Activity activity) {
        CommonDialog.Params createBaseBuilder = createBaseBuilder(activity);
        createBaseBuilder.message = activity.getString(StringIds.dialogTitle);
        createBaseBuilder.message = activity.getString(StringIds.noCancelMessage);
        return createBaseBuilder;
    }

    /**
     * Opens PrivacyActivity. Any exception from startActivity is printed and swallowed, so the
     * caller goes on.
     */
    public static void openPrivacyPolicy(BaseActivity baseActivity) {
        try {
            Intent intent = new Intent(baseActivity, PrivacyActivity.class);
            baseActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showCallbackDialog(BaseActivity baseActivity, ActionOptions options, ActionListener listener) {
        // Follows the same pattern as showDialogWithCallback, using ActionButtonsDialog and an
        // ActionListener.
        BaseDialog dialog = new ActionButtonsDialog(baseActivity, listener);
        dialog.setCallbacks(options);
        dialog.show();
    }

    public static void showCheckDialog(BaseActivity baseActivity, String message, String detail, boolean cancelable, boolean checked, View.OnClickListener listener) {
        BaseDialog dialog = new MessageDialog(baseActivity, message, detail, checked, listener);
        // One flag drives both back-press cancel and outside-touch cancel.
        dialog.setCancelableEnabled(cancelable);
        dialog.setCanceledOnTouchOutsideEnabled(cancelable);
        // An exception thrown by show is printed rather than passed on to the caller.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showOptionDialog(BActivity baseActivity, ActionOptions options, ChoiceDialog.OnChoiceListener listener) {
        BaseDialog dialog = new ChoiceDialog(baseActivity, listener);
        dialog.setCallbacks(options);
        dialog.show();
    }

    public static void showListChoiceDialog(BaseActivity baseActivity, List items, ImageActions.ResultCallback callback, ActionOptions options, View.OnClickListener listener) {
        BaseDialog dialog = new ConfirmSelectionDialog(baseActivity, items, listener);
        // Exceptions from setCallbacks or show are swallowed without logging, so a failed display
        // leaves no trace.
        try {
            dialog.setCallbacks(options);
            dialog.show();
        } catch (Exception e) {
        }
    }

    public static void showPromptFragment(BActivity baseActivity, View.OnClickListener listener) {
        ActionDialog dialog = ActionDialog.create(baseActivity, listener);
        // The fragment is tagged with ActionDialog's class name.
        dialog.show(baseActivity.getSupportFragmentManager(), ActionDialog.class.getName());
    }

    public static void showDefaultDialog(BaseActivity baseActivity, ActionOptions options) {
        BaseDialog dialog = new SettingEntryDialog(baseActivity);
        dialog.setCallbacks(options);
        dialog.show();
    }

    public static Dialog showProgressDialog(Activity activity) {
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        // The dialog is already showing when it is returned, so the caller can dismiss it when its
        // work ends.
        return loadingDialog;
    }

    public static void showSecondaryDialog(BaseActivity baseActivity, ActionOptions options, View.OnClickListener listener) {
        BaseDialog dialog = new DualButtonDialog(baseActivity, listener);
        // As in showListChoiceDialog, any exception here is swallowed silently.
        try {
            dialog.setCallbacks(options);
            dialog.show();
        } catch (Exception e) {
        }
    }

    public static void showListChoiceSimple(BaseActivity baseActivity, List items, ImageActions.ResultCallback callback, ActionOptions options, View.OnClickListener listener) {
        // Delegates unchanged to showListChoiceDialog.
        showListChoiceDialog(baseActivity, items, callback, options, listener);
    }

    public static void showGroupPicker(BaseActivity baseActivity, List groups, BaseActivity.DoneCallback callback, ActionOptions[] options, GroupPickerCallback listener) {
        // The picker is filled from AlbumUtils.groupList, which GroupPickerDialog's constructor
        // copies at this moment. Later changes to that list do not reach a picker that is already
        // open.
        BaseDialog dialog = new GroupPickerDialog(baseActivity, AlbumUtils.groupList, listener);
        dialog.setCallbacks(options);
        dialog.show();
    }

    public static void showOptionsDialog(BaseActivity baseActivity, String title, int mode, SortOptionsCallback callback) {
        // In mode 1 the sort dialog hides its reverse row.
        new SortOptionsDialog(baseActivity, title, mode, callback).show();
    }
}
