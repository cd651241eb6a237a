/*
 * Lets the user drag five sliders to set the current text sticker's letter spacing, line spacing,
 * shadow radius, shadow offset and curve. Each value goes straight onto the sticker and into a
 * number label beside its bar. The constructor inflates the layout, wires the listeners and then
 * loads the bars from the sticker, and refresh() reloads them later. When history is on, each drag
 * is bracketed: touch start snapshots the sticker into pendingAction, and touch stop closes that
 * record and hands it to HistoryManager. However many progress events a drag fires, it becomes a
 * single history entry.
 */
package photo.textpanel;

import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import app.util.ColorUtil;

import base.BaseTab;
import history.EditRecord;
import history.HistoryManager;
import listener.OnSeekBarChangeListener;
import resources.R;
import sticker.TextSticker;

public class TextAdjustPanel extends BaseTab {
    private StickerView stickerView;
    private boolean recordHistory;
    /**
     * Record for the drag in progress, shared by all five bar listeners. It is set on touch start
     * and reset to null once stored on touch stop, so a stop with no recorded start adds nothing.
     */
    private EditRecord pendingAction;

    private TextView letterSpacingValue;
    private CustomSeekBar letterSpacingBar;

    private TextView lineSpacingValue;
    private CustomSeekBar lineSpacingBar;

    private TextView shadowRadiusValue;
    private CustomSeekBar shadowRadiusBar;

    private TextView shadowOffsetValue;
    private CustomSeekBar shadowOffsetBar;

    private TextView curveValue;
    private CustomSeekBar curveBar;

    /**
     * recordHistory decides whether drags produce history records. initViews must run before
     * refreshValues, because refreshValues writes to the bars and labels that initViews looks up.
     */
    public TextAdjustPanel(AppCompatActivity activity, StickerView stickerView, boolean recordHistory) {
        super(activity);
        this.stickerView = stickerView;
        this.recordHistory = recordHistory;
        initViews();
        refreshValues();
    }

    /**
     * Copies the current sticker's values into the bars and labels; with no current sticker it
     * changes nothing and the last shown values stay. Letter and line spacing are greyed out when
     * the sticker's text length is 0, and the curve controls are enabled only when the sticker's
     * drawable is a GradientDrawable. The shadow bars and labels are not enabled or disabled here.
     */
    private void refreshValues() {
        if (stickerView.getCurrentSticker() != null) {
            TextSticker textSticker = stickerView.getCurrentSticker();
            letterSpacingBar.setProgress(textSticker.getLetterSpacing());
            letterSpacingValue.setText("" + textSticker.getLetterSpacing());
            lineSpacingBar.setProgress(textSticker.getLineSpacing());
            lineSpacingValue.setText("" + textSticker.getLineSpacing());
            shadowRadiusBar.setProgress(textSticker.getShadowRadius());
            shadowRadiusValue.setText("" + textSticker.getShadowRadius());
            shadowOffsetBar.setProgress(textSticker.getShadowOffset());
            shadowOffsetValue.setText("" + textSticker.getShadowOffset());
            // The curve bar is offset by 50 so that its midpoint means no curve.
            curveBar.setProgress(textSticker.getCurve() + 50);
            // Example: a curve of -20 puts the bar at 30 while this label shows -20, and a curve
            // of 0 puts the bar at its midpoint, 50.
            curveValue.setText("" + textSticker.getCurve());
            boolean textEnabled = textSticker.getTextLength() != 0;
            letterSpacingBar.setEnabled(textEnabled);
            letterSpacingValue.setEnabled(textEnabled);
            lineSpacingBar.setEnabled(textEnabled);
            lineSpacingValue.setEnabled(textEnabled);
            boolean shapeEnabled = textSticker.getDrawable() instanceof GradientDrawable;
            curveBar.setEnabled(shapeEnabled);
            curveValue.setEnabled(shapeEnabled);
        }
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(R.layout.panel_text_adjust, null);
        letterSpacingBar = (CustomSeekBar) rootView.findViewById(R.id.text_letter_spacing_seek);
        lineSpacingBar = (CustomSeekBar) rootView.findViewById(R.id.text_line_spacing_seek);
        shadowRadiusBar = (CustomSeekBar) rootView.findViewById(R.id.text_style_shadow_radius_seek);
        shadowOffsetBar = (CustomSeekBar) rootView.findViewById(R.id.text_style_shadow_offset_seek);
        curveBar = (CustomSeekBar) rootView.findViewById(R.id.text_curve);

        letterSpacingValue = (TextView) rootView.findViewById(R.id.text_letter_spacing_value);
        lineSpacingValue = (TextView) rootView.findViewById(R.id.text_line_spacing_value);
        shadowRadiusValue = (TextView) rootView.findViewById(R.id.text_shadow_radius_value);
        shadowOffsetValue = (TextView) rootView.findViewById(R.id.text_shadow_offest_value);
        curveValue = (TextView) rootView.findViewById(R.id.text_curve_value);
        // Only the three labels that refreshValues can disable get a colour list that depends on
        // the enabled state; the shadow labels keep the colour from the layout.
        letterSpacingValue.setTextColor(ColorUtil.createEnabledStateList(-1, -7829368));
        lineSpacingValue.setTextColor(ColorUtil.createEnabledStateList(-1, -7829368));
        curveValue.setTextColor(ColorUtil.createEnabledStateList(-1, -7829368));

        letterSpacingBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            // Each progress change is applied to the sticker at once and the sticker view is
            // invalidated so it redraws during the drag. The label is updated even when no sticker
            // is current.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stickerView.getCurrentSticker() != null) {
                    stickerView.getCurrentSticker().setLetterSpacing(progress).update();
                    stickerView.invalidate();
                }
                letterSpacingValue.setText("" + progress);
            }

            // Snapshots the sticker before the drag changes it. This is skipped when history is
            // off or no sticker is current, which leaves pendingAction as it was.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentSticker() != null) {
                    pendingAction = new EditRecord(stickerView.getCurrentSticker());
                    pendingAction.captureStart();
                }
            }

            // Closes the snapshot with the sticker's new state and stores it as one history entry.
            // The pendingAction check keeps a stop without a recorded start from adding anything.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentSticker() != null && pendingAction != null) {
                    pendingAction.captureEnd();
                    HistoryManager.getInstance().add(pendingAction);
                    pendingAction = null;
                }
            }
        });
        lineSpacingBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stickerView.getCurrentSticker() != null) {
                    stickerView.getCurrentSticker().setLineSpacing(progress);
                    stickerView.invalidate();
                }
                lineSpacingValue.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentSticker() != null) {
                    pendingAction = new EditRecord(stickerView.getCurrentSticker());
                    pendingAction.captureStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentSticker() != null && pendingAction != null) {
                    pendingAction.captureEnd();
                    HistoryManager.getInstance().add(pendingAction);
                    pendingAction = null;
                }
            }
        });
        // Shadow radius and shadow offset follow the same pattern as letter spacing, passing the
        // bar progress to the sticker unchanged.
        shadowRadiusBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stickerView.getCurrentSticker() != null) {
                    stickerView.getCurrentSticker().setShadowRadius(progress).update();
                    stickerView.invalidate();
                }
                shadowRadiusValue.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentSticker() != null) {
                    pendingAction = new EditRecord(stickerView.getCurrentSticker());
                    pendingAction.captureStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentSticker() != null && pendingAction != null) {
                    pendingAction.captureEnd();
                    HistoryManager.getInstance().add(pendingAction);
                    pendingAction = null;
                }
            }
        });
        shadowOffsetBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stickerView.getCurrentSticker() != null) {
                    stickerView.getCurrentSticker().setShadowOffset(progress).update();
                    stickerView.invalidate();
                }
                shadowOffsetValue.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentSticker() != null) {
                    pendingAction = new EditRecord(stickerView.getCurrentSticker());
                    pendingAction.captureStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentSticker() != null && pendingAction != null) {
                    pendingAction.captureEnd();
                    HistoryManager.getInstance().add(pendingAction);
                    pendingAction = null;
                }
            }
        });
        curveBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stickerView.getCurrentSticker() != null) {
                    // The bar position is shifted down by 50 before it reaches the sticker. For
                    // example, progress 80 gives a curve of 30 and progress 10 gives -40, and the
                    // label below shows the same shifted value.
                    stickerView.getCurrentSticker().setCurve(progress - 50).update();
                    stickerView.invalidate();
                }
                curveValue.setText(String.valueOf(progress - 50));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentSticker() != null) {
                    pendingAction = new EditRecord(stickerView.getCurrentSticker());
                    pendingAction.captureStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentSticker() != null && pendingAction != null) {
                    pendingAction.captureEnd();
                    HistoryManager.getInstance().add(pendingAction);
                    pendingAction = null;
                }
            }
        });
    }

    /**
     * Adds nothing to BaseTab's attach and detach handling, since this panel registers no
     * listeners of its own.
     */
    @Override
    public void onAttach(ViewGroup parent) {
        super.onAttach(parent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reloads the bars, labels and enabled states from whichever sticker is current at the time of
     * the call.
     */
    @Override
    public void refresh() {
        refreshValues();
    }
}
