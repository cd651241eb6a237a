/*
 * Shows a list of image paths as rounded thumbnails and marks the one at the listener's selected
 * index with a foreground overlay. The listener owns the selection: a tap reports the index and
 * path to it. Then every item is rebound, so the old mark goes and the new one appears.
 */
package app.picker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.resources.DrawableIds;
import helper.ImageLoader;

/**
 * The items of a background group as thumbnails (their paths). A tap hands the item to the
 * listener, which keeps the selected index, and marks it.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {
    private final Context context;
    /**
     * Each element is read as a String path; anything else fails the cast at bind or tap time.
     */
    private final List items;
    private final ItemAdapterListener listener;
    private final Drawable selectedDrawable;

    public ItemAdapter(Context context, List items, ItemAdapterListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.selectedDrawable = ContextCompat.getDrawable(context, DrawableIds.background_swatch_selected);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(LayoutIds.item_background_swatch, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        ImageLoader.loadRounded(context, (String) items.get(position), holder.image, 5);
        // The foreground is cleared on every other position because recycled holders can still
        // carry the overlay from an earlier bind.
        holder.container.setForeground(position == listener.getSelectedIndex() ? selectedDrawable : null);
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final FrameLayout container;
        private final ImageView image;

        ItemHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.swatch_container);
            image = itemView.findViewById(ViewIds.swatch_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap on a holder that is no longer tied to an item is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onItemSelected(position, (String) items.get(position));
            // This runs after onItemSelected so that rebinding reads the listener's updated index;
            // in the reverse order the old item would stay marked.
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    public interface ItemAdapterListener {

        int getSelectedIndex();

        void onItemSelected(int index, String path);
    }
}
