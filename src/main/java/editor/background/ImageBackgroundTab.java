/*
 * Inflates a page with two horizontal lists, one of background groups and one of colours, and
 * sends their picks to the tab controller, the fit view or the overlay host passed in. Neither
 * adapter keeps its own selection. Both ask back through their listeners for the controller's
 * selected type and the fit view's current background colour, so refresh only makes them read
 * those again.
 */
package editor.background;

import android.graphics.Color;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.BgGroup;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.view.editor.fit.FitView;

import app.blur.EditorHost;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.picker.ColorAdapter;
import app.picker.GroupAdapter;
import base.BaseTab;
import color.ColorProvider;
import decoration.SpaceItemDecoration;
import util.DensityUtils;

/**
 * The page of plain backgrounds: the built-in groups of the other set (-2 the colour last chosen,
 * -5 white, -6 black, -9 the gradients of the config's tab definitions) over a row of colours. A
 * colour of the row, like -2, becomes the background through BackgroundTabs.selectTab.
 */
public class ImageBackgroundTab extends BaseTab {
    private PhotoEditorActivity activity;
    private ColorAdapter colorAdapter;
    private FitView fitView;
    private GroupAdapter groupAdapter;
    private OverlayHost overlay;
    private BackgroundTabs tabs;

    public ImageBackgroundTab(PhotoEditorActivity activity, EditorHost host, FitView fitView, BackgroundTabs tabs, OverlayHost overlay) {
        super(activity);
        this.activity = activity;
        this.fitView = fitView;
        this.tabs = tabs;
        this.overlay = overlay;
        this.rootView = activity.getLayoutInflater().inflate(LayoutIds.image_background_tab, null);
        // Four dp in pixels, given as the last two spacing arguments of both lists' decorations.
        int spacing = DensityUtils.dp2px(activity, 4.0f);
        RecyclerView groupList = this.rootView.findViewById(ViewIds.group_recycler);
        groupList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        groupList.addItemDecoration(new SpaceItemDecoration(0, true, false, spacing, spacing));
        this.groupAdapter = new GroupAdapter(activity, new GroupAdapter.GroupListener() {
            // Remote groups do nothing on this page; only built-in groups act.
            @Override
            public void onRemoteSelected(ResourceBean.GroupBean groupBean) {
            }

            @Override
            public void onBuiltInSelected(BgGroup group) {
                // Group -2 passes the colour the fit view already has back through selectTab, so
                // the background colour itself does not change.
                if (group.getResourcesIndex() == -2) {
                    ImageBackgroundTab.this.tabs.selectTab(getCurrentColor());
                } else if (group.getResourcesIndex() == -5 || group.getResourcesIndex() == -6) {
                    // White and black go straight to the fit view, then the index is recorded as
                    // the selected type so getSelectedIndex reports the group; for example, -6
                    // sets Color.BLACK and selected type -6.
                    ImageBackgroundTab.this.fitView.setBgColor(group.getResourcesIndex() == -5 ? Color.WHITE : Color.BLACK, true);
                    ImageBackgroundTab.this.tabs.setSelectedType(group.getResourcesIndex());
                } else if (group.getResourcesIndex() == -9) {
                    // A new panel is made on each pick and shown through the overlay host.
                    new ShaderPanel(ImageBackgroundTab.this.activity, ImageBackgroundTab.this.fitView, ImageBackgroundTab.this.tabs).show(ImageBackgroundTab.this.overlay);
                }
            }

            @Override
            public int getSelectedColor() {
                // The group adapter always gets the fit view's colour, whatever type is selected.
                return getCurrentColor();
            }

            @Override
            public int getSelectedIndex() {
                return ImageBackgroundTab.this.tabs.getSelectedType();
            }
        }, false);
        groupList.setAdapter(this.groupAdapter);
        RecyclerView colorList = this.rootView.findViewById(ViewIds.color_recycler);
        colorList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorList.addItemDecoration(new SpaceItemDecoration(0, true, false, spacing, spacing));
        this.colorAdapter = new ColorAdapter(activity, ColorProvider.getInstance(activity).getColors(), new ColorAdapter.ColorListener() {
            @Override
            public void onColorSelected(int index, int color) {
                // Every colour in the row goes through selectTab, the same path as group -2.
                ImageBackgroundTab.this.tabs.selectTab(color);
            }

            @Override
            public int getSelectedColor() {
                // Only while type -2 is selected is the fit view's colour reported; otherwise 0 is
                // returned in its place.
                return ImageBackgroundTab.this.tabs.getSelectedType() == -2 ? getCurrentColor() : 0;
            }
        });
        colorList.setAdapter(this.colorAdapter);
    }

    /**
     * Read from the fit view's background params on each call and never cached here.
     */
    private int getCurrentColor() {
        return this.fitView.getBgParams().getColor();
    }

    @Override
    public void refresh() {
        // Both adapters redraw their checks from the listener getters above, so call this after
        // the selection changes elsewhere.
        this.groupAdapter.refreshChecks();
        this.colorAdapter.refreshChecks();
    }
}
