/*
 * Renders each MultiFitPhoto in a square MultiFitView cell, and all cells share one
 * MultiFitConfigure. A full bind loads the photo bitmap and then the background. The refresh
 * methods post named payloads, and bindPartial acts on one of them per bind. Only "bitmap" and
 * "background" load images again; the other payloads just redraw the view, which reads the shared
 * configure.
 */
package app.picker;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.MultiFitPhoto;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.multifit.MultiFitView;

import app.common.ImageLoader;
import drawable.LoadingDrawable;
import app.file.BlurUtils;
import app.image.ImageLoadCallback;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.transition.ImageTarget;

import java.util.List;

public class MultiFitAdapter extends RecyclerView.Adapter {

    private MultiFitConfigure configure;
    private List items;
    /**
     * Side in pixels of every square cell; it is also the target width when the photo is loaded.
     */
    private int size;
    private MultiFitActivity activity;

    public MultiFitAdapter(MultiFitActivity activity, MultiFitConfigure configure, int size) {
        this.activity = activity;
        this.configure = configure;
        this.size = size;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bind((MultiFitViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindPartial((MultiFitViewHolder) holder, position, payloads);
    }

    /**
     * Each refresh method sends its payload name to every cell, and bindPartial maps that name to
     * one holder method.
     */
    public void refreshBackground() {
        notifyItemRangeChanged(0, getItemCount(), "background");
    }

    public void refreshBitmap() {
        notifyItemRangeChanged(0, getItemCount(), "bitmap");
    }

    public void refreshBorder() {
        notifyItemRangeChanged(0, getItemCount(), "border");
    }

    public void refreshFrame() {
        notifyItemRangeChanged(0, getItemCount(), "frame");
    }

    public void refreshScale() {
        notifyItemRangeChanged(0, getItemCount(), "scale");
    }

    public void refreshShadow() {
        notifyItemRangeChanged(0, getItemCount(), "shadow");
    }

    public void bind(MultiFitViewHolder holder, int position) {
        holder.bind(position);
    }

    public void bindPartial(MultiFitViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // One payload is handled per call, checked in the order bitmap, background, scale,
            // border, shadow, frame; when several are merged into one bind, the first match wins.
            if (payloads.contains("bitmap")) {
                holder.loadImage();
            } else if (payloads.contains("background")) {
                holder.applyBackground();
            } else if (payloads.contains("scale")) {
                holder.refreshScale();
            } else if (payloads.contains("border")) {
                holder.refreshBorder();
            } else if (payloads.contains("shadow")) {
                holder.refreshShadow();
            } else if (payloads.contains("frame")) {
                holder.refreshFrame();
            }
        }
    }

    @NonNull
    @Override
    public MultiFitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout container = (FrameLayout) LayoutInflater.from(activity).inflate(LayoutIds.itemMultiFit, parent, false);
        // Replaces the inflated layout params so every cell is a size by size square.
        container.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        return new MultiFitViewHolder(container);
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class MultiFitViewHolder extends RecyclerView.ViewHolder {

        private LoadingDrawable placeholder;
        private MultiFitView view;
        private MultiFitPhoto photo;

        public MultiFitViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView.findViewById(ViewIds.multiFitView);
            placeholder = new LoadingDrawable();
            itemView.findViewById(ViewIds.multiFitLoading).setBackground(placeholder);
        }

        public void bind(int position) {
            photo = (MultiFitPhoto) items.get(position);
            // Every cell gets the same configure object, so a refresh payload only has to redraw
            // for changed settings to show.
            view.setMultiFitConfigure(configure);
            loadImage();
            applyBackground();
        }

        public void applyBackground() {
            // With a shared background the cell's own background bitmap is cleared; otherwise the
            // cell's photo is loaded, blurred and used as its background.
            if (configure.isSameBg()) {
                view.setBgBitmap(null);
                view.refreshView();
            } else {
                ImageLoader.loadBitmap(activity, photo.getRealPath(), new ImageLoadCallback() {
                    public void onBitmapReady(Bitmap resource, ImageTarget into) {
                        // The blur radius is getBlurProgress() times 25, so a progress of 1 gives
                        // 25.
                        view.setBgBitmap(BlurUtils.blur(resource, configure.getBlurProgress() * 25));
                        view.refreshView();
                    }

                    @Override
                    public void onResourceReady(Object resource, ImageTarget into) {
                        onBitmapReady((Bitmap) resource, into);
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {}
                });
            }
        }

        public void loadImage() {
            // The loading drawable starts and the old bitmap is removed first, so a recycled cell
            // does not show the previous photo while the new one loads.
            placeholder.start();
            view.setImageBitmap(null);
            // Glide is asked for a bitmap with a target size of the cell width by 1 and the
            // photo's own transformation; the result arrives through an ImageLoadCallback.
            Glide.with(activity).asBitmap().load(photo.getRealPath()).override(size, 1).transform(photo.getTransformation()).into(new ImageLoadCallback() {
                public void onBitmapReady(Bitmap resource, ImageTarget into) {
                    placeholder.stop();
                    view.setImageBitmap(resource);
                    view.refreshView();
                }

                @Override
                public void onResourceReady(Object resource, ImageTarget into) {
                    // The request was built with asBitmap, which is why the resource can be cast
                    // to Bitmap.
                    onBitmapReady((Bitmap) resource, into);
                }

                @Override
                public void onLoadCleared(Drawable drawable) {}
            });
        }

        public void refreshBorder() {
            // Border, frame, scale and shadow refreshes only redraw, since the view reads those
            // settings from the shared configure.
            view.refreshView();
        }

        public void refreshFrame() {
            view.refreshView();
        }

        public void refreshScale() {
            view.refreshView();
        }

        public void refreshShadow() {
            view.refreshView();
        }
    }
}
