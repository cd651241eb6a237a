/*
 * Tab page that controls a FreeStyleView value with both a seek bar and a centred horizontal strip
 * of preset values. Its state comes from the view's current item when one exists, and otherwise
 * from the view's own progress and defaults. The adapter's listener reads from the same source.
 * refresh copies that state into the seek bar and scrolls the strip; user input goes back through
 * setProgressValue and setValue.
 */
package freestyle.panel;

import androidx.recyclerview.widget.RecyclerView;

import base.BaseTab;
import app.item.FreestyleItem;
import app.picker.SeekAdapter;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import listener.OnSeekBarChangeListener;
import util.DensityUtils;
import decoration.SpaceItemDecoration;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

public class SeekBarPanel extends BaseTab implements OnSeekBarChangeListener {
    private SeekAdapter adapter;
    private CenterLayoutManager layoutManager;
    /**
     * Cached from the view in refresh; null means the values come from the view itself. Adapter
     * callbacks see it as of the last refresh.
     */
    private FreestyleItem currentItem;
    private RecyclerView list;
    private CustomSeekBar seekBar;
    private FreestyleActivity activity;
    private FreeStyleView view;

    public SeekBarPanel(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.view = freeStyleView;
        initViews();
    }

    private void initViews() {
        this.rootView = this.activity.getLayoutInflater().inflate(LayoutIds.freestyle_seek_menu, null);
        CustomSeekBar customSeekBar = (CustomSeekBar) this.rootView.findViewById(ViewIds.seek_bar);
        this.seekBar = customSeekBar;
        customSeekBar.setOnSeekBarChangeListener(this);
        this.list = (RecyclerView) this.rootView.findViewById(ViewIds.value_recycler);
        // 16dp spacing around the strip's items.
        int dp = DensityUtils.dp2px(this.activity, 16.0f);
        this.list.setHasFixedSize(true);
        this.list.addItemDecoration(new SpaceItemDecoration(0, true, false, dp, dp));
        CenterLayoutManager centerLayoutManager = new CenterLayoutManager(this.activity, 0, false);
        this.layoutManager = centerLayoutManager;
        this.list.setLayoutManager(centerLayoutManager);
        this.adapter = new SeekAdapter(this.activity, new SeekAdapter.SeekAdapterListener() {
            @Override
            public void onItemClick(int position, int value) {
                // Position 0 sets the value to 0 and disables the seek bar, and position 1 only
                // opens the photo picker. Any other position applies the adapter's value and
                // enables the bar.
                if (position == 0) {
                    activity.resetPanels();
                    view.setValue(0, false);
                    seekBar.setEnabled(false);
                    adapter.refresh();
                } else if (position == 1) {
                    activity.showPhotoPicker();
                } else {
                    activity.resetPanels();
                    view.setValue(value, false);
                    seekBar.setEnabled(true);
                    adapter.refresh();
                }
            }

            @Override
            public int getCurrentValue() {
                // Reads from the cached item first; the view's progress is used only when there is
                // none.
                FreestyleItem freestyleItem = currentItem;
                if (freestyleItem != null) {
                    return freestyleItem.getValue();
                }
                return view.getProgress();
            }

            @Override
            public boolean isSelectable() {
                FreestyleItem freestyleItem = currentItem;
                if (freestyleItem != null) {
                    return freestyleItem.isSelectable();
                }
                return view.isSelectable();
            }

            @Override
            public boolean isAtStart() {
                FreestyleItem freestyleItem = currentItem;
                if (freestyleItem != null) {
                    // True when the effective value is 0, the same case in which the seek bar is
                    // disabled.
                    return freestyleItem.getValue() == 0;
                }
                return view.getProgress() == 0;
            }
        });
        this.list.setAdapter(this.adapter);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags are pushed to the view. Programmatic setProgress in refresh must not
        // feed back into it.
        if (fromUser) {
            this.view.setProgressValue(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public void refresh() {
        int position;
        FreestyleItem item = this.view.getCurrentItem();
        this.currentItem = item;
        if (item == null) {
            // With no item, the bar shows the view's default value, but its enabled state and the
            // scroll target use the view's progress.
            this.seekBar.setProgress(this.view.getDefaultValue());
            this.seekBar.setEnabled(this.view.getProgress() != 0);
            position = this.adapter.getScrollPosition(this.view.getProgress(), this.view.isSelectable());
        } else {
            this.seekBar.setProgress(item.getProgress());
            // The bar is enabled only for a nonzero value, the same rule used by onItemClick and
            // setValue.
            this.seekBar.setEnabled(this.currentItem.getValue() != 0);
            position = this.adapter.getScrollPosition(this.currentItem.getValue(), this.currentItem.isSelectable());
        }
        final int scrollPosition = position;
        // Posted so that scrolling and rebinding run after the current pass, once the list can
        // scroll.
        this.list.post(new Runnable() {
            @Override
            public void run() {
                layoutManager.smoothScrollToPosition(list, new RecyclerView.State(), scrollPosition);
                adapter.refresh();
            }
        });
    }

    public void setValue(int value) {
        // The seek bar is enabled only for a nonzero value before the view and strip are updated.
        this.seekBar.setEnabled(value != 0);
        this.view.setValue(value, true);
        this.adapter.refresh();
    }
}
