/*
 * Finds groups of similar photos. A background run loads the sorted photo list from MediaDatabase
 * and passes it to SimilarPhotoScanner, with this activity as listener. Progress, group-count and
 * completion callbacks are posted to the UI thread. Completion hands the groups to
 * SimilarPhotoActivity.start, which carries them through DataCache, and then ends this screen.
 * Exiting through finish or onDestroy stops the scanner and the radar animation.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.RadarView;
import com.lb.library.AndroidUtil;

import java.util.List;

import app.core.ViewUtil;
import app.dialog.MessageDialog;
import database.MediaDatabase;
import scanner.SimilarPhotoScanner;
import util.BackgroundExecutor;

import res.Ids;
import res.Layouts;
import res.Strings;

public class SimilarPhotoScanActivity extends BaseActivity implements Runnable, SimilarPhotoScanner.Listener {
    private SimilarPhotoScanner scanner;

    private RadarView radarView;
    private TextView titleText;
    private TextView subtitleText;
    private TextView countText;

    @Override
    protected int getLayoutId() {
        return Layouts.activity_photo_scan;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        scanner = new SimilarPhotoScanner();
        CustomToolbarLayout customToolbarLayout = findViewById(Ids.toolbar_layout);
        customToolbarLayout.setup(this, Strings.similar_photo_scan);

        titleText = findViewById(Ids.scan_title);
        subtitleText = (TextView) findViewById(Ids.scan_subtitle);
        countText = findViewById(Ids.scan_count);
        countText.setText("0");

        radarView = findViewById(Ids.radar_view);
        radarView.startScan();

        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    public void run() {
        // Runs on the BackgroundExecutor thread, so the database query and the scan stay off the
        // UI thread.
        List itemEntityList = MediaDatabase.getInstance().queryPhotosSorted();
        scanner.start(this, itemEntityList, this);
    }

    @Override
    public void onProgress(int count, int photoCount) {
        runOnUiThread(() -> {
            showResult(count, photoCount);
        });
    }

    @Override
    public void onGroupCountChanged(int groupIndex) {
        runOnUiThread(() -> {
            updateCount(groupIndex);
        });
    }

    @Override
    public void onComplete(List groups) {
        runOnUiThread(() -> {
            openResult(groups);
        });
    }

    @Override
    public void finish() {
        scanner.stop();
        radarView.stopScan();
        super.finish();
    }

    /**
     * The first value is shown as the count. When it equals the second value, the title and
     * subtitle switch to the completion texts: 40 and 40 switches them, while 39 and 40 leaves
     * them as they are.
     */
    private void showResult(int groupCount, int photoCount) {
        if (isDestroyed()) {
            return;
        }
        countText.setText(String.valueOf(groupCount));
        // All photos checked
        if (photoCount == groupCount) {
            titleText.setText(Strings.scan_complete_title);
            subtitleText.setText(Strings.scan_complete_tip);
        }
    }

    private void updateCount(int groupIndex) {
        // Replaces the plain number set by showResult with the formatted found-count string.
        countText.setText(getString(Strings.found_count, groupIndex));
    }

    private void openResult(List groups) {
        // The scan can finish after the activity is destroyed, in which case no result screen is
        // opened.
        if (isDestroyed()) {
            return;
        }
        SimilarPhotoActivity.start(this, groups);
        AndroidUtil.end(this);
    }

    @Override
    public void onBackPressed() {
        // A press that ViewUtil.isDoubleClick reports as a repeat is ignored, so no second exit
        // dialog is built.
        if (ViewUtil.isDoubleClick()) {
            return;
        }
        new MessageDialog(this, getString(Strings.exit_scan_title), getString(Strings.exit_similar_scan_message),
                this::onExitClick).show();
    }

    private void onExitClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the scan again even if finish already did, so destruction that doesn't go through
        // finish still ends it.
        scanner.stop();
        radarView.stopScan();
        super.onDestroy();
    }
}
