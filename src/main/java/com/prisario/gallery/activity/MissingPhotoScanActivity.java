/*
 * Runs a missing-photo scan on a background thread while a radar animation plays, and reports
 * progress and the result back on the UI thread. onViewReady builds the scanner and starts the
 * radar, then hands this activity, as a Runnable, to BackgroundExecutor; run starts the scanner
 * with this activity as its listener. Listener callbacks are posted with runOnUiThread and check
 * isDestroyed first, since they can arrive after the activity is gone. Leaving through finish or
 * onDestroy stops both the scanner and the radar.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.RadarView;

import java.util.List;

import app.base.BaseDialog;
import app.dialog.MessageDialog;
import scanner.MissingPhotoScanner;
import util.BackgroundExecutor;

import res.Ids;
import res.Layouts;
import res.Strings;

public class MissingPhotoScanActivity extends BaseActivity implements Runnable, MissingPhotoScanner.Listener {
    private MissingPhotoScanner scanner;

    private RadarView radarView;
    private TextView countText;

    @Override
    protected int getLayoutId() {
        return Layouts.activity_photo_scan;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        scanner = new MissingPhotoScanner();
        CustomToolbarLayout customToolbarLayout = findViewById(Ids.toolbar_layout);
        customToolbarLayout.setup(this, Strings.missing_photo_scan);

        ((TextView) findViewById(Ids.scan_title)).setText(Strings.missing_scan_title);
        ((TextView) findViewById(Ids.scan_subtitle)).setText(Strings.missing_scan_tip);
        countText = findViewById(Ids.scan_count);
        countText.setText("0");

        radarView = findViewById(Ids.radar_view);
        radarView.startScan();

        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    public void run() {
        scanner.start(this, this);
    }

    @Override
    public void onProgress(int count) {
        // Called from the scanner's thread, so the text update is posted to the UI thread.
        runOnUiThread(() -> updateCount(count));
    }

    @Override
    public void onComplete(List groups) {
        runOnUiThread(() -> onScanComplete(groups));
    }

    @Override
    public void finish() {
        scanner.stop();
        radarView.stopScan();
        super.finish();
    }

    private void onCancelClick(View view) {
        finish();
    }

    /**
     * Only an empty result gets a response here: the radar stops and a dialog appears that back
     * and outside touches can't dismiss, so its button, which finishes the activity, is the only
     * way out.
     */
    private void onScanComplete(List groups) {
        if (isDestroyed()) {
            return;
        }
        if (groups.isEmpty()) {
            if (null != radarView) {
                radarView.stopScan();
            }
            BaseDialog dialog = new MessageDialog(this, getString(Strings.no_missing_photo_title),
                    getString(Strings.no_missing_photo_message), true, this::onCancelClick);
            dialog.setCancelableEnabled(false);
            dialog.setCanceledOnTouchOutsideEnabled(false);
            dialog.show();
        }
    }

    private void updateCount(int count) {
        if (!isDestroyed()) {
            countText.setText(String.valueOf(count));
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; only the exit dialog's callback calls finish.
        new MessageDialog(this, getString(Strings.exit_scan_title), getString(Strings.exit_missing_scan_message),
                this::onExitClick).show();
    }

    private void onExitClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the scan again even if finish already did, so teardown that doesn't go through
        // finish still ends it.
        scanner.stop();
        radarView.stopScan();
        super.onDestroy();
    }
}
