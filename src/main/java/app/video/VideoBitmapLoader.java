/*
 * Produces video bitmaps on one PriorityExecutor and hands them to a LoadCallback on the main
 * thread. load builds a strip thumbnail sized to a view at priority 9, loadFrame fetches one frame
 * at a priority the caller gives, and release marks the loader released and queues a priority-1
 * task that releases the FrameSource. Submitting a task cancels queued or running work of equal or
 * lower priority, so a new thumbnail request drops pending thumbnails and any frame requests at
 * priority 9 or below. Results pass through deliver and dispatch, which move to the main thread
 * and drop them once the loader is released.
 */
package app.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.resources.ResourceIds2;

import com.prisario.gallery.entity.ImageEntity;

import frames.FrameSource;

import util.LogUtils;

public class VideoBitmapLoader {
    private final FrameSource frameSource;
    private final PriorityExecutor executor;
    private final Handler handler;
    /**
     * Read only on the main thread inside dispatch; when it is null, results are dropped.
     */
    private LoadCallback listener;
    /**
     * Once true, load and loadFrame submit nothing, tasks skip their work and dispatch discards
     * results.
     */
    private boolean released;

    public VideoBitmapLoader() {
        this.executor = new PriorityExecutor();
        this.handler = new Handler(Looper.getMainLooper());
        this.frameSource = new FrameSource();
    }

    private void dispatch(final int priority, final ImageEntity imageEntity, final Bitmap bitmap) {
        // Off the main thread, the call re-posts itself through the main handler, so the released
        // and listener checks always run on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!released && this.listener != null) {
                this.listener.onLoaded(priority, imageEntity, bitmap);
                return;
            }
            return;
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(priority, imageEntity, bitmap);
            }
        });
    }

    public void load(final View view, final ImageEntity imageEntity) {
        // A zero width means the view is not laid out yet. The retry is posted once, marked by the
        // ready tag, and a view that is still zero-width after that is skipped.
        if (view.getWidth() != 0) {
            if (!released) {
                this.executor.execute(new ThumbnailTask(imageEntity, view.getWidth(),
                        view.getHeight()));
            }
        } else if (!"ready".equals(view.getTag(ResourceIds2.readyTag))) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setTag(ResourceIds2.readyTag, "ready");
                    load(view, imageEntity);
                }
            });
        }
    }

    public void loadFrame(int i, ImageEntity imageEntity, int i2) {
        if (!released) {
            this.executor.execute(new FrameTask(i, imageEntity, i2));
        }
    }

    public void release() {
        this.released = true;
        // Queued behind the running task on the single worker thread, so FrameSource is released
        // only after that task returns; its priority of 1 also cancels queued tasks of priority 1
        // or lower.
        this.executor.execute(new ReleaseTask(1));
    }

    public void setListener(LoadCallback loadCallback) {
        this.listener = loadCallback;
    }

    public interface LoadCallback {
        void onLoaded(int i, ImageEntity imageEntity, Bitmap bitmap);
    }

    private class FrameTask extends PriorityExecutor.PriorityTask {
        private final ImageEntity entity;
        private final int size;

        public FrameTask(int priority, ImageEntity entity, int size) {
            super(priority);
            this.entity = entity;
            this.size = size;
        }

        @Override
        protected void onExecute() {
            if (!isReleased(VideoBitmapLoader.this)) {
                deliver(VideoBitmapLoader.this, getPriority(), this.entity, getFrameSource(VideoBitmapLoader.this).getFrame(this.entity,
                        this.size));
            }
        }
    }

    private class ReleaseTask extends PriorityExecutor.PriorityTask {
        public ReleaseTask(int priority) {
            super(priority);
        }

        @Override
        protected void onExecute() {
            getFrameSource(VideoBitmapLoader.this).release();
        }
    }

    private class ThumbnailTask extends PriorityExecutor.PriorityTask {
        private final ImageEntity entity;
        private final int height;
        private final int width;

        public ThumbnailTask(ImageEntity entity, int width, int height) {
            super(9);
            this.entity = entity;
            this.width = width;
            this.height = height;
        }

        @Override
        protected void onExecute() {
            if (!VideoBitmapLoader.isReleased(VideoBitmapLoader.this)) {
                int w;
                int h;

                // The array holds width, height, duration and rotation in degrees, in that order.
                int[] size = getFrameSource(VideoBitmapLoader.this).getVideoSize(this.entity);
                int w0 = size[0];
                int h0 = size[1];
                int duration = size[2];
                int degree = size[3];

                // Rotations of 90 or 270 degrees swap width and height, so the frame is measured
                // as it is displayed.
                if (degree / 90 % 2 != 0) {
                    w = h0;
                    h = w0;
                } else {
                    w = w0;
                    h = h0;
                }
                // Any zero dimension or zero duration delivers null instead of a strip.
                if (w == 0 || h == 0 || this.width == 0 || this.height == 0 || duration == 0) {
                    deliver(VideoBitmapLoader.this, getPriority(), this.entity, null);
                    return;
                }
                // Each frame keeps the video's aspect ratio at the target height. For example,
                // 1920x1080 into 600x100 gives w1 177, index 3 frames and dx 34, which centres the
                // strip.
                int w1 = (int) (w * ((float) this.height / h));
                int index = this.width / w1;
                int dx = (this.width - (w1 * index)) / 2;
                Bitmap frameBitmap = null;
                try {
                    frameBitmap = Bitmap
                            .createBitmap(this.width, this.height, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e) {
                    LogUtils.error("VideoBitmapLoader", e);
                    // frameBitmap is still null here, so an out-of-memory failure delivers null.
                    deliver(VideoBitmapLoader.this, getPriority(), this.entity, frameBitmap);
                    return;
                }
                Canvas canvas = new Canvas(frameBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Rect rect1 = new Rect();
                Rect rect2 = new Rect();
                for (int i = 0; i < index; i++) {
                    // Frames are taken at evenly spaced points that end at the full duration: with
                    // 3 frames and duration 9000, they come from 3000, 6000 and 9000.
                    Bitmap unit = getFrameSource(VideoBitmapLoader.this).getScaledFrame(this.entity,
                            (int) ((float) (i + 1) / index * duration), w1,
                            this.height);
                    if (unit != null) {
                        rect1.set(0, 0, unit.getWidth(), unit.getHeight());
                        rect2.set(0, 0, w1, this.height);
                        rect2.offsetTo((w1 * i) + dx, 0);
                        canvas.drawBitmap(unit, rect1, rect2, paint);
                        // Each scaled frame is recycled right after drawing, because only the
                        // composite bitmap is delivered.
                        unit.recycle();
                    }
                }
                deliver(VideoBitmapLoader.this, getPriority(), this.entity, frameBitmap);
            }
        }
    }

    /**
     * These static accessors give the inner task classes the loader's released flag, frame source
     * and result delivery.
     */
    static boolean isReleased(VideoBitmapLoader bitmapLoader) {
        return bitmapLoader.released;
    }

    static FrameSource getFrameSource(VideoBitmapLoader bitmapLoader) {
        return bitmapLoader.frameSource;
    }

    static void deliver(VideoBitmapLoader bitmapLoader, int i, ImageEntity imageEntity, Bitmap bitmap) {
        bitmapLoader.dispatch(i, imageEntity, bitmap);
    }
}
