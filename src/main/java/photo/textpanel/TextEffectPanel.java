package photo.textpanel;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.view.sticker.StickerView;

import app.panel.EditToolPanel;
import base.BaseTab;
import history.EditRecord;
import history.HistoryManager;
import sticker.TextSticker;
import util.DensityUtils;

/**
 * Tab of the current text sticker's colour, its effect: a row of colours, the sticker's own one
 * marked, and a last cell that opens a palette of more colours in a popup over the panel. A tap on
 * a colour paints the text in it (one history step when recordHistory is set); a tap in the
 * palette also closes it. The effect index is a place in the row.
 */
public class TextEffectPanel extends BaseTab {
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFE53935, 0xFFFB8C00, 0xFFFFEB3B,
            0xFF43A047, 0xFF00ACC1, 0xFF1E88E5, 0xFF8E24AA, 0xFFEC407A, 0xFF9E9E9E};

    private final StickerView stickerView;
    private final boolean recordHistory;
    private final ColorAdapter colorAdapter;
    private PopupWindow palettePopup;

    public TextEffectPanel(AppCompatActivity activity, EditToolPanel host, StickerView stickerView, boolean recordHistory) {
        super(activity);
        this.stickerView = stickerView;
        this.recordHistory = recordHistory;
        RecyclerView colorList = new RecyclerView(activity);
        colorList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new ColorAdapter(COLORS, true);
        colorList.setAdapter(colorAdapter);
        rootView = colorList;
    }

    /**
     * Paints the current text sticker in the colour at the index of the row; an index outside the
     * row, or no current text sticker, changes nothing.
     */
    public void applyEffectIndex(int effectIndex) {
        if (effectIndex >= 0 && effectIndex < COLORS.length) {
            applyColor(COLORS[effectIndex]);
        }
    }

    private void applyColor(int color) {
        TextSticker textSticker = stickerView.getCurrentSticker();
        if (textSticker == null || textSticker.getTextColor() == color) {
            return;
        }
        if (!recordHistory) {
            textSticker.setTextColor(color).update();
        } else {
            EditRecord record = new EditRecord(textSticker);
            record.captureStart();
            textSticker.setTextColor(color).update();
            record.captureEnd();
            HistoryManager.getInstance().add(record);
        }
        stickerView.invalidate();
        refresh();
    }

    /**
     * Closes the palette popup when it is open.
     */
    public void dismiss() {
        if (palettePopup != null && palettePopup.isShowing()) {
            palettePopup.dismiss();
        }
    }

    @Override
    public void refresh() {
        colorAdapter.notifyDataSetChanged();
    }

    private void showPalette() {
        int[] palette = new int[36];
        for (int i = 0; i < palette.length; i++) {
            // Twelve hues, each bright, pale and dark.
            float[] hsv = {(i % 12) * 30f, i < 24 ? 1f - (i / 12) * 0.5f : 1f, i < 24 ? 1f : 0.6f};
            palette[i] = Color.HSVToColor(hsv);
        }
        RecyclerView paletteList = new RecyclerView(activity);
        paletteList.setLayoutManager(new GridLayoutManager(activity, 12));
        paletteList.setAdapter(new ColorAdapter(palette, false));
        paletteList.setBackgroundColor(0xFF303030);
        palettePopup = new PopupWindow(paletteList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        palettePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        palettePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, rootView.getHeight());
    }

    /**
     * Round colour cells, the text's colour ringed; with more set, a last cell "+" opens the
     * palette.
     */
    private class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int[] colors;
        private final boolean more;

        ColorAdapter(int[] colors, boolean more) {
            this.colors = colors;
            this.more = more;
        }

        @Override
        public int getItemCount() {
            return colors.length + (more ? 1 : 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView cell = new TextView(activity);
            int size = DensityUtils.dp2px(activity, more ? 36f : 28f);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
            int margin = DensityUtils.dp2px(activity, 4f);
            params.setMargins(margin, margin, margin, margin);
            cell.setLayoutParams(params);
            cell.setGravity(Gravity.CENTER);
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            TextView cell = (TextView) holder.itemView;
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            if (position == colors.length) {
                cell.setText("+");
                cell.setTextColor(Color.WHITE);
                swatch.setStroke(DensityUtils.dp2px(activity, 1f), Color.WHITE);
                cell.setOnClickListener(v -> showPalette());
            } else {
                final int color = colors[position];
                TextSticker textSticker = stickerView.getCurrentSticker();
                cell.setText(null);
                swatch.setColor(color);
                boolean selected = textSticker != null && textSticker.getTextColor() == color;
                swatch.setStroke(DensityUtils.dp2px(activity, selected ? 3f : 1f), selected ? 0xFF1E88E5 : 0xFF757575);
                cell.setOnClickListener(v -> {
                    applyColor(color);
                    if (!more) {
                        dismiss();
                    }
                });
            }
            cell.setBackground(swatch);
        }
    }
}
