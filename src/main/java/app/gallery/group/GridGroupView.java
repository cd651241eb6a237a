/*
 * Grid form of the group page: a GridLayoutManager whose span count comes from the GridSettings
 * display mode, backed by GroupAdapter3. It subscribes to the EventBus only while shown. Action,
 * album, refresh and setting events trigger a reload, while column and SD logo events only redraw
 * the items.
 */
package app.gallery.group;

import event.Subscribe;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;

import event.ActionEvent;
import event.AlbumChangeEvent;
import event.ColumnsChangeEvent;
import event.EventBus;
import event.RefreshEvent2;
import event.SDLogoChangeEvent;
import event.SettingEvent;
import app.filepaths.GridSettings;
import app.resources.DimenRes;
import gallery.adapter.GroupAdapter3;

import java.util.List;

public class GridGroupView extends AbstractGroupView {
    private GroupAdapter3 adapter;
    private GridLayoutManager layoutManager;

    public GridGroupView(BaseActivity activity, GroupDirectory directory, int loadMode) {
        super(activity, directory, loadMode);

    }


    public GridGroupView(BaseActivity activity, GroupDirectory directory, int loadMode, int sourceType) {
        super(activity, directory, loadMode, sourceType);

    }

    @Override
    protected boolean canSelectItem(int position) {
        // Whether a cell may be dragged is decided by the adapter.
        return adapter.isSelectable(position);
    }

    @Override
    public List getItems() {
        return adapter.getItems();
    }

    @Override
    protected void initAdapter() {
        // Runs from the superclass constructor, so itemTouchHelper and selectionManager already
        // exist.
        adapter = new GroupAdapter3(activity, itemTouchHelper, recyclerView, selectionManager, loadMode);
        adapter.setHasStableIds(false);
        layoutManager = new GridLayoutManager(activity, GridSettings.getInstance().getDisplayMode());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void refreshAdapter() {
        adapter.notifyCheckChanged();
    }

    @Override
    protected void fillAdapter(List data) {
        adapter.replaceItems(data);
    }

    @Override
    public void scrollToSavedPosition() {
        layoutManager.scrollToPositionWithOffset(directory.getScrollPosition(), directory.getScrollOffset());
    }

    @Override
    public void saveScrollPosition() {
        // Saves the first laid-out child's adapter position and its top in pixels. For example,
        // item 12 scrolled 30 px above the list top saves 12 and -30, which
        // scrollToPositionWithOffset restores. With no children both values stay 0.
        View startView = layoutManager.getChildAt(0);
        int topView = 0;
        int position = 0;
        if (startView != null) {
            position = layoutManager.getPosition(startView);
            topView = startView.getTop();
        }
        directory.setScrollPosition(position);
        directory.setScrollOffset(topView);
    }

    @Override
    protected void appendData(List data) {
        adapter.setGroups(data);
    }

    @Override
    protected void addDecoration() {
        // Spacing is read from a dimension resource and truncated to whole pixels.
        recyclerView.addItemDecoration(new GridItemDecoration((int) activity.getResources().getDimension(DimenRes.grid_spacing)));
    }

    @Override
    public void show(ViewGroup container) {
        // Registered only while shown; hide unregisters before the superclass hides.
        EventBus.getInstance().register(this);
        super.show(container);
    }

    @Override
    public void hide() {
        EventBus.getInstance().unregister(this);
        super.hide();
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        if (layoutManager != null) {
            // Re-reads the same setting initAdapter used, then redraws the items for the new span
            // count.
            layoutManager.setSpanCount(GridSettings.getInstance().getDisplayMode());
            adapter.notifyCheckChanged();
        }
    }

    @Subscribe
    public void onDataChange(ActionEvent event) {
        refresh();
    }

    @Subscribe
    public void onDataChange(AlbumChangeEvent event) {
        refresh();
    }

    @Subscribe
    public void onDataChange(RefreshEvent2 event) {
        refresh();
    }

    @Subscribe
    public void onSDLogoChange(SDLogoChangeEvent event) {
        if (adapter != null) adapter.notifyCheckChanged();
    }

    @Subscribe
    public void onSortTypeChange(SettingEvent event) {
        refresh();
    }
}
