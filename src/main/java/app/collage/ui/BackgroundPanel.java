/*
 * Builds one tab page with a horizontal row of colours. A tapped colour becomes the collage view's
 * background colour, and the adapter marks its check by asking the collage view for that colour.
 */
package app.collage.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.picker.ColorAdapter;

import com.prisario.photoeditor.activity.CollageActivity;

import base.BaseTab;
import color.ColorProvider;
import decoration.SpaceItemDecoration;
import util.DensityUtils;

/**
 * Tab of the colours behind the collage: a tapped colour fills the gaps and the padding round the
 * photos, on screen and in the saved collage.
 */
public class BackgroundPanel extends BaseTab {
    private CollageActivity activity;
    private ColorAdapter colorAdapter;

    public BackgroundPanel(CollageActivity activity) {
        super(activity);
        this.activity = activity;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.layoutBackgroundPanel, null);
        RecyclerView colorList = rootView.findViewById(ViewIds.colorListId);
        // 8 dp in pixels, used as the gap between items and at both ends of the row.
        int spacing = DensityUtils.dp2px(activity, 8);
        colorList.addItemDecoration(new SpaceItemDecoration(spacing, true, false, spacing, spacing));
        colorList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new ColorAdapter(activity, ColorProvider.getInstance(activity).getColors(), new ColorAdapter.ColorListener() {
            @Override
            public void onColorSelected(int index, int color) {
                activity.getCollageView().setBackgroundColor(color);
                // Runs after the colour is set, so the redrawn checks read the new background
                // through getSelectedColor.
                colorAdapter.refreshChecks();
            }

            @Override
            public int getSelectedColor() {
                // The check follows the collage view's current colour, not the last tapped index.
                return activity.getCollageView().getBackgroundColor();
            }
        });
        colorList.setAdapter(colorAdapter);
    }
}
