// Stand-in for the maker's file-operation library (not served): its screen asking for access to all files.
package com.prisario.file.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.file.entity.OperationParam;

import app.filedialog.AccreditDelegate;
import task.TaskScheduler;

/**
 * Shown before a file operation that needs access to all files. Confirm opens the system page
 * that grants it; on coming back the callback learns whether it was granted. Cancel refuses.
 */
public class ActivityAccredit extends AppCompatActivity {

    public interface ResultCallback {
        void onResult(boolean granted);
    }

    private static final String EXTRA_PARAM = "operation_param";
    private static ResultCallback pendingCallback;

    private AccreditDelegate delegate;
    private boolean askedSystem;

    public static void open(Context context, OperationParam param, ResultCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(context, ActivityAccredit.class).putExtra(EXTRA_PARAM, param);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * True when file operations may go ahead without this screen.
     */
    public static boolean isGranted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = TaskScheduler.getInstance().getAccreditView();
        OperationParam param = getIntent().getParcelableExtra(EXTRA_PARAM);
        if (param == null) {
            param = new OperationParam();
        }
        delegate.applyTheme(this, param);
        setContentView(delegate.createView(this, this::askSystem, () -> finishWith(false)));
    }

    private void askSystem() {
        askedSystem = true;
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + getPackageName()));
        try {
            startActivity(intent);
        } catch (RuntimeException e) {
            startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (askedSystem) {
            finishWith(isGranted());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.updateLayout(this, true);
    }

    @Override
    public void onBackPressed() {
        finishWith(false);
    }

    private void finishWith(boolean granted) {
        ResultCallback callback = pendingCallback;
        pendingCallback = null;
        finish();
        if (callback != null) {
            callback.onResult(granted);
        }
    }
}
