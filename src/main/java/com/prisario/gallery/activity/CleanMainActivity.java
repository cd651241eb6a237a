package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.R;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;

/**
 * The cleaner: the entry to each scan of the gallery (similar photos, duplicate photos, similar
 * series, photos whose files are missing). Each scan runs in its own screen.
 */
public class CleanMainActivity extends BaseGalleryActivity implements View.OnClickListener {

    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, CleanMainActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clean_main;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        if (toolbarLayout != null) {
            toolbarLayout.setTitle(getString(R.string.cleaner));
        }
        findViewById(R.id.clean_similar_entry).setOnClickListener(this);
        findViewById(R.id.clean_duplicate_entry).setOnClickListener(this);
        findViewById(R.id.clean_groups_entry).setOnClickListener(this);
        findViewById(R.id.clean_missing_entry).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.clean_similar_entry) {
            startActivity(new Intent(this, SimilarPhotoScanActivity.class));
        } else if (id == R.id.clean_duplicate_entry) {
            ScanActivity.startImageScan(this);
        } else if (id == R.id.clean_groups_entry) {
            ScanActivity.startGroupScan(this);
        } else if (id == R.id.clean_missing_entry) {
            startActivity(new Intent(this, MissingPhotoScanActivity.class));
        }
    }
}
