/*
 * Shows the images given to setImages in a grid of square cells. The selection is an
 * ImageSelection shared with the activity. Each bind reads the photo's index in the selection's
 * items to number or dim the cell. Taps and long presses go to CollageSelectActivity, and this
 * adapter never changes the selection itself. After a pick changes, refresh has to be called for
 * the marks to redraw.
 */
package adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import app.filepaths.ImageSelection;

/**
 * The photo grid of the collage picker. Each cell shows its photo and, when picked, its place in
 * the selection (1, 2, ...). A tap picks or drops the photo, a long press opens the preview.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.Holder> {

    private final CollageSelectActivity activity;
    private final ImageSelection selection;
    private final List<ImageEntity> images = new ArrayList<>();

    public ImageGridAdapter(CollageSelectActivity activity, ImageSelection selection) {
        this.activity = activity;
        this.selection = selection;
    }

    /**
     * Casts each element of the raw list to ImageEntity. A null list empties the grid.
     */
    public void setImages(List images) {
        this.images.clear();
        if (images != null) {
            for (Object image : images) {
                this.images.add((ImageEntity) image);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws the selection marks.
     */
    public void refresh() {
        // Rebinds every cell, not just the tapped one. Dropping a photo shifts the number of every
        // photo picked after it, for example picks 1, 2, 3 become 1, 2 once the first is dropped.
        notifyDataSetChanged();
    }

    /**
     * Looks the photo up with ImageEntity's equals and returns -1 when it is not in the grid.
     */
    public int getPosition(ImageEntity image) {
        return images.indexOf(image);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(new SquareLayout(parent));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ImageEntity image = images.get(position);
        Glide.with(activity).load(image.getPath()).centerCrop().into(holder.imageView);
        // The shown number is one more than the index: a photo at index 0 of the selection shows
        // "1", and -1 means not picked.
        int index = selection.getItems().indexOf(image);
        if (index >= 0) {
            holder.indexView.setVisibility(View.VISIBLE);
            holder.indexView.setText(String.valueOf(index + 1));
            // A picked photo is drawn at 60% opacity under its number. The other branch resets the
            // opacity to full because holders are recycled.
            holder.imageView.setAlpha(0.6f);
        } else {
            holder.indexView.setVisibility(View.GONE);
            holder.imageView.setAlpha(1f);
        }
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView imageView;
        final TextView indexView;

        Holder(SquareLayout itemView) {
            super(itemView);
            imageView = itemView.imageView;
            indexView = itemView.indexView;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps that come while the position is NO_POSITION (-1) are dropped.
            int position = getAdapterPosition();
            if (position >= 0) {
                activity.toggleImage(images.get(position));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (position >= 0) {
                // Hands the preview its own copy of the list, so a later setImages, which clears
                // this list, does not change what the preview pages through.
                activity.showPreview(new ArrayList<>(images), position);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    /**
     * A cell as tall as it is wide: the photo with the selection number in its corner.
     */
    static class SquareLayout extends FrameLayout {
        final ImageView imageView;
        final TextView indexView;

        SquareLayout(ViewGroup parent) {
            super(parent.getContext());
            // Full width within the column. onMeasure then turns that width into the height.
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            indexView = new TextView(getContext());
            indexView.setTextColor(Color.WHITE);
            indexView.setGravity(Gravity.CENTER);
            indexView.setBackgroundColor(0xCC000000);
            // The number badge is 22dp square, pinned to the top end corner over the photo.
            int size = Math.round(22 * getResources().getDisplayMetrics().density);
            addView(indexView, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passes the width spec as the height spec too, so the cell and its children measure
            // as tall as the column is wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
