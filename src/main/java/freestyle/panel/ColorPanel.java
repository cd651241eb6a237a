/*
 * Builds two horizontal lists inside the inflated tab view: a row of built-in groups above a row
 * of colours. Each tap goes either to the BackgroundTabsPanel or to the parent view. Both lists
 * read their check marks back through listener callbacks. The current colour comes from
 * parentView.saveParams() and the current choice from tabs.getCommand(). The gradient group opens
 * a ShaderPanel in the shared OverlayHost, and while that panel shows, canGoBack reports true.
 * refresh asks both adapters to redraw their check marks.
 */
package freestyle.panel;

import android.graphics.Color;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.BgGroup;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.picker.ColorAdapter;
import app.picker.GroupAdapter;
import base.BaseTab;
import color.ColorProvider;
import decoration.SpaceItemDecoration;
import editor.background.OverlayHost;
import util.DensityUtils;

/**
 * The page of plain backgrounds: the built-in groups of the other set (-2 the colour last chosen,
 * -5 white, -6 black, -9 the gradients) over a row of colours. A colour of the row, like -2,
 * becomes the background through BackgroundTabsPanel.showPanel.
 */
public class ColorPanel extends BaseTab {
    private FreestyleActivity activity;
    private FreestyleParentView parentView;
    private BackgroundTabsPanel tabs;
    private OverlayHost panelHost;
    private GroupAdapter groupAdapter;
    private ColorAdapter colorAdapter;

    public ColorPanel(FreestyleActivity activity, FreestyleParentView parentView, BackgroundTabsPanel tabs, OverlayHost panelHost) {
        super(activity);
        this.activity = activity;
        this.parentView = parentView;
        this.tabs = tabs;
        this.panelHost = panelHost;
        this.rootView = activity.getLayoutInflater().inflate(LayoutIds.image_background_tab, null);
        // Four dp turned into pixels for this screen's density; the same gap is used around the
        // items of both lists.
        int spacing = DensityUtils.dp2px(activity, 4.0f);
        RecyclerView groupList = this.rootView.findViewById(ViewIds.group_recycler);
        groupList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        groupList.addItemDecoration(new SpaceItemDecoration(0, true, false, spacing, spacing));
        this.groupAdapter = new GroupAdapter(activity, new GroupAdapter.GroupListener() {
            @Override
            public void onRemoteSelected(ResourceBean.GroupBean groupBean) {
            }

            @Override
            public void onBuiltInSelected(BgGroup group) {
                // The chosen-colour group reopens the colour panel on the colour the background
                // has now, read from the parent view.
                if (group.getResourcesIndex() == -2) {
                    ColorPanel.this.tabs.showPanel(getCurrentColor());
                } else if (group.getResourcesIndex() == -5 || group.getResourcesIndex() == -6) {
                    // White or black goes straight to the parent view. applyCommand then records
                    // the group's index so that getSelectedIndex reports this group as checked.
                    ColorPanel.this.parentView.setSelectedItem(group.getResourcesIndex() == -5 ? Color.WHITE : Color.BLACK, true);
                    ColorPanel.this.tabs.applyCommand(group.getResourcesIndex());
                } else if (group.getResourcesIndex() == -9) {
                    // A new ShaderPanel is built on each tap and attached to the same host whose
                    // showing state canGoBack checks.
                    new ShaderPanel(ColorPanel.this.activity, ColorPanel.this.parentView, ColorPanel.this.tabs).attach(ColorPanel.this.panelHost);
                }
            }

            @Override
            public int getSelectedColor() {
                return getCurrentColor();
            }

            @Override
            public int getSelectedIndex() {
                // The checked group is whichever index the tabs panel holds as its current
                // command.
                return ColorPanel.this.tabs.getCommand();
            }
        }, false);
        groupList.setAdapter(this.groupAdapter);
        RecyclerView colorList = this.rootView.findViewById(ViewIds.color_recycler);
        colorList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorList.addItemDecoration(new SpaceItemDecoration(0, true, false, spacing, spacing));
        this.colorAdapter = new ColorAdapter(activity, ColorProvider.getInstance(activity).getColors(), new ColorAdapter.ColorListener() {
            @Override
            public void onColorSelected(int index, int color) {
                // A colour from the row is not applied here; the tabs panel's showPanel receives
                // it.
                ColorPanel.this.tabs.showPanel(color);
            }

            @Override
            public int getSelectedColor() {
                // A colour in the row is marked only while the chosen-colour group (-2) is the
                // current command. Otherwise 0 is returned in place of a colour, for example after
                // white (-5) was picked.
                return ColorPanel.this.tabs.getCommand() == -2 ? getCurrentColor() : 0;
            }
        });
        colorList.setAdapter(this.colorAdapter);
    }

    private int getCurrentColor() {
        // Read from the parameters the parent view produces through saveParams, so it reflects the
        // background as it is at this moment.
        return this.parentView.saveParams().getColor();
    }

    @Override
    public boolean canGoBack() {
        // This tab takes the back press only while a panel is showing in the overlay host.
        return this.panelHost.isPanelShowing();
    }

    @Override
    public void refresh() {
        this.groupAdapter.refreshChecks();
        this.colorAdapter.refreshChecks();
    }
}
