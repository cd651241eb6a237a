/*
 * Shows the gradient swatches in a RecyclerView, but the listener holds the selection rather than
 * the adapter. On bind, each swatch draws the RatioProvider.drawableIds entry at its position, and
 * gets the selected foreground when that position equals listener.getSelectedIndex(). A click
 * reports the index and drawable id, then rebinds every item so that both the old and the new
 * selection redraw.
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

import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.ratio.RatioProvider;
import app.resources.DrawableIds;

/**
 * The gradients of RatioProvider.drawableIds as swatches. A tap hands the gradient's drawable id to
 * the listener, which keeps the selected index, and marks it.
 */
public class ShaderAdapter extends RecyclerView.Adapter<ShaderAdapter.ShaderHolder> {
    private final Context context;
    private final ShaderAdapterListener listener;
    /**
     * One drawable is shared by whichever holder is marked, and bind either sets it as the
     * foreground or clears the foreground to null.
     */
    private final Drawable selectedDrawable;

    public ShaderAdapter(Context context, ShaderAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.selectedDrawable = ContextCompat.getDrawable(context, DrawableIds.background_swatch_selected);
    }

    @Override
    public int getItemCount() {
        // The count follows the static array, so positions 0 to length-1 index it directly in both
        // bind and click.
        return RatioProvider.drawableIds.length;
    }

    @NonNull
    @Override
    public ShaderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShaderHolder(LayoutInflater.from(context).inflate(LayoutIds.item_background_swatch, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ShaderHolder holder, int position) {
        holder.image.setImageResource(RatioProvider.drawableIds[position]);
        // The listener is asked again on every bind, so a rebind alone moves the mark. A selected
        // index outside 0 to count-1, such as -1, marks nothing.
        holder.container.setForeground(position == listener.getSelectedIndex() ? selectedDrawable : null);
    }

    class ShaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final FrameLayout container;
        private final ImageView image;

        ShaderHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.swatch_container);
            image = itemView.findViewById(ViewIds.swatch_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION while the item is being removed or a layout
            // is pending. The click is then dropped instead of indexing the array with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onShaderSelected(position, RatioProvider.drawableIds[position]);
            // The adapter does not know the previous index, so it refreshes all items. This relies
            // on the listener having stored the new index in onShaderSelected, because bind reads
            // it back.
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    public interface ShaderAdapterListener {

        void onShaderSelected(int index, int drawableId);

        int getSelectedIndex();
    }
}
