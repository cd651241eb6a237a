package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.content.Intent;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The usual selection callback: hands the paths of the picked photos back to the screen that
 * opened the selection (its onActivityResult, extra "photo_paths") and closes the selection.
 */
public class PhotoSelectCallback implements IPhotoSelectCallback {

    public static final String EXTRA_PATHS = "photo_paths";

    @Override
    public void onPhotosSelected(Activity activity, List photos) {
        ArrayList<String> paths = new ArrayList<>();
        for (Object photo : photos) {
            paths.add(((ImageEntity) photo).getPath());
        }
        activity.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_PATHS, paths));
        activity.finish();
    }
}
