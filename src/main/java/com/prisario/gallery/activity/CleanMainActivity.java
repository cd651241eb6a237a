/*
 * Runs the cleaner's cards. On open and on each ImageTypeEvent, load puts both cards into loading
 * state and queues run() on the background executor. run reads the sorted photos and keeps those
 * whose file is at least 1 MiB for the compression card. It then passes every photo to
 * SimilarPhotoScanner and gives the images of its reported groups to the similar card. Each card
 * update is posted to the UI thread and skipped once the activity is destroyed. A card's action is
 * routed by the type set on it.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.R;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.clean.view.CleanItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import database.MediaDatabase;
import event.ImageTypeEvent;
import event.Subscribe;
import scanner.SimilarPhotoScanner;
import util.BackgroundExecutor;

/**
 * The cleaner: a card per kind of clean-up the gallery has a screen for, each showing the total
 * size of its photos once they are found. Compression lists the photos of at least 1 MB and opens
 * CleanCompressImageActivity; similar lists the photos that look alike and opens the similar-photo
 * scan. A clean-up screen posts ImageTypeEvent when its list changed, and the cards are reloaded.
 */
public class CleanMainActivity extends BaseGalleryActivity implements CleanItemView.OnCleanActionListener, Runnable {
    private static final int TYPE_COMPRESSION = 1;
    private static final int TYPE_SIMILAR = 3;
    /**
     * 1048576 = 1024 × 1024 bytes. A file of exactly 1,048,576 bytes is listed; one byte smaller
     * is not.
     */
    private static final long COMPRESS_MIN_SIZE = 1048576;

    private CleanItemView compressionItem;
    private CleanItemView similarItem;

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
        compressionItem = findViewById(R.id.clean_compression_item);
        compressionItem.setType(TYPE_COMPRESSION);
        compressionItem.setListener(this);
        similarItem = findViewById(R.id.clean_similar_item);
        similarItem.setType(TYPE_SIMILAR);
        similarItem.setListener(this);
        load();
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe
    public void onImageTypeChanged(ImageTypeEvent event) {
        load();
    }

    private void load() {
        compressionItem.showLoading();
        similarItem.showLoading();
        // The activity itself is the Runnable, so each load queues a fresh run of the whole scan.
        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    public void run() {
        List<ImageEntity> photos = MediaDatabase.getInstance().queryPhotosSorted();
        List<ImageEntity> large = new ArrayList<>();
        for (ImageEntity photo : photos) {
            // File.length() returns 0 for a missing file, so such photos never reach the
            // compression list.
            if (new File(photo.getPath()).length() >= COMPRESS_MIN_SIZE) {
                large.add(photo);
            }
        }
        runOnUiThread(() -> {
            // run works off the UI thread and may end after the activity is gone; the card's views
            // are not touched then.
            if (!isDestroyed()) {
                compressionItem.setItems(large);
            }
        });
        List<ImageEntity> similar = new ArrayList<>();
        // Only onComplete is used. Progress and group-count reports are ignored.
        new SimilarPhotoScanner().start(this, photos, new SimilarPhotoScanner.Listener() {
            @Override
            public void onProgress(int count, int photoCount) {
            }

            @Override
            public void onGroupCountChanged(int groupIndex) {
            }

            @Override
            public void onComplete(List groups) {
                for (Object group : groups) {
                    // Each group is cast to ImageGroupEntity and flattened, so the card receives
                    // images rather than groups.
                    similar.addAll(((ImageGroupEntity) group).getImages());
                }
            }
        });
        runOnUiThread(() -> {
            if (!isDestroyed()) {
                similarItem.setItems(similar);
            }
        });
    }

    @Override
    public void onCleanAction(List items, int type) {
        if (type == TYPE_COMPRESSION) {
            // The compression screen gets its own copy of the card's list.
            CleanCompressImageActivity.start(this, new ArrayList(items));
        } else if (type == TYPE_SIMILAR) {
            // The similar card opens the scan screen without passing along the list it found.
            startActivity(new Intent(this, SimilarPhotoScanActivity.class));
        }
    }
}
