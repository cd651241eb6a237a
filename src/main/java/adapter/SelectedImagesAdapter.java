/*
 * Holds no list of its own: the count and each bind read the shared ImageSelection's items
 * directly, so the strip shows whatever order the selection has. Each 64dp cell holds the photo
 * and a remove mark. Only the mark takes taps, and it calls removeAt on the selection. The adapter
 * never notifies itself, so the strip redraws only when something else notifies it after the
 * selection changes.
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

import app.filepaths.ImageSelection;

/**
 * The strip of picked photos, in selection order. Each has a remove mark; a tap on it drops the
 * photo from the selection. The strip can be reordered by dragging (ItemMoveCallback).
 */
public class SelectedImagesAdapter extends RecyclerView.Adapter<SelectedImagesAdapter.Holder> {

    private final CollageSelectActivity activity;
    private final ImageSelection selection;

    public SelectedImagesAdapter(CollageSelectActivity activity, ImageSelection selection) {
        this.activity = activity;
        this.selection = selection;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the selection and is never cached.
        return selection.getItems().size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(parent.getContext());
        int size = Math.round(64 * parent.getResources().getDisplayMetrics().density);
        int margin = Math.round(4 * parent.getResources().getDisplayMetrics().density);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        cell.setLayoutParams(params);
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView removeView = new TextView(parent.getContext());
        removeView.setText("\u00d7");
        removeView.setTextColor(Color.WHITE);
        removeView.setGravity(Gravity.CENTER);
        removeView.setBackgroundColor(0xCC000000);
        // The remove mark is 20dp square in the top end corner of the cell, with a dark, mostly
        // opaque background behind the white sign.
        int markSize = Math.round(20 * parent.getResources().getDisplayMetrics().density);
        cell.addView(removeView, new FrameLayout.LayoutParams(markSize, markSize, Gravity.TOP | Gravity.END));
        return new Holder(cell, imageView, removeView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The selection's items come back untyped, hence the cast.
        ImageEntity image = (ImageEntity) selection.getItems().get(position);
        Glide.with(activity).load(image.getPath()).centerCrop().into(holder.imageView);
    }

    class Holder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        Holder(View itemView, ImageView imageView, View removeView) {
            super(itemView);
            this.imageView = imageView;
            // Only the mark has a click listener, so a tap on the photo itself does nothing.
            removeView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // Checks the position against the selection's current size, because the selection
                // may have shrunk before the strip was rebound.
                if (position >= 0 && position < selection.getItems().size()) {
                    selection.removeAt(position);
                }
            });
        }
    }
}
