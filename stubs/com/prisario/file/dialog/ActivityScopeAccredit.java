// Stand-in for the maker's file-operation library (not served): its screen asking for access to one folder tree.
package com.prisario.file.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.file.entity.OperationParam;

import app.filedialog.ScopeAccreditDelegate;
import task.TaskScheduler;

/**
 * Shown before a file operation on a storage volume that needs a document tree grant (an SD
 * card). Confirm opens the system folder picker and keeps the grant; the callback gets the tree
 * URI, or null when the user refused.
 */
public class ActivityScopeAccredit extends AppCompatActivity {

    public interface ResultCallback {
        void onResult(Uri treeUri);
    }

    private static final String EXTRA_PARAM = "operation_param";
    private static final int REQUEST_TREE = 7;
    private static ResultCallback pendingCallback;

    private ScopeAccreditDelegate delegate;

    public static void open(Context context, OperationParam param, ResultCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(context, ActivityScopeAccredit.class).putExtra(EXTRA_PARAM, param);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = TaskScheduler.getInstance().getScopeView();
        OperationParam param = getIntent().getParcelableExtra(EXTRA_PARAM);
        if (param == null) {
            param = new OperationParam();
        }
        delegate.applyBackground(this, param);
        setContentView(delegate.createView(this,
                () -> startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_TREE),
                () -> finishWith(null)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TREE) {
            return;
        }
        Uri treeUri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        if (treeUri != null) {
            getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        finishWith(treeUri);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.updateLayout(this, true);
    }

    @Override
    public void onBackPressed() {
        finishWith(null);
    }

    private void finishWith(Uri treeUri) {
        ResultCallback callback = pendingCallback;
        pendingCallback = null;
        finish();
        if (callback != null) {
            callback.onResult(treeUri);
        }
    }
}
