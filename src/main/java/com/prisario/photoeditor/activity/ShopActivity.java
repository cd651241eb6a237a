package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.base.BaseEditorActivity;
import android.app.Activity;

import com.prisario.gallery.R;

/**
 * The editor's store of downloadable stickers, backgrounds and fonts, opened from an editor
 * screen (editorType: 0 editor, 1 collage, 2 freestyle, 4 multi-fit, 5 template) on one of its
 * tabs. The store's server is not reachable from this app, so it lists nothing.
 */
public class ShopActivity extends BaseEditorActivity {

    public static void openActivity(Activity activity, int editorType, int tab, boolean fromDetails, int requestCode) {
        start(activity, ShopActivity.class, requestCode, new int[]{editorType, tab, fromDetails ? 1 : 0});
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.editor_shop);
    }
}
