/*
 * Loading dialog tied to one SubtitleRequest that listens for search and download results. When no
 * SubtitleInfo was given, a search result for its request replaces the dialog with the subtitle
 * list dialog or a toast. A download result for its request registers the file with MediaStore and
 * records the path on the request's ImageEntity. It then saves the entity off the UI thread and
 * posts events and a toast. The dialog can be cancelled only when built with a SubtitleInfo.
 */
package app.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import app.base.BaseDialog;

import res.Layouts;
import res.Strings;

import com.prisario.gallery.activity.OldVideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import database.MediaDatabase;

import download.SubtitleDownloadEvent;

import media.MediaIndexer;

import util.AccountUtils;
import util.ListUtils;
import util.StringUtil;
import util.ToastUtils;

import util.BackgroundExecutor;

import event.ActionEvent;
import event.EventBus;

import favorite.FavoriteManager;

import progress.ProgressHelper;

import java.util.ArrayList;

import subtitle.SubtitleDownloadListener;

public class SubtitleDownloadDialog extends BaseDialog implements SubtitleDownloadListener {
    /**
     * Fixed at construction and returned by both cancel hooks, so a search-only dialog cannot be
     * dismissed by the user.
     */
    private final boolean hasSubtitle;
    private final SubtitleRequest request;
    private final SubtitleInfo info;

    protected SubtitleDownloadDialog(Context context, SubtitleRequest request, SubtitleInfo subtitleInfo) {
        super(context);
        this.request = request;
        info = subtitleInfo;
        hasSubtitle = subtitleInfo != null;
    }

    public void hideLoading() {
        ProgressHelper.hide();
    }

    @Override
    public void onSearchFinished(SubtitleRequest request, ArrayList arrayList) {
        // Results for other requests are ignored, and so is a search result when the dialog was
        // built with a SubtitleInfo.
        if (info == null && StringUtil.isEqual(this.request, request)) {
            dismiss();
            hideLoading();
            if (ListUtils.getSize(arrayList) > 0) {
                // Passes this dialog on as the listener for the next step.
                DialogUtils.showSubtitleDialog(this.context, request, arrayList, this);
                return;
            }
            // With no results, AccountUtils.isAvailable picks which of two toasts is shown.
            if (AccountUtils.isAvailable(context)) {
                ToastUtils.show(context, Strings.subtitleSearchEmpty);
            } else {
                ToastUtils.show(context, Strings.subtitleSearchFailed);
            }
            // Playback resumes only when the host is an OldVideoPlayActivity that reports it
            // should resume.
            if (this.context instanceof OldVideoPlayActivity && ((OldVideoPlayActivity) this.context).shouldResumePlayback()) {
                MediaIndexer.getInstance().resume();
            }
        }
    }

    @Override
    public void onDownloadFinished(SubtitleRequest subtitleRequest, SubtitleInfo subtitleInfo, String str) {
        Uri insert;
        if (StringUtil.isEqual(request, subtitleRequest)) {
            dismiss();
            hideLoading();
            // A null path means the download failed, and only the failure toast is shown.
            if (str == null) {
                ToastUtils.show(this.context, this.context.getString(Strings.subtitleDownloadFailed, subtitleInfo.getTitle()));
                return;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", subtitleInfo.getTitle());
            // MediaStore's date_added is in seconds, so the millisecond time is divided down:
            // 5,250 ms becomes 5.
            contentValues.put("date_added", System.currentTimeMillis() / 1000L);
            // 0 is MediaStore's MEDIA_TYPE_NONE.
            contentValues.put("media_type", 0);
            contentValues.put("_data", str);
            insert = null;
            try {
                // A failed insert is ignored; insert stays null, and the scan broadcast below is
                // still sent with it.
                insert = this.context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
            } catch (Exception e) {
            }
            this.context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", insert));
            ImageEntity entity = subtitleRequest.getImageEntity();
            entity.setSubtitlePath(str);
            // A newly downloaded file resets the subtitle offset and index to 0.
            entity.setSubtitleOffset(0);
            entity.setSubtitleIndex(0);
            SubtitleDownloadDialog dialog = this;
            // The database write runs off the UI thread; private videos are stored through
            // FavoriteManager. Notifications return to the UI thread, which requires context to be
            // a BaseActivity.
            BackgroundExecutor.getInstance().execute(() -> {
                if (entity.isPrivacy()) {
                    FavoriteManager.getInstance().updateSubtitle(entity);
                } else {
                    MediaDatabase.getInstance().updateSubtitle(entity);
                }
                ((BaseActivity) dialog.context).runOnUiThread(() -> {
                    MediaIndexer.getInstance().onSubtitleChanged(entity);
                    EventBus.getInstance().post(new SubtitleDownloadEvent(subtitleRequest, subtitleInfo, str));
                    EventBus.getInstance().post(ActionEvent.create(0));
                    Context ctx = dialog.context;
                    ToastUtils.show(ctx, ctx.getString(Strings.subtitleDownloadSuccess, subtitleInfo.getTitle()));
                });
            });
        }
    }

    @Override
    protected Drawable createBackground() {
        // ColorDrawable(0) is fully transparent.
        return new ColorDrawable(0);
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(context).inflate(Layouts.subtitleDownloadDialog, null);
    }

    @Override
    protected boolean isCanceledOnTouchOutsideEnabled() {
        return hasSubtitle;
    }

    @Override
    protected boolean isCancelableEnabled() {
        return hasSubtitle;
    }
}
