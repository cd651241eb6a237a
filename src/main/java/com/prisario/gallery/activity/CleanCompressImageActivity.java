/*
 * Prepares the list for compress cleaning. It keeps only images of at least 1 MB from the
 * inherited entity list, then hands the confirmed list to CleanCompressImageProgressActivity. The
 * filter runs on BackgroundExecutor and posts updateData back to the UI thread. It runs again on
 * every ActionEvent and after a clean summary that names groups.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;

import app.resources.R;

import util.BackgroundExecutor;

import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import event.RenameSummary;

import util.DataCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import event.ActionEvent;

import event.Subscribe;

public class CleanCompressImageActivity extends CleanSmallImageActivity {
    /**
     * The list travels through DataCache under "group_entity", not as an intent extra.
     */
    public static void start(Context context, List list) {
        Intent intent = new Intent(context, CleanCompressImageActivity.class);
        DataCache.put("group_entity", list);
        context.startActivity(intent);
    }

    @Subscribe
    public void cleanResult(RenameSummary cleanResult) {
        // Only a summary that names groups triggers another filter pass; an empty summary leaves
        // the list as it is.
        if (!cleanResult.getGroups().isEmpty()) {
            BackgroundExecutor.getInstance().execute(this);
        }
    }

    @Override
    protected String getDeleteText() {
        return getString(R.string.clean_compress);
    }

    @Override
    public void confirmDelete(List list) {
        CleanCompressImageProgressActivity.start(this, list);
    }

    @Override
    @Subscribe
    public void onDataChange(ActionEvent actionEvent) {
        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    public void run() {
        // Keeps only images of at least 1 MB and drops groups left without images
        try {
            List arrayList = new ArrayList();
            List arrayList2 = new ArrayList();
            Iterator iterator = entities.iterator();
            ImageGroupEntity imageGroupEntity = null;
            // entities is flat, with each group header followed by its images. Kept images are
            // gathered until the next header and then written into the previous group. For
            // example, a group with a 2 MB image, a 300 KB image and a missing file keeps only the
            // 2 MB image. A group whose images are all small is removed along with them.
            while (iterator.hasNext()) {
                BaseImageEntity baseImageEntity = (BaseImageEntity) iterator.next();
                if (baseImageEntity.isGroup()) {
                    if (imageGroupEntity != null) {
                        if (arrayList.isEmpty()) {
                            arrayList2.add(imageGroupEntity);
                        } else {
                            imageGroupEntity.getImages().clear();
                            imageGroupEntity.getImages().addAll(arrayList);
                        }
                    }
                    imageGroupEntity = (ImageGroupEntity) baseImageEntity;
                    arrayList.clear();
                } else {
                    ImageEntity imageEntity = (ImageEntity) baseImageEntity;
                    File file = new File(imageEntity.getPath());
                    if (!file.exists()) {
                        arrayList2.add(imageEntity);
                    } else if (file.length() >= 1048576) {
                        arrayList.add(imageEntity);
                    } else {
                        arrayList2.add(imageEntity);
                    }
                }
            }
            // The last group has no header after it, so it is settled after the loop.
            if (imageGroupEntity != null) {
                if (arrayList.isEmpty()) {
                    arrayList2.add(imageGroupEntity);
                } else {
                    imageGroupEntity.getImages().clear();
                    imageGroupEntity.getImages().addAll(arrayList);
                }
            }
            entities.removeAll(arrayList2);
        } catch (Exception e) {
        }
        runOnUiThread(() -> updateData(entities));
    }
}
