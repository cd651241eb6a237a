/*
 * Lists Filter options as icon and name cells and shows a check mark on the cell whose option
 * equals the listener's selection. Position 0 is always drawn as the none entry. A tap on any
 * other option tells the listener its index and Filter, then sends a "check" payload to every
 * cell, which reruns only updateSelection.
 */
package app.picker;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.Filter;
import app.resources.ColorIds;
import app.ids.LayoutIds;
import app.resources.ResourceIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter {

    private AppCompatActivity activity;
    private OptionListener listener;
    /**
     * Index 0 must hold the entry that stands for no option: bind draws it with the fixed none
     * icon and label, but selection still compares options.get(0).
     */
    private List options;

    public OptionAdapter(AppCompatActivity activity, List options, OptionListener listener) {
        this.activity = activity;
        this.options = options;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    public void refresh() {
        // Sends a "check" payload so cells only rerun updateSelection.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bind((OptionViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindPartial((OptionViewHolder) holder, position, payloads);
    }

    public void bind(OptionViewHolder holder, int position) {
        holder.bind(position);
    }

    public void bindPartial(OptionViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            // With no payload the base class routes to the full bind; any payload only redraws the
            // check mark.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateSelection(position);
        }
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemOption, parent, false));
    }

    class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon;
        private TextView label;
        private ImageView check;

        public OptionViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(ViewIds.optionIcon);
            label = itemView.findViewById(ViewIds.optionName);
            check = itemView.findViewById(ViewIds.optionCheck);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Position 0 never reads its Filter's icon or name; it always shows the none icon and
            // label.
            if (position == 0) {
                icon.setImageResource(ResourceIds.optionNone);
                label.setText(StringIds.optionNone);
            } else {
                Filter option = (Filter) options.get(position);
                icon.setImageResource(option.getIconRes());
                label.setText(option.getName());
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // getSelectedOption must not return null, because equals is called on it.
            if (listener.getSelectedOption().equals(options.get(position))) {
                // The none cell's check gets a transparent background and its own icon; every
                // other cell uses the checked colour behind the standard check icon.
                if (position == 0) {
                    check.setBackgroundColor(Color.TRANSPARENT);
                    check.setImageResource(ResourceIds.optionNoneChecked);
                } else {
                    check.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.optionCheckedBackground));
                    check.setImageResource(ResourceIds.optionChecked);
                }
                check.setVisibility(View.VISIBLE);
            } else {
                check.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Reads the holder's current adapter position at tap time instead of a stored one.
            // Tapping the option that is already selected does nothing.
            int position = getAdapterPosition();
            if (listener.getSelectedOption().equals(options.get(position))) {
                return;
            }
            listener.onOptionSelected(position, (Filter) options.get(position));
            OptionAdapter.this.refresh();
        }
    }

    public interface OptionListener {

        Filter getSelectedOption();

        void onOptionSelected(int position, Filter option);
    }
}
