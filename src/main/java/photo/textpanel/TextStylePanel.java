/*
 * Drives the text style tab, where buttons set the current text sticker's text mode (0 to 3), its
 * alignment and its bold, italic, outline and shadow flags, and a list of fonts lets the user
 * apply one with a tap. Every edit runs through runWithHistory, which can wrap the edit in an
 * EditRecord. It then redraws the sticker view and calls updateSelectionState to sync the buttons
 * and font checkmarks with the sticker. The font list is filled from FontManager in loadData and
 * reloaded on FontUpdateEvent while the tab is attached. Dragging rows reorders it: onMove changes
 * fonts in memory and onItemClear saves the new order through FontManager.
 */
package photo.textpanel;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.view.sticker.StickerView;

import app.util.ColorUtil;

import java.util.Collections;
import java.util.List;

import app.data.Analytics;
import base.BaseTab;
import event.EventBus;
import drag.DragCallback;
import drag.DragHelperCallback;
import drag.DragStateListener;
import font.FontManager;
import event.Subscribe;
import history.EditRecord;
import history.HistoryManager;
import helper.ImageLoader;
import event.FontUpdateEvent;
import app.panel.EditToolPanel;
import resources.R;
import sticker.TextSticker;

public class TextStylePanel extends BaseTab implements View.OnClickListener {
    private StickerView stickerView;
    private boolean recordHistory;
    private RecyclerView fontRecyclerView;
    /**
     * Font list shared by the adapter, the drag callback and the view holders. It stays null until
     * loadData assigns it, and getItemCount treats null as an empty list.
     */
    private List<FontEntity> fonts;
    private FontAdapter fontAdapter;

    private ImageView defaultTypeButton;
    private ImageView typeOneButton;
    private ImageView typeTwoButton;
    private ImageView typeThreeButton;
    private ImageView alignLeftButton;
    private ImageView alignCenterButton;
    private ImageView alignRightButton;
    private ImageView boldButton;
    private ImageView italicButton;
    private ImageView outlineButton;
    private ImageView shadowButton;

    private EditToolPanel callback;

    public TextStylePanel(AppCompatActivity activity, EditToolPanel callback, StickerView stickerView, boolean recordHistory) {
        super(activity);
        this.callback = callback;
        this.stickerView = stickerView;
        this.recordHistory = recordHistory;
        initViews();
        updateSelectionState();
    }

    /**
     * Selects the one mode button and the one alignment button that match the sticker, and sets
     * the four flag buttons from the sticker's flags. It then rebinds only the font checkmarks. A
     * mode outside 0 to 3, or an alignment other than the three handled here, leaves those buttons
     * as they were. The sticker is read without a null check, so a current sticker is expected
     * here.
     */
    private void updateSelectionState() {
        TextSticker textSticker = stickerView.getCurrentSticker();
        int type = textSticker.getTextMode();
        if (type == 0) {
            defaultTypeButton.setSelected(true);
            typeOneButton.setSelected(false);
            typeThreeButton.setSelected(false);
            typeTwoButton.setSelected(false);
        } else if (type == 1) {
            defaultTypeButton.setSelected(false);
            typeOneButton.setSelected(true);
            typeThreeButton.setSelected(false);
            typeTwoButton.setSelected(false);
        } else if (type == 3) {
            defaultTypeButton.setSelected(false);
            typeOneButton.setSelected(false);
            typeThreeButton.setSelected(true);
            typeTwoButton.setSelected(false);
        } else if (type == 2) {
            defaultTypeButton.setSelected(false);
            typeOneButton.setSelected(false);
            typeThreeButton.setSelected(false);
            typeTwoButton.setSelected(true);
        }
        Layout.Alignment align = textSticker.getAlignment();
        if (align == Layout.Alignment.ALIGN_NORMAL) {
            alignLeftButton.setSelected(true);
            alignCenterButton.setSelected(false);
            alignRightButton.setSelected(false);
        } else if (align == Layout.Alignment.ALIGN_CENTER) {
            alignLeftButton.setSelected(false);
            alignCenterButton.setSelected(true);
            alignRightButton.setSelected(false);
        } else if (align == Layout.Alignment.ALIGN_OPPOSITE) {
            alignLeftButton.setSelected(false);
            alignCenterButton.setSelected(false);
            alignRightButton.setSelected(true);
        }
        // onClick only consults these flag states through the sticker itself; it checks the
        // selected state of the mode and alignment buttons alone.
        boldButton.setSelected(textSticker.isBold());
        italicButton.setSelected(textSticker.isItalic());
        outlineButton.setSelected(textSticker.isOutline());
        shadowButton.setSelected(textSticker.hasShadow());
        fontAdapter.notifyCheckChanged();
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(R.layout.panel_text_style, null);
        defaultTypeButton = (ImageView) rootView.findViewById(R.id.text_type_default);
        typeOneButton = (ImageView) rootView.findViewById(R.id.text_type_1);
        typeThreeButton = (ImageView) rootView.findViewById(R.id.text_type_3);
        typeTwoButton = (ImageView) rootView.findViewById(R.id.text_type_2);
        defaultTypeButton.setOnClickListener(this);
        typeOneButton.setOnClickListener(this);
        typeThreeButton.setOnClickListener(this);
        typeTwoButton.setOnClickListener(this);

        alignLeftButton = (ImageView) rootView.findViewById(R.id.text_align_left);
        alignCenterButton = (ImageView) rootView.findViewById(R.id.text_align_center);
        alignRightButton = (ImageView) rootView.findViewById(R.id.text_align_right);
        alignLeftButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);

        boldButton = (ImageView) rootView.findViewById(R.id.text_style_b);
        italicButton = (ImageView) rootView.findViewById(R.id.text_style_i);
        outlineButton = (ImageView) rootView.findViewById(R.id.text_style_outline);
        shadowButton = (ImageView) rootView.findViewById(R.id.text_style_shadow);
        boldButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        outlineButton.setOnClickListener(this);
        shadowButton.setOnClickListener(this);

        // One tint list, built from the normal icon colour and white, serves all eleven icon
        // buttons.
        ColorStateList iconColorStateList = ColorUtil.createColorStateList(ContextCompat.getColor(activity, R.color.icon_normal), Color.WHITE);
        ImageViewCompat.setImageTintList(defaultTypeButton, iconColorStateList);
        ImageViewCompat.setImageTintList(typeOneButton, iconColorStateList);
        ImageViewCompat.setImageTintList(typeThreeButton, iconColorStateList);
        ImageViewCompat.setImageTintList(typeTwoButton, iconColorStateList);
        ImageViewCompat.setImageTintList(alignLeftButton, iconColorStateList);
        ImageViewCompat.setImageTintList(alignCenterButton, iconColorStateList);
        ImageViewCompat.setImageTintList(alignRightButton, iconColorStateList);
        ImageViewCompat.setImageTintList(boldButton, iconColorStateList);
        ImageViewCompat.setImageTintList(italicButton, iconColorStateList);
        ImageViewCompat.setImageTintList(outlineButton, iconColorStateList);
        ImageViewCompat.setImageTintList(shadowButton, iconColorStateList);

        fontRecyclerView = (RecyclerView) rootView.findViewById(R.id.font_recycler_view);
        View moreFontButton = rootView.findViewById(R.id.more_font);
        moreFontButton.setOnClickListener(this);
        fontRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        fontRecyclerView.setLayoutManager(linearLayoutManager);
        fontAdapter = new FontAdapter();
        fontRecyclerView.setAdapter(fontAdapter);
        DragHelperCallback helperCallback = new DragHelperCallback(new DragCallback() {
            // Moves the dragged font by a chain of neighbouring swaps, so every item in between
            // shifts by one place. Example: moving from 1 to 4 swaps (1,2), (2,3) and (3,4), which
            // leaves the dragged font at 4 and the former items 2 to 4 at 1 to 3. Moving from 4 to
            // 1 swaps downward in the same way. Only the in-memory list changes here; the order is
            // saved when the drag ends, in onItemClear.
            @Override
            public boolean onMove(int fromPosition, int toPosition) {
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(fonts, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(fonts, i, i - 1);
                    }
                }
                return true;
            }

            // Every row can be dragged.
            @Override
            public boolean isDragEnabled(int position) {
                return true;
            }
        });
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(helperCallback);
        itemTouchHelper.attachToRecyclerView(fontRecyclerView);
        reload();
    }

    /**
     * Sets the font and calls update() on the sticker, then redraws and moves the checkmark. It
     * does nothing when no sticker is current.
     */
    private void applyFont(FontEntity fontEntity) {
        TextSticker textSticker = stickerView.getCurrentSticker();
        if (textSticker != null) {
            textSticker.setFont(fontEntity).update();
            stickerView.invalidate();
            fontAdapter.notifyCheckChanged();
        }
    }

    /**
     * Runs one edit on textSticker. With history off it just applies the edit. Otherwise the
     * record snapshots the sticker before the runnable and again after the redraw, and
     * HistoryManager receives it as a single entry. In both cases updateSelectionState runs last,
     * which is how a toggled button comes to show the sticker's new value.
     */
    public void runWithHistory(final TextSticker textSticker, final Runnable runnable) {
        if (!recordHistory) {
            runnable.run();
            stickerView.invalidate();
            updateSelectionState();
            return;
        }
        final EditRecord record = new EditRecord(textSticker);
        record.captureStart();
        runnable.run();
        stickerView.invalidate();
        record.captureEnd();
        HistoryManager.getInstance().add(record);
        updateSelectionState();
    }

    /**
     * Applies a font passed in from outside the list and is ignored when the sticker or the font
     * is null. Inside the same history record, it scrolls the list to the font's index in fonts.
     */
    public void onFontSelected(final FontEntity fontEntity) {
        TextSticker textSticker = stickerView.getCurrentSticker();
        if (textSticker == null || fontEntity == null) {
            return;
        }
        runWithHistory(textSticker, new Runnable() {
            @Override
            public void run() {
                applyFont(fontEntity);
                fontRecyclerView.scrollToPosition(fonts.indexOf(fontEntity));
            }
        });
    }

    /**
     * Only assigns fonts from FontManager and returns null. onDataLoaded uses no result and
     * redraws the whole list from the field.
     */
    @Override
    protected Object loadData(Object tag) {
        fonts = FontManager.getInstance().getFonts();
        return null;
    }

    @Override
    protected void onDataLoaded(Object tag, Object loadData) {
        fontAdapter.notifyDataSetChanged();
    }

    /**
     * Registers for FontUpdateEvent while the tab is shown; onDetach unregisters it, pairing each
     * register with one unregister.
     */
    @Override
    public void onAttach(ViewGroup parent) {
        super.onAttach(parent);
        EventBus.getInstance().register(this);
        Analytics.requestFontUpdate();
    }

    @Override
    public void onDetach() {
        EventBus.getInstance().unregister(this);
        super.onDetach();
    }

    /**
     * Dispatches by view id, and nothing happens without a current sticker, including for the
     * more-fonts button. A click on a mode or alignment button that is already selected returns
     * early, so a change that would do nothing makes no history record. The four flag buttons
     * always flip their flag.
     */
    @Override
    public void onClick(View v) {
        if (stickerView.getCurrentSticker() == null) {
            return;
        }
        final TextSticker textSticker = stickerView.getCurrentSticker();
        int id = v.getId();
        // Mode values match updateSelectionState: text_type_default sets 0, and text_type_1,
        // text_type_2 and text_type_3 set 1, 2 and 3.
        if (id == R.id.text_type_default) {
            if (defaultTypeButton.isSelected()) {
                return;
            }
            runWithHistory(textSticker, new Runnable() {
                @Override
                public void run() {
                    textSticker.setTextMode(0).update();
                }
            });
            return;
        }
        if (id == R.id.text_type_1) {
            if (typeOneButton.isSelected()) {
                return;
            }
            runWithHistory(textSticker, new Runnable() {
                @Override
                public void run() {
                    textSticker.setTextMode(1).update();
                }
            });
            return;
        }
        if (id == R.id.text_type_3) {
            if (typeThreeButton.isSelected()) {
                return;
            }
            runWithHistory(textSticker, new Runnable() {
                @Override
                public void run() {
                    textSticker.setTextMode(3).update();
                }
            });
            return;
        }
        if (id == R.id.text_type_2) {
            if (typeTwoButton.isSelected()) {
                return;
            }
            runWithHistory(textSticker, new Runnable() {
                @Override
                public void run() {
                    textSticker.setTextMode(2).update();
                }
            });
            return;
        }
        if (id == R.id.text_align_left) {
            if (alignLeftButton.isSelected()) {
                return;
            }
            runWithHistory(textSticker, new Runnable() {
                @Override
                public void run() {
                    // Left and right use ALIGN_NORMAL and ALIGN_OPPOSITE, and updateSelectionState
                    // maps these back to the same two buttons.
                    textSticker.setAlignment(Layout.Alignment.ALIGN_NORMAL).update();
                }
            });
            return;
        }
        if (id == R.id.text_align_center) {
            if (alignCenterButton.isSelected()) {
                return;
            }
            runWithHistory(textSticker, new Runnable() {
                @Override
                public void run() {
                    textSticker.setAlignment(Layout.Alignment.ALIGN_CENTER).update();
                }
            });
            return;
        }
        if (id == R.id.text_align_right) {
            if (alignRightButton.isSelected()) {
                return;
            }
            runWithHistory(textSticker, new Runnable() {
                @Override
                public void run() {
                    textSticker.setAlignment(Layout.Alignment.ALIGN_OPPOSITE).update();
                }
            });
            return;
        }
        if (id == R.id.text_style_b) {
            // Each toggle reads the flag inside the runnable, so the record's start snapshot holds
            // the old value and its end snapshot the flipped one.
            runWithHistory(textSticker, new Runnable() {
                @Override
                public void run() {
                    textSticker.setBold(!textSticker.isBold());
                }
            });
            return;
        }
        if (id == R.id.text_style_i) {
            runWithHistory(textSticker, new Runnable() {
                @Override
                public void run() {
                    textSticker.setItalic(!textSticker.isItalic());
                }
            });
            return;
        }
        if (id == R.id.text_style_outline) {
            runWithHistory(textSticker, new Runnable() {
                @Override
                public void run() {
                    textSticker.setOutline(!textSticker.isOutline());
                }
            });
            return;
        }
        if (id == R.id.text_style_shadow) {
            runWithHistory(textSticker, new Runnable() {
                @Override
                public void run() {
                    textSticker.setShadow(!textSticker.hasShadow());
                }
            });
            return;
        }
        // The first argument to ShopActivity.openActivity depends on the host activity; the other
        // arguments are the same for all four. Any other host opens nothing.
        if (id == R.id.more_font) {
            if (activity instanceof PhotoEditorActivity) {
                ShopActivity.openActivity(activity, 0, 4, false, 35);
            } else if (activity instanceof CollageActivity) {
                ShopActivity.openActivity(activity, 1, 4, false, 35);
            } else if (activity instanceof FreestyleActivity) {
                ShopActivity.openActivity(activity, 2, 4, false, 35);
            } else if (activity instanceof TemplateActivity) {
                ShopActivity.openActivity(activity, 5, 4, false, 35);
            }
        }
    }

    /**
     * Reloads the font list when a FontUpdateEvent arrives. This handler is registered in onAttach
     * and unregistered in onDetach.
     */
    @Subscribe
    public void onFontUpdate(FontUpdateEvent fontUpdateEvent) {
        reload();
    }

    /**
     * Re-syncs the buttons and font checkmarks with the current sticker.
     */
    @Override
    public void refresh() {
        updateSelectionState();
    }

    /**
     * Adapter over fonts. A plain bind loads the thumbnail and the selection, while the "check"
     * payload refreshes only the selection.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontViewHolder> {
        /**
         * One checkmark drawable, loaded once for the adapter and set as the foreground of
         * whichever row is selected.
         */
        private Drawable checkDrawable = ContextCompat.getDrawable(activity, R.drawable.font_item_checked);

        // The "check" payload rebinds only the selection state of each item.
        private void notifyCheckChanged() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // Counting a null list as zero items lets the adapter be attached before loadData has
            // assigned fonts.
            return fonts == null ? 0 : fonts.size();
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, int index) {
            // Full bind of one row: sets its font, loads its thumbnail and applies the check
            // state.
            holder.bindFont(index);
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new FontViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_sticker_text_style, parent, false));
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, int index, List<Object> payloads) {
            // An empty payload list means a full bind, which the base class routes to the
            // two-argument onBindViewHolder and so to bindFont. Any payload, such as the one from
            // notifyCheckChanged, updates only the checkmark and tint and leaves the thumbnail as
            // loaded.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, index, payloads);
                return;
            }
            holder.updateSelection(index);
        }
    }

    /**
     * Row for one font. The font field is replaced on each full bind, and it is the font that a
     * click applies and that the selection check compares against.
     */
    private class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragStateListener {
        private FrameLayout frame;
        private ImageView thumb;
        private FontEntity font;

        public FontViewHolder(View view) {
            super(view);
            frame = (FrameLayout) view.findViewById(R.id.frame);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            view.setOnClickListener(this);
        }

        /**
         * The animation lifts the row while it is held, and fill-after keeps the enlarged, faded
         * look until onItemClear clears it.
         */
        @Override
        public void onItemSelected() {
            AnimationSet animationSet = new AnimationSet(true);
            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    1f, 1.1f,  // X 轴缩放比例：1.0f -> 1.1f
                    1f, 1.1f,  // Y 轴缩放比例：1.0f -> 1.1f
                    Animation.RELATIVE_TO_SELF, 0.5f,  // X 轴缩放中心点：中央
                    Animation.RELATIVE_TO_SELF, 0.5f   // Y 轴缩放中心点：中央
            );
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.8f); // 透明度动画
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(200); // 动画时长：200ms
            animationSet.setFillAfter(true); // 动画结束后保持状态

            itemView.startAnimation(animationSet);
        }

        /**
         * Ends the lift and persists the order: each font's sort value becomes its current index,
         * so a font dragged to the top gets 0. The whole list then goes to FontManager.saveOrder.
         */
        @Override
        public void onItemClear() {
            itemView.clearAnimation();

            // 更新字体排序
            for (int i = 0; i < fonts.size(); i++) {
                fonts.get(i).setSort(i);
            }

            FontManager.getInstance().saveOrder(fonts);
        }

        /**
         * A font whose language is "Local" shows the image at its thumbnail path. Any other font
         * shows the file "preview" inside its unzipped folder. The check state is then applied.
         */
        public void bindFont(int index) {
            font = fonts.get(index);
            if (font.getLanguage().equals("Local")) {
                ImageLoader.load(activity, font.getThumbPath(), thumb);
            } else {
                ImageLoader.load(activity, font.getUnzipPath().concat("/preview"), thumb);
            }
            updateSelection(index);
        }

        /**
         * Ignores a tap when no sticker is current or when the row's font is already applied, so
         * reapplying a font adds no history entry.
         */
        @Override
        public void onClick(View v) {
            final TextSticker textSticker = stickerView.getCurrentSticker();
            if (textSticker == null || font.equals(textSticker.getFont())) {
                return;
            }
            runWithHistory(textSticker, new Runnable() {
                @Override
                public void run() {
                    applyFont(font);
                }
            });
        }

        /**
         * A row counts as selected when its font equals the sticker's font. A selected row gets
         * the checkmark foreground and a white SRC_IN tint over its thumbnail, while other rows
         * lose the foreground and take the normal thumbnail colour.
         */
        public void updateSelection(int position) {
            TextSticker sticker = stickerView.getCurrentSticker();
            boolean selected = sticker == null ? false : font.equals(sticker.getFont());
            frame.setForeground(selected ? fontAdapter.checkDrawable : null);
            thumb.setColorFilter(selected ? Color.WHITE : ContextCompat.getColor(activity, R.color.font_thumb_normal), PorterDuff.Mode.SRC_IN);
        }
    }
}
