/*
 * Fills a three-column grid with font configs and, on a tap, applies the chosen config to the
 * sticker view's current text sticker. The data reaches the grid through the base tab's load:
 * loadData writes fontConfigs itself and returns nothing, and onDataLoaded then rebinds the whole
 * grid. While the tab is attached, it is registered on the event bus, so each font update event
 * triggers another load. A tap runs applyFont, which may first download the font and then call
 * itself again. It changes the sticker through applyWithHistory and redraws the highlight with a
 * "check" payload before the host refreshes its pages.
 */
package photo.textpanel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.TextConfig;
import com.prisario.photoeditor.view.sticker.StickerView;

import app.data.Analytics;
import base.BaseTab;
import app.panel.EditToolPanel;
import app.ids.LayoutIds;
import app.resources.ResourceIds;
import app.ids.ViewIds;
import decoration.GridSpaceDecoration;
import event.EventBus;
import event.FontUpdateEvent;
import event.Subscribe;
import font.FontManager;
import util.DensityUtils;
import sticker.TextConfigs;
import sticker.TextSticker;
import helper.ImageLoader;
import history.EditRecord;
import history.HistoryManager;

import java.util.List;

/**
 * Tab listing font configs in a 3-column grid: the fonts of the server's font list. Tapping an
 * item applies it to the current text sticker, once its font has been downloaded (the first tap
 * on a font not on the phone downloads it). A click on the panel's own listener opens the shop.
 */
public class TextStorePanel extends BaseTab implements View.OnClickListener {
    private FontAdapter fontAdapter;
    private RecyclerView fontList;
    private EditToolPanel host;
    private StickerView stickerView;
    /**
     * When false, font changes skip the undo history entirely.
     */
    private boolean recordHistory;
    /**
     * Null until loadData first runs; getItemCount treats null as an empty grid.
     */
    private List fontConfigs;

    public TextStorePanel(AppCompatActivity activity, EditToolPanel host, StickerView stickerView, boolean recordHistory) {
        super(activity);
        this.host = host;
        this.stickerView = stickerView;
        this.recordHistory = recordHistory;
        // initView assigns fontAdapter, which refreshAdapter needs, so the order matters.
        initView();
        refreshAdapter();
    }

    private void refreshAdapter() {
        this.fontAdapter.notifyCheckChanged();
    }

    private void initView() {
        this.rootView = this.activity.getLayoutInflater().inflate(LayoutIds.layoutFontPanel, null);
        RecyclerView recyclerView = (RecyclerView) this.rootView.findViewById(ViewIds.fontList);
        this.fontList = recyclerView;
        recyclerView.addItemDecoration(new GridSpaceDecoration(DensityUtils.dp2px(this.activity, 4.0f)));
        // Tells RecyclerView that adapter changes do not resize the list view itself.
        this.fontList.setHasFixedSize(true);
        this.fontList.setLayoutManager(new GridLayoutManager(this.activity, 3));
        FontAdapter adapter = new FontAdapter();
        this.fontAdapter = adapter;
        this.fontList.setAdapter(adapter);
        // Runs only after fontAdapter is assigned, because onDataLoaded calls notifyDataSetChanged
        // on it.
        reload();
    }

    /**
     * Same flow as in the bubble panel: when history is on, an EditRecord is captured around the
     * change and added to the shared HistoryManager. Otherwise the change is only run and drawn.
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
        // The list is stored directly, and null is returned because onDataLoaded ignores the
        // result.
        this.fontConfigs = TextConfigs.loadFonts(this.activity);
        return null;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        // Uses a full data-set change rather than the "check" payload, since a reload can change
        // how many fonts there are.
        this.fontAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(ViewGroup viewGroup) {
        super.onAttach(viewGroup);
        // Paired with the unregister call in onDetach, so font update events reach onFontUpdate
        // only while the tab is attached.
        EventBus.getInstance().register(this);
        Analytics.requestFontUpdate();
    }

    @Override
    public void onDetach() {
        // The tab unregisters before the base detach runs, so no event arrives during or after
        // detaching.
        EventBus.getInstance().unregister(this);
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        AppCompatActivity appCompatActivity = this.activity;
        // Only the first argument passed to ShopActivity depends on the host activity type. Any
        // other activity leaves the click without effect.
        if (appCompatActivity instanceof PhotoEditorActivity) {
            ShopActivity.openActivity(this.activity, 0, 4, false, 35);
        } else if (appCompatActivity instanceof CollageActivity) {
            ShopActivity.openActivity(this.activity, 1, 4, false, 35);
        } else if (appCompatActivity instanceof FreestyleActivity) {
            ShopActivity.openActivity(this.activity, 2, 4, false, 35);
        } else if (appCompatActivity instanceof TemplateActivity) {
            ShopActivity.openActivity(this.activity, 5, 4, false, 35);
        }
    }

    @Override
    public void refresh() {
        refreshAdapter();
    }

    /**
     * The server's font list came, or a font was downloaded: the list is read again.
     */
    @Subscribe
    public void onFontUpdate(FontUpdateEvent fontUpdateEvent) {
        reload();
    }

    private class FontAdapter extends RecyclerView.Adapter {
        public FontAdapter() {
        }

        // Rebinds only the selection state of every item
        private void notifyCheckChanged() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // Before the first load the grid reports no items.
            if (TextStorePanel.this.fontConfigs == null) {
                return 0;
            }
            return TextStorePanel.this.fontConfigs.size();
        }

        public void bindHolder(FontHolder fontHolder, int position) {
            fontHolder.bind(position);
        }

        public void bindHolderWithPayload(FontHolder fontHolder, int position, List list) {
            // An empty payload means a full bind through RecyclerView's default two-argument call.
            // Any non-empty payload only repaints the selection.
            if (list.isEmpty()) {
                super.onBindViewHolder(fontHolder, position, list);
            } else {
                fontHolder.updateSelection(position);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((FontHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List list) {
            bindHolderWithPayload((FontHolder) holder, position, list);
        }

        @Override
        public FontHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new FontHolder(LayoutInflater.from(TextStorePanel.this.activity).inflate(LayoutIds.layoutFontItem, viewGroup, false));
        }
    }

    private class FontHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextConfig fontConfig;
        private ImageView previewImage;

        public FontHolder(View view) {
            super(view);
            this.previewImage = (ImageView) view.findViewById(ViewIds.previewImage);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            this.fontConfig = (TextConfig) TextStorePanel.this.fontConfigs.get(position);
            // The preview image is requested again on every bind, because holders are reused for
            // different positions.
            ImageLoader.load(TextStorePanel.this.activity, this.fontConfig.getPreviewIcon(), this.previewImage);
            updateSelection(position);
        }

        @Override
        public void onClick(View view) {
            applyFont(this.fontConfig);
        }

        private void applyFont(TextConfig config) {
            TextSticker textSticker = TextStorePanel.this.stickerView.getCurrentSticker();
            // Without a current sticker nothing happens: no download and no change. The callback
            // calls applyFont again, which reads the current sticker afresh, so the font goes to
            // whichever sticker is current when the download completes.
            if (textSticker != null && !FontManager.getInstance().isDownloaded(config.getFont())) {
                // Applied by this same tap once the font is unpacked.
                FontManager.getInstance().download(TextStorePanel.this.activity, config.getFont(), () -> applyFont(config));
                return;
            }
            if (textSticker != null) {
                TextStorePanel.this.applyWithHistory(textSticker, new Runnable() {
                    @Override
                    public void run() {
                        textSticker.setTextConfig(config);
                        TextStorePanel.this.stickerView.invalidate();
                    }
                });
                // Repaints the highlight so that the newly applied font shows as selected, and
                // only then lets the host refresh the other pages.
                TextStorePanel.this.fontAdapter.notifyCheckChanged();
                TextStorePanel.this.host.refreshAllPages();
            }
        }

        public void updateSelection(int position) {
            boolean selected;
            TextSticker textSticker = TextStorePanel.this.stickerView.getCurrentSticker();
            if (textSticker == null || textSticker.getTextConfig() == null) {
                selected = false;
            } else {
                // Selection relies on TextConfig.equals between this item's config and the one the
                // sticker holds.
                selected = this.fontConfig.equals(textSticker.getTextConfig());
            }
            // The item layout's root must be a FrameLayout, or the foreground cast fails.
            if (selected) {
                ((FrameLayout) this.itemView).setForeground(ContextCompat.getDrawable(TextStorePanel.this.activity, ResourceIds.selectedFontForeground));
            } else {
                ((FrameLayout) this.itemView).setForeground(null);
            }
        }
    }
}
