package app.picker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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

/**
 * Colour swatches. A tap hands the colour to the listener; the swatch of the listener's selected
 * colour is marked, again after refreshChecks.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {
    private final Context context;
    private final List<Integer> colors;
    private final ColorListener listener;
    private final Drawable selectedDrawable;

    public ColorAdapter(Context context, List<Integer> colors, ColorListener listener) {
        this.context = context;
        this.colors = colors;
        this.listener = listener;
        this.selectedDrawable = ContextCompat.getDrawable(context, DrawableIds.background_swatch_selected);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public void refreshChecks() {
        notifyItemRangeChanged(0, getItemCount());
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(context).inflate(LayoutIds.item_background_swatch, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
        holder.image.setImageDrawable(new ColorDrawable(colors.get(position)));
        holder.container.setForeground(colors.get(position) == listener.getSelectedColor() ? selectedDrawable : null);
    }

    class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final FrameLayout container;
        private final ImageView image;

        ColorHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.swatch_container);
            image = itemView.findViewById(ViewIds.swatch_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onColorSelected(position, colors.get(position));
            }
        }
    }

    public interface ColorListener {

        void onColorSelected(int index, int color);

        int getSelectedColor();
    }
}
