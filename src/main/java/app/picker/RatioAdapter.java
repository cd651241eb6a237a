/*
 * Turns a list of RatioEntity into a row of text items whose top drawable is an outline shaped
 * like the ratio. Selection lives in the listener: each bind asks isSelected(). A tap reports the
 * item and then rebinds every item, so the highlight moves.
 */
package app.picker;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.entity.RatioEntity;

import java.util.List;

import util.DensityUtils;

/**
 * The crop tool's row of ratios. Each item shows a frame of its ratio's shape over its label
 * ("1:1"); the free ratio shows a dashed square without a label. The selected item is drawn in
 * the highlight colour.
 */
public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioHolder> {

    public interface RatioListener {
        boolean isSelected(RatioEntity info);

        void onRatioSelected(RatioEntity info);
    }

    /**
     * A ratio whose getPosition() equals this value is drawn as the free ratio.
     */
    private static final int FREE_POSITION = 1;
    private static final int COLOR_SELECTED = 0xFF2196F3;
    private static final int COLOR_NORMAL = 0xFF9E9E9E;
    private static final float FRAME_DP = 24f;

    private final Context context;
    private final List<RatioEntity> ratios;
    private final RatioListener listener;

    public RatioAdapter(Context context, List<RatioEntity> ratios, RatioListener listener) {
        this.context = context;
        this.ratios = ratios;
        this.listener = listener;
    }

    /**
     * Redraws every item after the selection changed.
     */
    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemCount() {
        return ratios == null ? 0 : ratios.size();
    }

    @Override
    public RatioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView itemView = new TextView(context);
        int padding = DensityUtils.dp2px(context, 8f);
        itemView.setPadding(padding, padding, padding, padding);
        itemView.setGravity(Gravity.CENTER);
        itemView.setCompoundDrawablePadding(DensityUtils.dp2px(context, 4f));
        // The width wraps the frame and label, and the height fills the row.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RatioHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RatioHolder holder, int position) {
        holder.bind(ratios.get(position));
    }

    public class RatioHolder extends RecyclerView.ViewHolder {
        private final TextView label;
        /**
         * This is set on each bind, so the click listener, created once per holder, reports the
         * ratio currently shown rather than the one shown when the holder was made.
         */
        private RatioEntity ratio;

        RatioHolder(TextView itemView) {
            super(itemView);
            this.label = itemView;
            itemView.setOnClickListener(view -> {
                listener.onRatioSelected(ratio);
                refreshSelection();
            });
        }

        void bind(RatioEntity ratio) {
            this.ratio = ratio;
            boolean free = ratio.getPosition() == FREE_POSITION;
            boolean selected = listener.isSelected(ratio);
            int color = selected ? COLOR_SELECTED : COLOR_NORMAL;
            int longSide = DensityUtils.dp2px(context, FRAME_DP);
            int stroke = DensityUtils.dp2px(context, 2f);
            GradientDrawable frame = new GradientDrawable();
            if (free) {
                frame.setSize(longSide, longSide);
                // This gives a dashed outline with dashes twice the stroke width and gaps one
                // stroke wide; for example, a 4px stroke gives 8px dashes with 4px gaps.
                frame.setStroke(stroke, color, stroke * 2, stroke);
                label.setText("");
            } else {
                // The longer side of the ratio is fitted to the 24dp frame and the other side is
                // scaled alike. For 16:9 at a density where 24dp is 48px, the scale is 48 / 16 =
                // 3, so the frame is 48 by 27 px and the label reads 16:9.
                float scale = longSide / Math.max(ratio.getWidth(), ratio.getHeight());
                frame.setSize(Math.round(ratio.getWidth() * scale), Math.round(ratio.getHeight() * scale));
                frame.setStroke(stroke, color);
                label.setText(Math.round(ratio.getWidth()) + ":" + Math.round(ratio.getHeight()));
            }
            // The frame goes in the top compound drawable slot, so it sits above the label text.
            label.setCompoundDrawablesWithIntrinsicBounds(null, frame, null, null);
            label.setTextColor(color);
            label.setSelected(selected);
        }
    }
}
