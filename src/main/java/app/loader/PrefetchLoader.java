package app.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.List;

import favorite.FavoriteManager;
import util.BackgroundExecutor;

/**
 * Warms the image cache with the thumbnails of the private items, newest first, so the private
 * grids fill at once when scrolled. A new load while one runs is ignored.
 */
public class PrefetchLoader {

    private static final int MAX_ITEMS = 60;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running;

    public PrefetchLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void load() {
        if (running) {
            return;
        }
        running = true;
        BackgroundExecutor.getInstance().execute(() -> {
            List<ImageEntity> images = FavoriteManager.getInstance().getImages(false);
            int size = context.getResources().getDisplayMetrics().widthPixels / 4;
            mainHandler.post(() -> {
                int count = Math.min(MAX_ITEMS, images.size());
                for (int i = 0; i < count; i++) {
                    String path = images.get(i).getPath();
                    if (path != null) {
                        Glide.with(context).load(new File(path)).preload(size, size);
                    }
                }
                running = false;
            });
        });
    }
}
