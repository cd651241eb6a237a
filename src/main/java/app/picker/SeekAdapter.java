package app.picker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.resources.DrawableIds;
import color.ColorProvider;

/**
 * The values of the freestyle seek panel: "none" (value 0) first, then "add photo", then the
 * colours of the editor's colour list (each its own value). A tap hands the position and value to
 * the listener; "none" is marked while the listener is at the start, a colour while it is the
 * listener's current value and was picked from this list.
 */
public class SeekAdapter extends RecyclerView.Adapter<SeekAdapter.ValueHolder> {
    /** Positions before the colours: none and add photo. */
    private static final int FIRST_COLOR = 2;

    private final Context context;
    private final SeekAdapterListener listener;
    private final int[] colors;
    private final Drawable selectedDrawable;

    public SeekAdapter(Context context, SeekAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.colors = ColorProvider.getInstance(context).getColors();
        this.selectedDrawable = ContextCompat.getDrawable(context, DrawableIds.background_swatch_selected);
    }

    @Override
    public int getItemCount() {
        return FIRST_COLOR + colors.length;
    }

    public void refresh() {
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Where the list shows the value: its colour, else the start.
     */
    public int getScrollPosition(int value, boolean selectable) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == value) {
                return value == 0 || selectable ? 0 : FIRST_COLOR + i;
            }
        }
        return 0;
    }

    private int getValue(int position) {
        return position < FIRST_COLOR ? 0 : colors[position - FIRST_COLOR];
    }

    @NonNull
    @Override
    public ValueHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ValueHolder(LayoutInflater.from(context).inflate(LayoutIds.item_seek_value, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ValueHolder holder, int position) {
        boolean selected;
        if (position == 0) {
            holder.image.setImageDrawable(null);
            holder.label.setText(StringIds.freestyle_border_none);
            selected = listener.isAtStart();
        } else if (position == 1) {
            holder.image.setImageDrawable(null);
            holder.label.setText(StringIds.freestyle_add_photo);
            selected = false;
        } else {
            holder.image.setImageDrawable(new ColorDrawable(getValue(position)));
            holder.label.setText(null);
            selected = !listener.isAtStart() && !listener.isSelectable() && getValue(position) == listener.getCurrentValue();
        }
        holder.container.setForeground(selected ? selectedDrawable : null);
    }

    class ValueHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final FrameLayout container;
        private final ImageView image;
        private final TextView label;

        ValueHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.swatch_container);
            image = itemView.findViewById(ViewIds.swatch_image);
            label = itemView.findViewById(ViewIds.seek_value_label);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(position, getValue(position));
            }
        }
    }

    public interface SeekAdapterListener {

        void onItemClick(int position, int value);

        int getCurrentValue();

        boolean isSelectable();

        boolean isAtStart();
    }
}
