package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.gallery.R;

/**
 * The list of downloadable resource groups of the photo editor. Its tools are not part of this app yet; the panels that belong to
 * it recognise it by its type.
 */
public class MoreActivity extends BaseEditorActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.editor_more);
    }
}
