/*
 * Shows the progress of cleaning the list that the previous screen left in DataCache.
 * interceptCreate takes the list, and onViewReady starts an ImageRenamer on it once. The renamer's
 * ProgressEvent and RenameSummary events arrive through the event bus enabled here: the first
 * updates the percentage text, and the second switches to the finished view. Leaving through
 * finish or onDestroy cancels the renamer.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.R;

import app.rename.ImageRenamer;

import app.theme.ColorTheme;

import app.theme.ThemeManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.waveview.WaveView;

import event.ProgressEvent;
import event.RenameSummary;

import util.DataCache;
import util.ListUtils;
import util.SystemBarUtils;

import java.util.List;

import event.Subscribe;

public class CleanCompressImageProgressActivity extends BaseActivity {
    private ImageView cancelIcon;
    private ImageView doneIcon;
    private List groups;
    private ImageView scanIcon;
    private TextView progressText ,sizeText;
    private WaveView waveView;
    /**
     * Created once per instance. Holding it lets finish and onDestroy cancel work that is still
     * running.
     */
    private ImageRenamer cleaner;

    public static void start(Activity activity, List list) {
        Intent intent = new Intent(activity, CleanCompressImageProgressActivity.class);
        DataCache.put("group_entity", list);
        activity.startActivity(intent);
    }

    @Override
    protected void onViewReady(View view, Bundle bundle) {
        SystemBarUtils.applyWindowColor(this, ((ColorTheme) ThemeManager.getInstance().getCurrentTheme()).getAccentColor(), true);
        view.findViewById(R.id.backButton).setOnClickListener(view2 -> onBackPressed());
        waveView = view.findViewById(R.id.waveView);
        doneIcon = view.findViewById(R.id.doneIcon);
        cancelIcon = view.findViewById(R.id.cancelIcon);
        scanIcon = view.findViewById(R.id.scanIcon);
        progressText = view.findViewById(R.id.progressText);
        sizeText = view.findViewById(R.id.sizeText);
        // The null check stops a second onViewReady call from starting another run.
        if (cleaner == null) {
            cleaner = new ImageRenamer();
            cleaner.renameEntities(this, groups);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_clean_progress;
    }

    @Override
    protected boolean interceptCreate(Bundle bundle) {
        // An empty list returns true early, which skips the status bar colors and the base
        // interceptCreate.
        groups = (List) DataCache.get("group_entity", true);
        if (ListUtils.size(groups) ==0 ) {
            return true;
        }
        int primaryColor = getResources().getColor(R.color.colorPrimary);
        SystemBarUtils.setBarStyle(this, false, primaryColor, false, primaryColor);
        return super.interceptCreate(bundle);
    }

    @Override
    protected boolean shouldApplyTheme() {
        return false;
    }

    @Override
    protected boolean isThemeCallbackEnabled() {
        return false;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void finish() {
        // The renamer is cancelled in both finish and onDestroy, so it is stopped whether the
        // screen is closed by back, by finish or by destruction.
        if (cleaner != null) {
            cleaner.cancel();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Subscribe
    public void onCleanFinish(RenameSummary cleanSummary) {
        scanIcon.clearAnimation();
        scanIcon.setVisibility(View.GONE);
        cancelIcon.setVisibility(View.GONE);
        doneIcon.setVisibility(View.VISIBLE);
        waveView.setVisibility(View.VISIBLE);
        // Formatter.formatFileSize turns the total into readable units, appended after the cleaned
        // label.
        String sizeLabel = getString(R.string.cleaned) + Formatter.formatFileSize(this, cleanSummary.getTotalSize());
        sizeText.setText(sizeLabel);
        // More than one group uses the album-count text; for example, 3 groups with a count of 2
        // gives clean_done_albums with "2". One group uses clean_done_album. A count of zero gives
        // clean_no_done in both cases.
        if (cleanSummary.getGroups().size() > 1) {
            if (cleanSummary.getCount() > 0) {
                progressText.setText(getString(R.string.clean_done_albums, cleanSummary.getCount() + ""));
            } else {
                progressText.setText(R.string.clean_no_done);
            }
        } else if (cleanSummary.getCount() > 0) {
            progressText.setText(R.string.clean_done_album);
        } else {
            progressText.setText(R.string.clean_no_done);
        }
    }

    @Subscribe
    public void onCleanProgress(ProgressEvent cleanProgress) {
        // For example, progress 40 shows the clean_now text followed by "40%...".
        String progressLabel = getString(R.string.clean_now) + cleanProgress.getProgress() + "%...";
        progressText.setText(progressLabel);
    }

    @Override
    protected void onDestroy() {
        if (cleaner != null) {
            cleaner.cancel();
        }
        super.onDestroy();
    }
}
