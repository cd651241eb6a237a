package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.base.BaseEditorActivity;
import android.app.Activity;

import com.prisario.gallery.R;

/**
 * One group of the editor's store (its items, to download). The store's server is not reachable
 * from this app, so it lists nothing.
 */
public class ShopDetailsActivity extends BaseEditorActivity {

    public static void openActivity(Activity activity, int resourceType, Object group, int requestCode) {
        start(activity, ShopDetailsActivity.class, requestCode, new Object[]{resourceType, group});
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.editor_shop);
    }
}
