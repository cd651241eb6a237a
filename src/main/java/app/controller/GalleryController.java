package app.controller;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.gallery.GalleryManager;

/**
 * Starts and refreshes the editor's own gallery data (GalleryManager) off the main thread.
 * hidden tells whether hidden folders are listed; the editor's own data lists none.
 */
public class GalleryController {

    public static boolean hidden;

    private static volatile GalleryController instance;

    private final ExecutorService loader = Executors.newSingleThreadExecutor();

    private Context context;

    public static GalleryController getInstance() {
        if (instance == null) {
            synchronized (GalleryController.class) {
                if (instance == null) {
                    instance = new GalleryController();
                }
            }
        }
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        refresh();
    }

    /**
     * Reloads the images in the background. Does nothing before initialize.
     */
    public void refresh() {
        final Context appContext = context;
        if (appContext == null) {
            return;
        }
        loader.execute(() -> GalleryManager.getInstance().load(appContext));
    }
}
