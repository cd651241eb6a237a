/*
 * Vertical list form of the group page, backed by GroupListAdapter with no item decoration. Like
 * the grid form, it listens on the EventBus only while shown. Action, album, refresh and setting
 * events trigger a reload, while SD logo changes only redraw the selection.
 */
package app.gallery.group;

import event.Subscribe;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupDirectory;

import event.ActionEvent;
import event.AlbumChangeEvent;
import event.EventBus;
import event.RefreshEvent2;
import event.SDLogoChangeEvent;
import event.SettingEvent;
import gallery.adapter.GroupListAdapter;

import java.util.List;

public class ListGroupView extends AbstractGroupView {
    private GroupListAdapter adapter;
    private LinearLayoutManager layoutManager;

    public ListGroupView(BaseActivity activity, GroupDirectory directory, int loadMode) {
        super(activity, directory, loadMode);
    }

    public ListGroupView(BaseActivity activity, GroupDirectory directory, int loadMode, int sourceType) {
        super(activity, directory, loadMode, sourceType);

    }

    @Override
    protected boolean canSelectItem(int position) {
        // Whether a row may be dragged is decided by the adapter's isMovable.
        return adapter.isMovable(position);
    }

    @Override
    public List getItems() {
        return adapter.getItems();
    }

    @Override
    protected void initAdapter() {
        // Called from the superclass constructor after itemTouchHelper and selectionManager are
        // built.
        adapter = new GroupListAdapter(activity, itemTouchHelper, recyclerView, selectionManager, loadMode);
        adapter.setHasStableIds(false);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void refreshAdapter() {
        adapter.refreshSelection();
    }

    @Override
    protected void fillAdapter(List data) {
        adapter.setItems(data);
    }

    @Override
    public void scrollToSavedPosition() {
        layoutManager.scrollToPositionWithOffset(directory.getScrollPosition(), directory.getScrollOffset());
    }

    @Override
    public void saveScrollPosition() {
        // Records the first laid-out row's adapter position and top offset. A row at position 5
        // whose top sits 20 px above the list saves 5 and -20, and an empty list saves 0 and 0.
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


    /**
     * Left empty, so rows get no added spacing.
     */
    @Override
    protected void addDecoration() {

    }

    @Override
    public void show(ViewGroup container) {
        // Registered only while the page is shown; hide unregisters before the superclass hides.
        EventBus.getInstance().register(this);
        super.show(container);
    }

    @Override
    public void hide() {
        EventBus.getInstance().unregister(this);
        super.hide();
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
        // Only the selection display is redrawn; no reload happens.
        if (adapter != null) adapter.refreshSelection();
    }

    @Subscribe
    public void onSortTypeChange(SettingEvent event) {
        refresh();
    }
}
