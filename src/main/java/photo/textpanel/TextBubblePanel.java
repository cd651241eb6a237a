/*
 * Shows the text bubble styles as a five-column grid of tiles and applies a tapped style to the
 * sticker view's current text sticker. The constructor inflates the panel and starts a load
 * through the base tab. The list that loadData returns is kept in textConfigs by onDataLoaded, and
 * the adapter reads it for its count while each holder reads it in bind. A tap goes through
 * applyWithHistory, which records an undo entry only when recordHistory was set, and then asks the
 * host panel to refresh all pages. Selection highlighting is redrawn through a "check" payload, so
 * tiles update without a full rebind.
 */
package photo.textpanel;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.entity.TextConfig;
import com.prisario.photoeditor.view.sticker.StickerView;

import base.BaseTab;
import app.panel.EditToolPanel;
import app.resources.ColorIds;
import app.ids.LayoutIds;
import app.resources.ResourceIds;
import app.ids.ViewIds;
import decoration.SpaceItemDecoration;
import util.DensityUtils;
import sticker.TextConfigs;
import sticker.TextSticker;
import app.ratio.RatioProvider;
import history.EditRecord;
import history.HistoryManager;

import java.util.List;

public class TextBubblePanel extends BaseTab {
    private EditToolPanel host;
    private StickerView stickerView;
    /**
     * When false, edits go straight to the sticker and nothing is added to HistoryManager.
     */
    private boolean recordHistory;
    /**
     * Stays null until the first load finishes, so the adapter reports zero items until then.
     */
    private List textConfigs;
    private BubbleAdapter bubbleAdapter;

    public TextBubblePanel(AppCompatActivity activity, EditToolPanel host, StickerView stickerView, boolean recordHistory) {
        super(activity);
        this.host = host;
        this.stickerView = stickerView;
        this.recordHistory = recordHistory;
        // initView must run first because it assigns bubbleAdapter, which refreshAdapter
        // dereferences.
        initView();
        refreshAdapter();
    }

    private void refreshAdapter() {
        this.bubbleAdapter.notifyCheckChanged();
    }

    private void initView() {
        this.rootView = this.activity.getLayoutInflater().inflate(LayoutIds.layoutBubblePanel, null);
        RecyclerView recyclerView = (RecyclerView) this.rootView.findViewById(ViewIds.bubbleList);
        // Keeps a 4dp gap between tiles, converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this.activity, 4.0f), true, true));
        recyclerView.setLayoutManager(new GridLayoutManager(this.activity, 5));
        BubbleAdapter adapter = new BubbleAdapter();
        this.bubbleAdapter = adapter;
        recyclerView.setAdapter(adapter);
        // Called only after bubbleAdapter is assigned, because onDataLoaded calls into it.
        reload();
    }

    /**
     * Runs the given change and redraws the sticker view. With history on, captureStart comes
     * before the change and captureEnd after it, so the single record added to the shared
     * HistoryManager brackets exactly this edit.
     */
    public void applyWithHistory(TextSticker textSticker, Runnable runnable) {
        if (!this.recordHistory) {
            runnable.run();
            this.stickerView.invalidate();
            return;
        }
        EditRecord editRecord = new EditRecord(textSticker);
        editRecord.captureStart();
        runnable.run();
        this.stickerView.invalidate();
        editRecord.captureEnd();
        HistoryManager.getInstance().add(editRecord);
    }

    @Override
    protected Object loadData(Object param) {
        // Returns the bubble configs as the load result; nothing is stored here.
        return TextConfigs.loadBubbles(this.activity);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        // The result argument is cast to a raw List, so it must be the list that loadData
        // produced. The "check" payload then refreshes the item range through the payload path.
        this.textConfigs = (List) result;
        this.bubbleAdapter.notifyCheckChanged();
    }

    @Override
    public void onAttach(ViewGroup viewGroup) {
        super.onAttach(viewGroup);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void refresh() {
        refreshAdapter();
    }

    private class BubbleAdapter extends RecyclerView.Adapter {
        public BubbleAdapter() {
        }

        // Rebinds only the selection state of every item
        private void notifyCheckChanged() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // A null list means no load has finished yet, so the grid stays empty.
            if (TextBubblePanel.this.textConfigs == null) {
                return 0;
            }
            return TextBubblePanel.this.textConfigs.size();
        }

        public void bindHolder(BubbleHolder bubbleHolder, int position) {
            bubbleHolder.bind(position);
        }

        public void bindHolderWithPayload(BubbleHolder bubbleHolder, int position, List list) {
            // An empty payload falls back to RecyclerView's default, which calls the two-argument
            // onBindViewHolder and so does a full bind. Any non-empty payload only recomputes the
            // highlight, and its content is not inspected.
            if (list.isEmpty()) {
                super.onBindViewHolder(bubbleHolder, position, list);
            } else {
                bubbleHolder.updateSelection();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((BubbleHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List list) {
            bindHolderWithPayload((BubbleHolder) holder, position, list);
        }

        @Override
        public BubbleHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new BubbleHolder(LayoutInflater.from(TextBubblePanel.this.activity).inflate(LayoutIds.layoutBubbleItem, viewGroup, false));
        }
    }

    private class BubbleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Each holder owns one drawable with 4dp rounded corners; bind recolours it instead of
         * creating a new one.
         */
        private final GradientDrawable bubbleBackground;
        private ImageView bubbleImage;
        private TextConfig textConfig;

        public BubbleHolder(View view) {
            super(view);
            this.bubbleImage = (ImageView) view.findViewById(ViewIds.bubbleImage);
            view.setOnClickListener(this);
            GradientDrawable gradientDrawable = new GradientDrawable();
            this.bubbleBackground = gradientDrawable;
            gradientDrawable.setCornerRadius(DensityUtils.dp2px(TextBubblePanel.this.activity, 4.0f));
        }

        public void bind(int position) {
            int color;
            this.textConfig = (TextConfig) TextBubblePanel.this.textConfigs.get(position);
            // Background colours cycle through four shades
            int colorIndex = position % 4;
            if (colorIndex == 0) {
                color = ContextCompat.getColor(TextBubblePanel.this.activity, ColorIds.colorBubble1);
            } else if (colorIndex != 1) {
                color = colorIndex != 2 ? colorIndex != 3 ? -1 : ContextCompat.getColor(TextBubblePanel.this.activity, ColorIds.colorBubble4) : ContextCompat.getColor(TextBubblePanel.this.activity, ColorIds.colorBubble3);
            } else {
                color = ContextCompat.getColor(TextBubblePanel.this.activity, ColorIds.colorBubble2);
            }
            this.bubbleBackground.setColor(color);
            this.itemView.setBackground(this.bubbleBackground);
            // The config's bubble index must be a valid index into RatioProvider.bubbleImages.
            this.bubbleImage.setImageResource(RatioProvider.bubbleImages[this.textConfig.getBubbleIndex()]);
            updateSelection();
        }

        @Override
        public void onClick(View view) {
            TextSticker textSticker = TextBubblePanel.this.stickerView.getCurrentSticker();
            // With no current sticker the tap does nothing.
            if (textSticker != null) {
                TextBubblePanel.this.applyWithHistory(textSticker, new Runnable() {
                    @Override
                    public void run() {
                        textSticker.setTextConfig(BubbleHolder.this.textConfig);
                        TextBubblePanel.this.stickerView.invalidate();
                    }
                });
                // Runs after the change is applied, so the pages the host refreshes see the new
                // bubble.
                TextBubblePanel.this.host.refreshAllPages();
            }
        }

        public void updateSelection() {
            TextSticker textSticker = TextBubblePanel.this.stickerView.getCurrentSticker();
            // A tile is highlighted when its bubble type matches the sticker's bubble type, so
            // configs that share a type all show as selected. The item's root view must be a
            // FrameLayout for the foreground cast to work.
            if (textSticker == null || RatioProvider.bubbleTypes[this.textConfig.getBubbleIndex()] != textSticker.getBubbleType()) {
                ((FrameLayout) this.itemView).setForeground(null);
                return;
            }
            ((FrameLayout) this.itemView).setForeground(ContextCompat.getDrawable(TextBubblePanel.this.activity, ResourceIds.selectedBubbleForeground));
        }
    }
}
