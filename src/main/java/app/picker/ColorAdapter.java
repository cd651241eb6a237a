/*
 * Shows a fixed array of colours as 36dp square swatches and draws the one matching the listener's
 * current colour with a thicker outline in the selection colour. The adapter keeps no selection of
 * its own: it reads getSelectedColor() at bind time. So after the listener's colour changes,
 * refreshChecks() must be called to redraw.
 */
package app.picker;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import util.DensityUtils;

/**
 * A row of colour swatches; the one equal to the listener's selected colour has a thick outline
 * in the selection colour. A tap tells the listener the swatch's index and colour.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    private final AppCompatActivity activity;
    private final int[] colors;
    private final ColorListener listener;

    public ColorAdapter(AppCompatActivity activity, int[] colors, ColorListener listener) {
        this.activity = activity;
        this.colors = colors;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    /**
     * Redraws the outlines after the selected colour changed.
     */
    public void refreshChecks() {
        // Every item is rebound because the adapter doesn't know which swatch was outlined before.
        notifyItemRangeChanged(0, getItemCount());
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = new View(activity);
        int size = DensityUtils.dp2px(activity, 36);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setColor(colors[position]);
        // Matching is by colour value, not by index, so if the array holds the same colour twice,
        // both swatches are outlined.
        if (colors[position] == listener.getSelectedColor()) {
            swatch.setStroke(DensityUtils.dp2px(activity, 3), ContextCompat.getColor(activity, ColorIds.colorSelected));
        } else {
            swatch.setStroke(DensityUtils.dp2px(activity, 1), 0xFF9E9E9E);
        }
        holder.itemView.setBackground(swatch);
    }

    public interface ColorListener {

        void onColorSelected(int index, int color);

        int getSelectedColor();
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ColorViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION means the holder is no longer tied to an item, for example while the
            // adapter's data is changing, so the tap is dropped. A tap does not redraw the
            // outlines; refreshChecks does.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onColorSelected(position, colors[position]);
            }
        }
    }
}
