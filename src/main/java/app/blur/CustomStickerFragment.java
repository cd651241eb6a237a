/*
 * Lets the user build a custom sticker from the editor's current bitmap in one of two tabs: a
 * freehand cutout canvas with brush and eraser sizes, an offset, keep and remove modes and
 * undo/redo, or a shape mask picked from a horizontal list. Seek bars, the size-mode popup and the
 * tab group adjust the cutout brush and switch which of the two views is visible, and whichever
 * view is visible supplies the result bitmap for both preview and save. Saving runs on a
 * background executor, hands the result to BitmapUtils.scale with 300 by 300, writes it as a PNG
 * named by the current time, then returns to the UI thread to post a CustomStickerEvent. The
 * activity reference is set in onAttach and used throughout, and the HistoryManager singleton is
 * given this fragment as listener in initView and released in onDestroyView.
 */
package app.blur;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.cutout.AiSegmentButton;
import com.prisario.photoeditor.view.cutout.AlphaFrameLayout;
import com.prisario.photoeditor.view.cutout.CutoutShapeView;
import com.prisario.photoeditor.view.cutout.CutoutView;
import com.prisario.photoeditor.view.cutout.shape.ShapeView;
import com.lfj.common.view.radio.RadioCustomGroup;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import base.BaseFragment;
import bitmap.BitmapUtils;
import event.EventBus;
import selection.GroupListBuilder;
import prefs.PreferenceManager;
import app.core.AppConfig;
import decoration.SpaceItemDecoration;
import drawable.HintBackgroundDrawable;
import editor.dialog.OnConfirmListener;
import event.CustomStickerEvent;
import util.BackgroundExecutor;
import history.HistoryManager;
import popup.ModeSelectPopup;
import preview.CutoutPreview;
import radio.CheckableGroup;
import radio.OnModeChangedListener;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import listener.OnSeekBarChangeListener;
import shapes.ShapeItem;
import shapes.ShapeProvider;
import app.util.ColorUtil;
import util.DensityUtils;
import util.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * 自定义贴纸
 */
public class CustomStickerFragment extends BaseFragment implements View.OnClickListener, HistoryManager.OnHistoryChangedListener,
        OnSeekBarChangeListener, OnModeChangedListener, CutoutShapeView.OnShapeChangedListener {
    private RecyclerView stickerList;
    private CutoutShapeView cutoutShapeView;
    private CutoutView cutoutView;
    private ImageView saveButton;
    private LinearLayout controlPanel;
    private RadioCustomGroup modeGroup;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView keepModeButton;
    private ImageView removeModeButton;
    private LinearLayout hintLayout;
    private PhotoEditorActivity activity;
    private CustomSeekBar primarySeekBar;
    private CustomSeekBar secondarySeekBar;
    private TextView modeLabel;
    private TextView valueText;
    private TextView progressText;
    private AlphaFrameLayout alphaLayout;
    private AiSegmentButton aiSegmentButton;
    private ImageView backgroundToggle;
    private CutoutPreview photoPicker;
    private StickerAdapter stickerAdapter;
    private ModeSelectPopup optionsPopup;
    private ValueAnimator hintAnimator;

    /**
     * Whether the cutout tab may enable the save button: cleared by a save from that tab, set
     * again by any history change.
     */
    private boolean cutoutEnabled = true;
    /**
     * Same gate for the shape tab, cleared by a save from that tab and set again by
     * onShapeChanged.
     */
    private boolean shapeEnabled = true;
    /**
     * Set only after the user confirms the exit dialog; from then on onBackPressed returns false
     * instead of consuming the press.
     */
    private boolean exitConfirmed;

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentCustomSticker;
    }

    /**
     * Runs on the background thread inside saveSticker. The file name is the millisecond timestamp
     * with no extension, placed under the CustomSticker directory, whose parent folder is created
     * first if absent.
     */
    protected String createStickerFile() {
        String sb = System.currentTimeMillis() +
                "";

        File parentDir;
        File file = new File(AppConfig.getDirPath("CustomSticker"), sb);
        if (!((parentDir = file.getParentFile()).exists())) {
            parentDir.mkdirs();
        }
        return file.getPath();
    }

    @Override
    public void onHistoryChanged(int undoCount, int redoCount) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                undoButton.setEnabled(undoCount > 0);
                // 0.4 alpha marks an empty stack, matching the disabled state set up in initView.
                undoButton.setAlpha(undoCount > 0 ? 1 : 0.4f);
                redoButton.setEnabled(redoCount > 0);
                redoButton.setAlpha(redoCount > 0 ? 1 : 0.4f);
                cutoutEnabled = true;
                saveButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == ViewIds.primarySeekBar) {
            progressText.setText(String.valueOf(progress + 1));
            if (fromUser) {
                if (modeLabel.getText().equals(activity.getString(StringIds.brushSize))) {
                    cutoutView.brush.setBrushSize(progress);
                } else {
                    cutoutView.brush.setEraserSize(progress);
                }
                cutoutView.invalidate();
            }

        } else {
            valueText.setText(String.valueOf(progress));
            if (fromUser) {
                cutoutView.brush.setOffset(progress);
                cutoutView.invalidate();
            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onShapeChanged() {
        shapeEnabled = true;
        saveButton.setEnabled(true);
    }


    @Override
    protected void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // Consumes every touch on the root so touches do not fall through to views beneath the
        // fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View p1, MotionEvent p2) {
                return true;
            }
        });
        view.findViewById(ViewIds.closeButton).setOnClickListener(this);
        saveButton = (ImageView) view.findViewById(ViewIds.saveButton);
        view.findViewById(ViewIds.previewButton).setOnClickListener(this);
        undoButton = (ImageView) view.findViewById(ViewIds.undoButton);
        undoButton.setOnClickListener(this);
        // Undo and redo start disabled at 0.4 alpha until onHistoryChanged reports entries.
        undoButton.setAlpha(0.4f);
        undoButton.setEnabled(false);
        redoButton = (ImageView) view.findViewById(ViewIds.redoButton);
        redoButton.setOnClickListener(this);
        redoButton.setAlpha(0.4f);
        redoButton.setEnabled(false);
        saveButton.setOnClickListener(this);
        hintLayout = (LinearLayout) view.findViewById(ViewIds.hintLayout);
        hintLayout.setOnClickListener(this);
        alphaLayout = (AlphaFrameLayout) view.findViewById(ViewIds.alphaLayout);
        backgroundToggle = (ImageView) view.findViewById(ViewIds.backgroundToggle);
        backgroundToggle.setOnClickListener(this);
        aiSegmentButton = (AiSegmentButton) view.findViewById(ViewIds.aiSegmentButton);
        aiSegmentButton.setOnClickListener(this);
        cutoutView = (CutoutView) view.findViewById(ViewIds.cutoutView);
        // The cutout canvas and the shape view both start from the same current bitmap of the
        // editor.
        cutoutView.setSourceBitmap(activity.getCurrentBitmap());
        // The background toggle is hidden while a stroke is in progress and shown again when it
        // ends.
        cutoutView.setOnDrawListener(new CutoutView.OnDrawListener() {
            @Override
            public void onDrawStart() {
                backgroundToggle.setVisibility(View.GONE);
            }

            @Override
            public void onDrawEnd() {
                backgroundToggle.setVisibility(View.VISIBLE);
            }
        });
        HistoryManager.getInstance().setListener(this);
        cutoutShapeView = (CutoutShapeView) view.findViewById(ViewIds.cutoutShapeView);
        cutoutShapeView.setOnShapeChangedListener(this);
        cutoutShapeView.setSourceBitmap(activity.getCurrentBitmap());
        keepModeButton = (ImageView) view.findViewById(ViewIds.keepModeButton);
        // Both mode buttons get the same tint list built from -1 and the accent colour; keep mode
        // starts selected.
        ImageViewCompat.setImageTintList(keepModeButton, ColorUtil.createColorStateList(-1,
                ContextCompat.getColor(activity, ColorIds.accent)));
        keepModeButton.setSelected(true);
        keepModeButton.setOnClickListener(this);
        removeModeButton = (ImageView) view.findViewById(ViewIds.removeModeButton);
        ImageViewCompat.setImageTintList(removeModeButton, ColorUtil.createColorStateList(-1,
                ContextCompat.getColor(activity, ColorIds.accent)));
        removeModeButton.setOnClickListener(this);
        controlPanel = (LinearLayout) view.findViewById(ViewIds.controlPanel);
        stickerList = (RecyclerView) view.findViewById(ViewIds.stickerList);


        int padding = DensityUtils.dp2px(activity, 10);

        stickerList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity,
                RecyclerView.HORIZONTAL, false);
        stickerList
                .addItemDecoration(new SpaceItemDecoration(padding, true, false, padding, padding));
        stickerList.setLayoutManager(layoutManager);
        // The adapter constructor sets the shape view's initial type and shape, so it must run
        // after cutoutShapeView is looked up.
        stickerAdapter = new StickerAdapter(activity);
        stickerList.setAdapter(stickerAdapter);


        primarySeekBar = (CustomSeekBar) view.findViewById(ViewIds.primarySeekBar);
        secondarySeekBar = (CustomSeekBar) view.findViewById(ViewIds.secondarySeekBar);
        modeLabel = (TextView) view.findViewById(ViewIds.modeLabel);
        modeLabel.setOnClickListener(this);

        // The bars start from the brush's current brush size and offset; their listeners are
        // attached afterwards.
        primarySeekBar.setProgress(cutoutView.brush.getBrushSize());
        secondarySeekBar.setProgress(cutoutView.brush.getOffset());
        primarySeekBar.setOnSeekBarChangeListener(this);
        secondarySeekBar.setOnSeekBarChangeListener(this);
        valueText = (TextView) view.findViewById(ViewIds.valueText);
        progressText = (TextView) view.findViewById(ViewIds.progressText);
        modeGroup = (RadioCustomGroup) view.findViewById(ViewIds.modeGroup);
        modeGroup.setOnCheckedChangeListener(this);

        // Shows the animated hint only on first use, as decided by the stored preference.
        setHintVisible(true);
    }

    @Override
    public boolean onBackPressed() {
        if (photoPicker != null && photoPicker.isShowing()) {
            photoPicker.dismiss();
            return true;
        }
        if (!exitConfirmed) {
            showExitConfirm(new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    exitConfirmed = true;
                    close();
                }
            });
        }
        return !exitConfirmed;
    }


    /**
     * When asked to show, the hint appears only if the preference flag is set, and the flag is
     * then cleared so it shows once. The animator moves the hint between 0 and 10 pixels down, 500
     * ms per direction, reversing up to 10000 times. Hiding also clears the flag, then cancels the
     * animator and drops its listeners.
     */
    private void setHintVisible(boolean visible) {
        if (visible) {
            if (PreferenceManager.getInstance().isShowCutoutHint()) {
                hintLayout.setVisibility(View.VISIBLE);
                hintLayout.setBackground(new HintBackgroundDrawable(activity));
                hintAnimator = ValueAnimator.ofInt(0, 10);
                hintAnimator.setRepeatCount(10000);
                hintAnimator.setRepeatMode(ValueAnimator.REVERSE);
                hintAnimator.setDuration(500);
                hintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int distance = ((int) animation.getAnimatedValue());
                        hintLayout.setTranslationY(distance);
                    }
                });
                hintAnimator.start();
                PreferenceManager.getInstance().setShowCutoutHint(false);
            }
        } else {
            PreferenceManager.getInstance().setShowCutoutHint(false);
            hintLayout.setVisibility(View.GONE);
            if (hintAnimator != null) {
                hintAnimator.cancel();
                hintAnimator.removeAllListeners();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        activity = (PhotoEditorActivity) context;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 49 with RESULT_OK and non-null data is handled; the picked image's
        // path is passed to the open preview, if there is one.
        if ((requestCode != 49) || (resultCode != Activity.RESULT_OK) || (data == null)) {
            return;
        }

        ImageEntity image = (ImageEntity) data.getParcelableExtra("key_selected_photo");
        if (image != null && photoPicker != null) {
            photoPicker.setImagePath(image.getPath());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.closeButton) {
            close();
        } else if (id == ViewIds.previewButton) {
            // Preview shows loading, builds the result bitmap of the visible view off the UI
            // thread, then on the UI thread hides loading and creates a fresh CutoutPreview each
            // time.
            activity.showLoading(true);
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (cutoutView.getVisibility() == View.VISIBLE) {
                        final Bitmap croppedBitmap = cutoutView.getResultBitmap();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showLoading(false);
                                photoPicker = new CutoutPreview(activity, CustomStickerFragment.this);
                                photoPicker.show(croppedBitmap);
                            }
                        });
                    } else {
                        final Bitmap croppedBitmap = cutoutShapeView.getResultBitmap();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showLoading(false);
                                photoPicker = new CutoutPreview(activity, CustomStickerFragment.this);
                                photoPicker.show(croppedBitmap);
                            }
                        });
                    }
                }
            });


        } else if (id == ViewIds.undoButton) {
            // Undo and redo pass whatever HistoryManager returns to the cutout canvas; the button
            // states follow through onHistoryChanged.
            cutoutView.applyHistory(HistoryManager.getInstance().undo());
        } else if (id == ViewIds.redoButton) {
            cutoutView.applyHistory(HistoryManager.getInstance().redo());
        } else if (id == ViewIds.saveButton) {
            saveSticker();
        } else if (id == ViewIds.hintLayout) {
            setHintVisible(false);
        } else if (id == ViewIds.backgroundToggle) {
            // The layout flips its alpha background, and the toggle's selected state and the brush
            // both mirror the new state.
            alphaLayout.toggleAlpha();
            backgroundToggle.setSelected(alphaLayout.isAlphaShown());
            cutoutView.brush.setAlphaShown(alphaLayout.isAlphaShown());
        } else if (id == ViewIds.aiSegmentButton) {
            GroupListBuilder.openApp(activity, "photo.editor.background.eraser");
        } else if (id == ViewIds.keepModeButton) {
            // 0: keep mode, 1: remove mode
            cutoutView.setMode(0);
            keepModeButton.setSelected(true);
            removeModeButton.setSelected(false);
        } else if (id == ViewIds.removeModeButton) {
            cutoutView.setMode(1);
            keepModeButton.setSelected(false);
            removeModeButton.setSelected(true);
        } else if (id == ViewIds.modeLabel) {
            // The popup is created once and reused. Its listener maps index 1 to brush size and
            // any other index to eraser size, relabels, and reloads the primary bar from the
            // matching brush value.
            if (optionsPopup == null) {
                optionsPopup = new ModeSelectPopup(activity, new ModeSelectPopup.OnModeSelectedListener() {
                    @Override
                    public void onModeSelected(int index) {
                        if (index == 1) {
                            modeLabel.setText(activity.getString(StringIds.brushSize));
                            primarySeekBar.setProgress(cutoutView.brush.getBrushSize());
                        } else {
                            modeLabel.setText(activity.getString(StringIds.eraserSize));
                            primarySeekBar.setProgress(cutoutView.brush.getEraserSize());
                        }
                    }
                });
            }
            // The index passed to setSelectedMode follows the current label text: 2 while it reads
            // brush size, 1 otherwise.
            if (modeLabel.getText().equals(activity.getString(StringIds.brushSize))) {
                optionsPopup.setSelectedMode(2);
            } else {
                optionsPopup.setSelectedMode(1);
            }
            if (!optionsPopup.isShowing()) {
                optionsPopup.show(view);
            }
        }


    }

    private void saveSticker() {
        // Only the save gate of the tab checked in modeGroup is cleared, so the other tab can
        // still save.
        if (modeGroup.getCheckedId() == ViewIds.cutoutTab) {
            cutoutEnabled = false;
        } else {
            shapeEnabled = false;
        }
        saveButton.setEnabled(false);
        setHintVisible(false);
        activity.showLoading(true);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Both preview and save take the result from whichever of the two views is
                // visible.
                Bitmap result = cutoutView.getVisibility() == View.VISIBLE ? cutoutView.getResultBitmap() :
                        cutoutShapeView.getResultBitmap();

                String outputPath = createStickerFile();
                Bitmap croppedBitmap = BitmapUtils.scale(result, 300, 300);
                BitmapUtils.save(croppedBitmap, outputPath,
                        Bitmap.CompressFormat.PNG, false);
                // Loading is hidden and the event posted only after the file has been written.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.showLoading(false);
                        ToastUtils
                                .show(activity, activity.getString(StringIds.saveSuccess));
                        EventBus.getInstance()
                                .post(CustomStickerEvent.create());
                    }
                });
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so the badge follows whether the external app has been
        // installed meanwhile.
        aiSegmentButton.setBadgeVisible(!GroupListBuilder.isAppInstalled());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the shared history and stops the hint animation so neither outlives the view.
        HistoryManager.getInstance().release();
        if (hintAnimator != null) {
            hintAnimator.cancel();
        }
    }

    @Override
    public void onModeChanged(CheckableGroup group, int id) {
        if (id == ViewIds.cutoutTab) {
            undoButton.setVisibility(View.VISIBLE);
            redoButton.setVisibility(View.VISIBLE);
            controlPanel.setVisibility(View.VISIBLE);
            stickerList.setVisibility(View.INVISIBLE);
            cutoutView.setVisibility(View.VISIBLE);
            backgroundToggle.setVisibility(View.VISIBLE);
            aiSegmentButton.setVisibility(View.VISIBLE);
            alphaLayout.setForceAlpha(false);
            cutoutShapeView.setVisibility(View.GONE);
            saveButton.setEnabled(cutoutEnabled);
        } else if (id == ViewIds.shapeTab) {
            undoButton.setVisibility(View.INVISIBLE);
            redoButton.setVisibility(View.INVISIBLE);
            controlPanel.setVisibility(View.INVISIBLE);
            stickerList.setVisibility(View.VISIBLE);
            cutoutView.setVisibility(View.GONE);
            backgroundToggle.setVisibility(View.GONE);
            aiSegmentButton.setVisibility(View.GONE);
            alphaLayout.setForceAlpha(true);
            cutoutShapeView.setVisibility(View.VISIBLE);
            saveButton.setEnabled(shapeEnabled);
        }
    }


    /**
     * Item count is the shape count plus one: position 0 is the plain item and position n shows
     * shape n-1. With 5 shapes there are 6 items, and position 3 binds stickers.get(2).
     */
    private class StickerAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;
        private List stickers;

        public StickerAdapter(Activity activity) {
            // Requires at least one shape, since get(0) throws on an empty list; the first shape
            // starts selected.
            stickers = ShapeProvider.getShapes();
            // type 1: plain item at position 0, type 2: a shape item
            cutoutShapeView.setType(2);
            cutoutShapeView.setShape((ShapeItem) stickers.get(0));
            inflater = activity.getLayoutInflater();
        }

        private void notifyCheckChanged() {
            // Rebinds every item with the "check" payload, which only refreshes the highlight
            // without rebinding shapes.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return stickers.size() + 1;
        }

        public void bindItem(StickerViewHolder holder, int position) {
            if (position == 0) {
                holder.bindSticker(null, position);
            } else {
                holder.bindSticker((ShapeItem) stickers.get(position - 1), position);
            }
        }

        public void bindItemWithPayload(StickerViewHolder holder, int position, List payloads) {
            // With no payload the three-argument super call falls back to the two-argument bind
            // for a full rebind; any payload only refreshes the checked state.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateState(position);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindItem((StickerViewHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            this.bindItemWithPayload((StickerViewHolder) holder, position, payloads);
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every position uses the same layout, so viewType is ignored.
            return new StickerViewHolder(inflater.inflate(LayoutIds.itemStickerShape, parent, false));
        }
    }

    private class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ShapeView shapeView;
        private ImageView thumbnail;
        /**
         * The shape this holder shows, null for the plain item at position 0.
         */
        private ShapeItem selectedItem;

        public StickerViewHolder(View itemView) {
            super(itemView);
            shapeView = (ShapeView) itemView.findViewById(ViewIds.shapeView);
            thumbnail = (ImageView) itemView.findViewById(ViewIds.thumbnail);
            itemView.setOnClickListener(this);
        }

        public void bindSticker(ShapeItem shapeItem, int position) {
            // The plain item shows a fixed drawable in the thumbnail; shape items hide it and draw
            // the shape.
            selectedItem = shapeItem;
            if (shapeItem == null) {
                shapeView.setVisibility(View.GONE);
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setImageResource(DrawableIds.stickerPlain);
            } else {
                shapeView.setVisibility(View.VISIBLE);
                thumbnail.setVisibility(View.GONE);
                shapeView.setShape(shapeItem);
            }
            updateState(position);
        }

        /**
         * The plain item gets an accent LightingColorFilter (multiply by accent, add 1) while the
         * shape view is type 1. A shape item is checked only when the type is 2 and its shape is
         * the very same object the shape view holds.
         */
        public void updateState(int position) {
            if (position == 0) {
                thumbnail.setColorFilter(cutoutShapeView.getType() == 1
                        ? new LightingColorFilter(ContextCompat.getColor(activity, ColorIds.accent),
                        1) : null);
            } else {
                shapeView.setChecked(
                        cutoutShapeView.getType() == 2 && selectedItem == cutoutShapeView
                                .getShape());
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 when the holder is detached; neither branch matches
            // then and only the refresh runs.
            int i = getAdapterPosition();
            // Clicking the plain item when it is already active changes nothing, whereas clicking
            // any shape, even the current one, reapplies it and reopens the save gate.
            if (i == 0 && cutoutShapeView.getType() != 1) {
                cutoutShapeView.setType(1);
                CustomStickerFragment.this.onShapeChanged();
            } else if (i > 0) {
                cutoutShapeView.setType(2);
                cutoutShapeView.setShape(selectedItem);
                CustomStickerFragment.this.onShapeChanged();
            }
            // All items are refreshed so the previous highlight is cleared as well.
            stickerAdapter.notifyCheckChanged();
        }
    }

}// end class
