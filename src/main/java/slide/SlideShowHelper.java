package slide;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.GalleryConstants;

/**
 * Plays the viewer's items one after another on the slideshow stage, each for the slide time of
 * the settings, from the item shown when it starts and round again at the end. Pausing hides the
 * stage and tells the listener on which item the show stopped.
 */
public class SlideShowHelper {

    public interface StopListener {
        void onStopped(ImageEntity entity);
    }

    private final Activity activity;
    private final SlideTouchLayout stage;
    private final StopListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ImageEntity> items = new ArrayList<>();
    private int index;
    private boolean running;

    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            if (!running || items.isEmpty()) {
                return;
            }
            index = (index + 1) % items.size();
            showCurrent();
            handler.postDelayed(this, slideMillis());
        }
    };

    public SlideShowHelper(Activity activity, SlideTouchLayout stage, StopListener listener) {
        this.activity = activity;
        this.stage = stage;
        this.listener = listener;
    }

    /**
     * The items to play and the one to begin with (the first when it is not among them).
     */
    public void prepare(List<ImageEntity> list, ImageEntity current) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        index = Math.max(0, items.indexOf(current));
    }

    public void start() {
        if (items.isEmpty()) {
            return;
        }
        running = true;
        stage.setVisibility(View.VISIBLE);
        showCurrent();
        handler.removeCallbacks(nextSlide);
        handler.postDelayed(nextSlide, slideMillis());
    }

    public void pause() {
        handler.removeCallbacks(nextSlide);
        if (!running) {
            return;
        }
        running = false;
        stage.setVisibility(View.GONE);
        if (listener != null && index < items.size()) {
            listener.onStopped(items.get(index));
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Shows the current slide again after the stage changed its size.
     */
    public void relayout() {
        if (running) {
            showCurrent();
        }
    }

    private void showCurrent() {
        if (activity.isFinishing() || index >= items.size()) {
            return;
        }
        ImageView view = stage.getSlideView();
        view.setAlpha(0f);
        Glide.with(activity).load(new File(items.get(index).getPath())).into(view);
        view.animate().alpha(1f).setDuration(300).start();
    }

    private static long slideMillis() {
        return Math.max(1, GalleryConstants.slideTime) * 1000L;
    }
}
