/*
 * Lets the user set three collage spacing values with seek bars, each mirrored in a text label and
 * saved to preferences. Every bar follows the same cycle. Drag start puts collageView into
 * adjusting mode, and user-driven progress is pushed to collageView live. Drag end leaves
 * adjusting mode and stores the final value. The bars start from the saved values, and refresh
 * shows or hides two groups depending on what the current template supports.
 */
package app.collage.ui;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import app.ids.ViewIds;
import app.ids.LayoutIds;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import base.BaseTab;
import listener.OnSeekBarChangeListener;
import prefs.PreferenceManager;
import helper.TemplateUtils;

public class SpacingPanel extends BaseTab {
    private CollageActivity activity;
    private CollageView collageView;
    /**
     * Shown or hidden as a whole by refresh; which controls each group covers is set by the
     * layout.
     */
    private Group group1;
    private Group group2;
    private TextView firstValue;
    private TextView secondValue;
    private TextView thirdValue;
    private CustomSeekBar firstSeekBar;
    private CustomSeekBar secondSeekBar;
    private CustomSeekBar thirdSeekBar;

    public SpacingPanel(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        initViews();
        refresh();
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(LayoutIds.layoutSpacingPanel, null);
        group1 = rootView.findViewById(ViewIds.group1Id);
        group2 = rootView.findViewById(ViewIds.group2Id);
        firstSeekBar = rootView.findViewById(ViewIds.firstSeekBarId);
        secondSeekBar = rootView.findViewById(ViewIds.secondSeekBarId);
        thirdSeekBar = rootView.findViewById(ViewIds.thirdSeekBarId);
        firstValue = rootView.findViewById(ViewIds.firstValueId);
        thirdValue = rootView.findViewById(ViewIds.thirdValueId);
        secondValue = rootView.findViewById(ViewIds.secondValueId);
        firstSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                collageView.setAdjusting(false);
                // Only the final value is written to preferences, once per drag rather than on
                // each progress step.
                PreferenceManager.getInstance().setFirstSpacing(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Marks the collage as being adjusted for the whole drag; the matching false is
                // set in onStopTrackingTouch.
                collageView.setAdjusting(true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every reported change, but only changes reported as fromUser
                // reach the collage.
                firstValue.setText(String.valueOf(progress));
                if (fromUser) {
                    collageView.setFirstSpacing(progress);
                }
            }
        });
        // Restores the saved value after the listener is attached, so the label can reflect it.
        firstSeekBar.setProgress(PreferenceManager.getInstance().getFirstSpacing());
        secondSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                collageView.setAdjusting(false);
                // Same drag cycle as the first bar, writing the second spacing preference instead.
                PreferenceManager.getInstance().setSecondSpacing(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                collageView.setAdjusting(true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                secondValue.setText(String.valueOf(progress));
                if (fromUser) {
                    collageView.setSecondSpacing(progress);
                }
            }
        });
        secondSeekBar.setProgress(PreferenceManager.getInstance().getSecondSpacing());
        thirdSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                collageView.setAdjusting(false);
                // Saved under the third spacing preference, again only when the drag ends.
                PreferenceManager.getInstance().setThirdSpacing(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                collageView.setAdjusting(true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                thirdValue.setText(String.valueOf(progress));
                if (fromUser) {
                    collageView.setThirdSpacing(progress);
                }
            }
        });
        // Values loaded here are not re-read by refresh, so afterwards they change only through
        // user drags.
        thirdSeekBar.setProgress(PreferenceManager.getInstance().getThirdSpacing());
    }

    @Override
    public void refresh() {
        // GONE removes a group's space entirely, so unsupported controls leave no gap: a template
        // for which only the first check passes shows group1 and collapses group2.
        boolean firstGroupEnabled = TemplateUtils.isFirstGroupEnabled(collageView.getTemplate());
        int firstVisibility = firstGroupEnabled ? View.VISIBLE : View.GONE;
        group1.setVisibility(firstVisibility);

        boolean secondGroupEnabled = TemplateUtils.isSecondGroupEnabled(collageView.getTemplate());
        int secondVisibility = secondGroupEnabled ? View.VISIBLE : View.GONE;
        group2.setVisibility(secondVisibility);
    }
}
