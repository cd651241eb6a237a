/*
 * Builds the border controls: a seek bar whose value sets the border width ratio and a horizontal
 * color list that sets the border color. Each change is written to the shared MultiFitConfigure
 * and then redrawn with refreshBorder. The panel is inflated in the constructor, and addTo must be
 * called before bringToFront has a view to raise.
 */
package photoeditor.multifit;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import app.picker.ColorAdapter;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;
import color.ColorProvider;
import decoration.SpaceItemDecoration;
import listener.OnSeekBarChangeListener;
import util.DensityUtils;

public class BorderPanel {
    private View rootView;
    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private TextView valueText;
    private CustomSeekBar seekBar;
    private RecyclerView recyclerView;
    private ColorAdapter adapter;

    public BorderPanel(MultiFitActivity activity, MultiFitConfigure configure) {
        this.activity = activity;
        this.configure = configure;
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupG.multifit_border_panel, null);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the panel, so it does not fall through to
                // views beneath it.
                return true;
            }
        });

        seekBar = rootView.findViewById(ResourceIds2.border_seek_bar);
        valueText = rootView.findViewById(ResourceIds2.border_value);
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean changed) {
                // The raw progress is shown as-is and passed unchanged as the width ratio, e.g.
                // progress 12 shows "12" and sets ratio 12.
                valueText.setText(String.valueOf(progress));
                configure.setBorderWidthRatio(progress);
                activity.refreshBorder();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        int padding = DensityUtils.dp2px(activity, 16f);
        recyclerView = rootView.findViewById(ResourceIds2.border_color_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, true, false, padding, padding));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The palette comes from the shared ColorProvider, and the selected color is read back
        // from the configure, not from the adapter.
        adapter = new ColorAdapter(activity, ColorProvider.getInstance(activity).getColors(), new ColorAdapter.ColorListener() {
            @Override
            public void onColorSelected(int index, int color) {
                configure.setBorderColor(color);
                activity.refreshBorder();
                // The check marks are refreshed after the color is stored, so getSelectedColor
                // already returns the new color when they are redrawn.
                adapter.refreshChecks();
            }

            @Override
            public int getSelectedColor() {
                return configure.getBorderColor();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void addTo(FrameLayout parent) {
        parent.addView(rootView);
    }

    public void bringToFront(FrameLayout parent) {
        // Only works after addTo has placed rootView in the same parent.
        parent.bringChildToFront(rootView);
    }
}
