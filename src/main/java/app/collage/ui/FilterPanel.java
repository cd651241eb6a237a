/*
 * Drives the filter tab of the collage editor: a horizontal list of filters from the launcher
 * config, plus an intensity seek bar that lives in the activity layout rather than in this panel's
 * own view. Picking a list entry sets currentFilter, resets its intensity to the default, applies
 * it to the collage and shows the seek bar. Dragging the bar changes the intensity live and
 * applies the filter to the collage when the drag ends. refresh reloads currentFilter from the
 * selected photo, or from the collage as a whole when no photo is selected, and syncs the list and
 * the bar to it.
 */
package app.collage.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bridge.PhotoEditorLauncher;
import app.picker.OptionAdapter;
import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.view.collage.CollageView;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import base.BaseTab;
import decoration.SpaceItemDecoration;
import util.DensityUtils;
import listener.OnSeekBarChangeListener;
import app.filter.Filter;
import effect.IntensityFilter;

import java.util.List;

public class FilterPanel extends BaseTab {
    private CollageActivity activity;
    private CollageView collageView;
    private RecyclerView filterList;
    private OptionAdapter filterAdapter;
    private LinearLayout seekBarLayout;
    private TextView intensityValue;
    private FilterSeekBar intensitySeekBar;
    /**
     * Shared by the adapter through getSelectedOption, by the seek bar handlers and by refresh;
     * the constructor's refresh call sets it before any user input arrives.
     */
    private Filter currentFilter;
    private List filters;

    public FilterPanel(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        // refresh reads filters.get(0), so this list must not be empty.
        this.filters = PhotoEditorLauncher.getConfig().getGlitchConfig().getFilters();
        initViews();
        refresh();
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(LayoutIds.layoutFilterPanel, null);
        // Looked up in the activity layout, not in rootView, so the panel controls a bar that sits
        // outside its own inflated view.
        seekBarLayout = activity.findViewById(ViewIds.seekBarLayoutId);
        // Relies on the layout order: child 0 is the seek bar and child 1 is the value label.
        intensityValue = (TextView) seekBarLayout.getChildAt(1);
        intensitySeekBar = (FilterSeekBar) seekBarLayout.getChildAt(0);
        intensitySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The collage is re-filtered only once the drag ends, not on every progress step.
                collageView.applyFilter(currentFilter);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Filters without intensity ignore the bar; setSeekBarVisible keeps it invisible
                // for them.
                if (currentFilter instanceof IntensityFilter) {
                    ((IntensityFilter) currentFilter).setIntensity(progress);
                    intensityValue.setText(String.valueOf(progress));
                }
            }
        });
        int tabSize = DensityUtils.dp2px(activity, 2);
        filterList = rootView.findViewById(ViewIds.filterListId);
        filterList.addItemDecoration(new SpaceItemDecoration(tabSize, true, false, tabSize, tabSize));
        filterList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new OptionAdapter(activity, filters, new OptionAdapter.OptionListener() {
            @Override
            public Filter getSelectedOption() {
                return currentFilter;
            }

            @Override
            public void onOptionSelected(int index, Filter option) {
                currentFilter = option;
                // Index 0 is treated as the filter without intensity, and every other entry must
                // be an IntensityFilter or these casts throw. Selecting one resets it to its
                // default: a default of 50 sets the filter, the bar and the label to 50.
                if (index != 0) {
                    ((IntensityFilter) currentFilter).setIntensity(((IntensityFilter) currentFilter).getDefaultIntensity());
                    intensitySeekBar.setProgress(((IntensityFilter) currentFilter).getDefaultIntensity());
                    intensityValue.setText(String.valueOf(((IntensityFilter) currentFilter).getDefaultIntensity()));
                }
                collageView.applyFilter(currentFilter);
                // Passing true still hides the bar when the chosen filter is not an
                // IntensityFilter.
                setSeekBarVisible(true);
            }
        });
        filterList.setAdapter(filterAdapter);
    }

    @Override
    public void refresh() {
        // Falls back to the first filter when no filter is set yet.
        CollagePhoto collagePhoto = collageView.getSelectedPhoto();
        if (collagePhoto == null) {
            currentFilter = (collageView.getGlitchFilter() == null) ?
                    (Filter) filters.get(0) : collageView.getGlitchFilter();
        } else {
            if (collagePhoto.getGlitchFilter() == null) {
                currentFilter = (Filter) filters.get(0);
            } else {
                currentFilter = collagePhoto.getGlitchFilter();
            }
        }
        filterAdapter.refresh();
        // Syncs the label and the bar to the filter's stored intensity; the bar's visibility is
        // not changed here.
        if (currentFilter instanceof IntensityFilter) {
            intensityValue.setText(String.valueOf(((IntensityFilter) currentFilter).getIntensity()));
            intensitySeekBar.setProgress(((IntensityFilter) currentFilter).getIntensity());
        }
    }

    public void setSeekBarVisible(boolean visible) {
        if (visible && currentFilter instanceof IntensityFilter) {
            seekBarLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the bar's space, so the layout around it does not
            // shift.
            seekBarLayout.setVisibility(View.INVISIBLE);
        }
    }
}
