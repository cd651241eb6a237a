/*
 * Builds the border tab page: a seek bar sets the border width, and a horizontal row of colours
 * sets its colour. Width changes go to the collage view only when the user drags the bar. The
 * label shows every value. Colour taps go through applyState, which indexes the same array the
 * adapter lists. The adapter then redraws its checks from the view's border colour.
 */
package app.collage.ui;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.LayoutIds;
import app.picker.ColorAdapter;
import app.resources.ResourceIds2;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import base.BaseTab;
import color.ColorProvider;
import decoration.SpaceItemDecoration;
import listener.OnSeekBarChangeListener;
import util.DensityUtils;

/**
 * Tab of the border round each photo: its width (a bar, 0 for none) and its colour (a row of
 * colours; applyState picks the colour at a position of the row).
 */
public class BorderPanel extends BaseTab {
    private CollageView collageView;
    private TextView widthValue;
    private int[] colors;
    private ColorAdapter colorAdapter;

    public BorderPanel(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.collageView = collageView;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.layoutBorderPanel, null);
        widthValue = rootView.findViewById(ResourceIds2.border_value);
        CustomSeekBar widthSeekBar = rootView.findViewById(ResourceIds2.border_seek_bar);
        widthSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every progress change, including changes made from code.
                widthValue.setText(String.valueOf(progress));
                // Progress set from code only updates the label, not the collage's border.
                if (fromUser) {
                    collageView.setBorderWidth(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Sets the starting label, since the listener runs only on later changes.
        widthValue.setText(String.valueOf(widthSeekBar.getProgress()));
        // Kept in a field so that applyState's position and the adapter's index point at the same
        // colour.
        colors = ColorProvider.getInstance(activity).getColors();
        RecyclerView colorList = rootView.findViewById(ResourceIds2.border_color_recycler);
        int spacing = DensityUtils.dp2px(activity, 8);
        colorList.addItemDecoration(new SpaceItemDecoration(spacing, true, false, spacing, spacing));
        colorList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new ColorAdapter(activity, colors, new ColorAdapter.ColorListener() {
            @Override
            public void onColorSelected(int index, int color) {
                applyState(index);
            }

            @Override
            public int getSelectedColor() {
                // The check shows the border colour the collage view has now.
                return collageView.getBorderColor();
            }
        });
        colorList.setAdapter(colorAdapter);
    }

    /**
     * The border takes the colour at the given position of the colour row.
     */
    public void applyState(int position) {
        // position must be from 0 to colors.length - 1, or the array access throws.
        collageView.setBorderColor(colors[position]);
        // Runs after the colour is set, so the checks move to the new colour.
        colorAdapter.refreshChecks();
    }
}
