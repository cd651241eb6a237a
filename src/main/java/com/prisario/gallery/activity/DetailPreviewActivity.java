/*
 * Opens DetailActivity's details screen for a single image entity, then sets up the system bars
 * once the parent has built its views.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import util.DataCache;
import util.SystemBarUtils;

import java.util.Collections;

public class DetailPreviewActivity extends DetailActivity {
    /**
     * Shows the details of one entity: DetailActivity reads it from "preview_detail".
     */
    public static void open(Activity activity, ImageEntity entity) {
        // Wrapped as a one-element list under the key DetailActivity reads. It is cached before
        // the start so it is already there when the new screen loads.
        DataCache.put("preview_detail", Collections.singletonList(entity));
        AndroidUtil.start(activity, DetailPreviewActivity.class);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        // The parent's setup runs first; system bar setup comes after it.
        super.onViewReady(view, savedInstanceState);
        SystemBarUtils.setup(this);
    }
}
