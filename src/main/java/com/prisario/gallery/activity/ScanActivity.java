/*
 * Runs a scan over images queried from MediaDatabase while a radar animation plays, then hands the
 * result to ScanResultActivity. interceptCreate reads dataType from the intent, and onViewReady
 * uses it to choose the scanner and texts: 1 gives ImageScanner, 2 gives GroupScanner and any
 * other value gives MediaScanner. The base's task hook getTaskArg queries the images and starts
 * the scan, with this activity as listener. Progress and count callbacks update the text views on
 * the UI thread. onResult delays the result so that at least 1.5 seconds pass from the start.
 * finish and onDestroy remove a pending delayed result and cancel the scanner.
 */
package com.prisario.gallery.activity;

import app.core.GalleryConstants;
import app.core.ViewUtil;
import app.dialog.MessageDialog;
import app.resources.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.RadarView;
import com.lb.library.AndroidUtil;

import database.MediaDatabase;

import java.util.List;

import scan.GroupScanner;
import scan.ImageScanner;
import scan.MediaScanner;
import scan.Scanner;

public class ScanActivity extends BaseActivity implements Scanner.ScanListener {
    private RadarView radarView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView countView;
    private Scanner scanner;
    private Handler handler;
    private Runnable pendingRunnable;
    /**
     * Set in getTaskArg just before the query; onResult measures the elapsed time from it.
     */
    private long startTime;
    /**
     * Read from the "data_type" extra, default 0. startImageScan sends 0 and startGroupScan sends
     * 1; value 2 only changes the scanner, the texts and the empty-result handling.
     */
    private int dataType;

    public static void startGroupScan(BaseActivity activity) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("data_type", 1);
        activity.startActivity(intent);
    }

    public static void startImageScan(BaseActivity activity) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("data_type", 0);
        activity.startActivity(intent);
    }

    @Override
    public void onProgressUpdate(final int index, final int total) {
        runOnUiThread(() -> {
            // Callbacks can land after the activity is destroyed, and the posted UI work is
            // skipped then.
            if (isDestroyed()) {
                return;
            }
            countView.setText(String.valueOf(index));
            // When index reaches total, for example 40 of 40, the title and subtitle switch to the
            // completed texts for the group or image scan.
            if (total == index) {
                if (dataType == 1) {
                    titleView.setText(R.string.groupScanningCompleted);
                    subtitleView.setText(R.string.groupScanningCompleted_hint);
                } else {
                    titleView.setText(R.string.scanningCompleted);
                    subtitleView.setText(R.string.scanningCompleted_hint);
                }
            }
        });
    }


    @Override
    public void onCountUpdate(int count) {
        // Writes a formatted string into the same countView that onProgressUpdate fills with a
        // bare number.
        runOnUiThread(() -> countView.setText(getString(R.string.scanningImageNum, count)));
    }


    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = findViewById(R.id.toolbar_layout);
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_subtitle);
        if (dataType == 1) {
            scanner = new ImageScanner();
            toolbarLayout.setup(this, R.string.scanCollage);
            titleView.setText(R.string.scanningMageGroup);
            subtitleView.setText(R.string.scanningMageGroup_hint);
        } else if (dataType == 2) {
            scanner = new GroupScanner();
            toolbarLayout.setup(this, R.string.deuplicateVideo);
            titleView.setText(R.string.scanningVideoGroup);
            subtitleView.setText(R.string.scanningVideoGroup_hint);
        } else {
            scanner = new MediaScanner();
            toolbarLayout.setup(this, R.string.scan);
        }
        countView = findViewById(R.id.tv_scan_num);
        countView.setText("0");
        radarView = findViewById(R.id.radar_view);
        radarView.startScan();
        // Runs on the main looper, so a delayed showResult is posted to the UI thread.
        handler = new Handler(Looper.getMainLooper());
        // Must come after the scanner is chosen above, because getTaskArg calls scanner.scan.
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected boolean interceptCreate(Bundle args) {
        // Read before super.interceptCreate, so onViewReady already sees the value.
        dataType = getIntent().getIntExtra("data_type", 0);
        return super.interceptCreate(args);
    }

    @Override
    protected Object getTaskArg(Object arg) {
        startTime = System.currentTimeMillis();
        int hideScratch =
                dataType == 1 ? GalleryConstants.QUERY_GROUP_SCAN : GalleryConstants.QUERY_SCAN;
        List images = MediaDatabase.getInstance().queryImages(hideScratch);
        scanner.scan(this, images, this);
        return super.getTaskArg(arg);
    }

    @Override
    public void finish() {
        // Removes a pending delayed result, so showResult cannot open ScanResultActivity after the
        // user has left.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        scanner.cancel();
        radarView.stopScan();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (ViewUtil.isDoubleClick()) {
            return;
        }
        String s;
        if (dataType == 1) {
            s = getString(R.string.scanCollage_hint);
        } else if (dataType == 2) {
            s = getString(R.string.deuplicateVideo_hint);
        } else {
            s = getString(R.string.exit_scan_hint);
        }
        // Confirming the dialog calls finish, which cancels the scan and stops the radar.
        new MessageDialog(this, getString(R.string.exit), s, view -> finish()).show();
    }

    @Override
    protected void onDestroy() {
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        scanner.cancel();
        radarView.stopScan();
        super.onDestroy();
    }

    private void showResult(Object result) {
        runOnUiThread(() -> {
            if (isDestroyed()) {
                return;
            }
            // Only dataType 2 with an empty list shows the no-results dialog; the other types open
            // ScanResultActivity even when nothing was found.
            if (dataType == 2 && ((List) result).isEmpty()) {
                if (radarView != null) {
                    radarView.stopScan();
                }
                new MessageDialog(this, getString(R.string.tip), getString(R.string.nr_results), true, view -> finish()).show();
                return;
            }
            // dataType is passed on as the third argument, which ScanResultActivity stores back
            // under "data_type".
            ScanResultActivity.start(this, (List) result, dataType);
            AndroidUtil.end(this);
        });
    }

    @Override
    public void onResult(Object result) {
        // keep the scan animation visible for at least 1.5 seconds
        long costTime = System.currentTimeMillis() - startTime;
        // A scan that took 400 ms waits 1100 ms more before showing the result, while one that
        // took 2000 ms shows it at once.
        long waitTime = 1500 - costTime;
        if (waitTime > 0) {
            pendingRunnable = () -> showResult(result);
            handler.postDelayed(pendingRunnable, waitTime);
        } else {
            showResult(result);
        }
    }
}
