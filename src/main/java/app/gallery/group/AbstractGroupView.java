/*
 * Base for pages that show the groups of a GroupDirectory in a RecyclerView and let the user
 * select them. The constructor inflates the layout, then wires an ItemTouchHelper, a
 * SelectionManager and the subclass adapter, so subclass hooks such as addDecoration and
 * initAdapter run before the subclass constructor body does. defaultData chooses which AlbumUtils
 * query supplies the groups. onDataLoaded takes the resulting list of GroupEntity, fills the
 * adapter, trims the selection, updates the host activity and restores scroll. SelectionManager
 * callbacks and the back key are forwarded to the host, which may be a GroupListActivity or a
 * GroupOperationActivity.
 */
package app.gallery.group;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGroupActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.DragCallback;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import app.filepaths.AlbumUtils;
import app.filepaths.SelectionManager;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;

import java.util.List;

public abstract class AbstractGroupView extends AddGroupFragment implements SelectionManager.SelectionListener {

    protected SelectionManager selectionManager;
    protected GroupDirectory directory;
    protected LottieAnimationView loadingView;
    protected GalleryRecyclerView recyclerView;
    protected View emptyView4;
    protected int loadMode;
    protected int sourceType;
    protected ItemTouchHelper itemTouchHelper;

    /**
     * Uses load mode 0, the mode in which the operation button is active and select mode is not
     * entered on start.
     */
    public AbstractGroupView(BaseActivity activity, GroupDirectory directory, int sourceType) {
        this(activity, directory, 0, sourceType);
    }

    /**
     * Fields are assigned before initViews and initBehavior because both read loadMode. Subclass
     * fields set from initAdapter must be declared without initializers, or Java resets them after
     * this constructor returns.
     */
    public AbstractGroupView(BaseActivity activity, GroupDirectory directory, int loadMode, int sourceType) {
        super(activity);
        this.directory = directory;
        this.loadMode = loadMode;
        this.sourceType = sourceType;

        initViews();
        initBehavior();
    }

    /**
     * Must run after initViews, since it attaches to recyclerView and starts loadingView.
     * selectionManager and itemTouchHelper are created before initAdapter because the subclass
     * adapters receive both.
     */
    private void initBehavior() {
        DragCallback selectCallback = new DragCallback(this::canSelectItem);
        itemTouchHelper = new ItemTouchHelper(selectCallback);
        // With long-press drag off, a drag only starts when code calls the helper directly; the
        // callback asks canSelectItem for each position.
        selectCallback.setLongPressDragEnabled(false);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();

        selectionManager = new SelectionManager();
        selectionManager.setListener(this);
        initAdapter();
        // Load mode 1 opens the page already in select mode.
        if (loadMode == 1) {
            enterSelectMode();
        }
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupG.layout_group_list, null);
        loadingView = rootView.findViewById(ResourceIds2.loading_view);
        recyclerView = rootView.findViewById(ResourceIds2.recycler_view);
        // addDecoration is a subclass hook called while the superclass constructor is still
        // running, so it may only use fields set by this point.
        addDecoration();
        recyclerView.setHasFixedSize(false);
        emptyView4 = rootView.findViewById(ResourceIds2.empty_view);
        View view = rootView.findViewById(ResourceIds2.operation_button);
        // Only mode 0 gets a click listener, so in other modes tapping the transparent button does
        // nothing here.
        if (loadMode == 0) view.setOnClickListener(this);
        // The button is only visible in the default load mode
        view.setAlpha(loadMode == 0 ? 1f : 0f);
    }

    @Override
    public boolean isCheckable() {
        // selectionManager is null until initBehavior runs, so this reports false during
        // construction.
        return selectionManager != null && selectionManager.isSelectMode();
    }

    @Override
    public void onEmptyClick() {
        // Does nothing outside select mode; otherwise it leaves select mode and redraws the check
        // state.
        if (selectionManager.isSelectMode()) {
            selectionManager.setSelectMode(false);
            refreshAdapter();
        }
    }

    protected abstract boolean canSelectItem(int position);

    public void setSelectAll(boolean selectAll) {
        // Both branches leave the page in select mode, even when clearing.
        if (!selectionManager.isSelectMode()) selectionManager.setSelectMode(true);

        if (!selectAll) {
            selectionManager.clearSelection();
        } else {
            // Selects every item the adapter currently holds.
            selectionManager.replaceSelection(getItems());
        }
        refreshAdapter();
    }

    /**
     * defaultData reads the group from this field, so it is replaced before refresh.
     */
    public void setDirectory(GroupDirectory directory) {
        this.directory = directory;
        refresh();
    }

    public abstract List getItems();

    public List getSelectedItems() {
        return selectionManager.getSelected();
    }

    protected abstract void initAdapter();

    protected abstract void refreshAdapter();

    protected abstract void fillAdapter(List data);

    public abstract void scrollToSavedPosition();

    public abstract void saveScrollPosition();

    /**
     * Public entry that hands data straight to the subclass appendData.
     */
    public void setData(List data) {
        appendData(data);
    }

    protected abstract void appendData(List data);

    protected abstract void addDecoration();

    public void enterSelectMode() {
        selectionManager.setSelectMode(true);
        refreshAdapter();
    }

    @Override
    public void onCountChanged(int count) {
        // Hosts of any other type are not told about count changes.
        if (activity instanceof GroupListActivity) {
            ((GroupListActivity) activity).onSelectedCountChanged(count);
        } else if (activity instanceof GroupOperationActivity) {
            ((GroupOperationActivity) activity).setTitleCount(count);
        }
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        if (activity instanceof GroupListActivity) {
            ((GroupListActivity) activity).setEditModeVisible(selectMode);
        } else if (activity instanceof GroupOperationActivity) {
            ((GroupOperationActivity) activity).resetTitle(selectMode);
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first; the operation button then opens GroupOperationActivity for
        // this directory's group and source type.
        super.onClick(v);
        if (v.getId() == ResourceIds2.operation_button) {
            GroupOperationActivity.launchForEntity(activity, directory.getGroup(), sourceType);
        }
    }

    @Override
    protected Object defaultData() {
        // In load modes 1 and 2 a group with id 0 loads its children
        if (loadMode == 1 && directory.getGroup().getGroupId() == 0) {
            return AlbumUtils.loadGroupChildren(activity, directory.getGroup(), sourceType);
        } else if (loadMode == 2 && directory.getGroup().getGroupId() == 0) {
            return AlbumUtils.loadGroupChildren(activity, directory.getGroup(), sourceType);
        } else {
            // Every other case, including a group with id 0 in mode 0, loads the group's own
            // content.
            return AlbumUtils.loadGroupContent(activity, directory.getGroup(), sourceType);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press when it only closes select mode.
        if (selectionManager.isSelectMode()) {
            onEmptyClick();
            return true;
        }
        return false;
    }

    @Override
    protected void onDataLoaded(Object resultData) {
        // Unchecked cast: the result must be a list of GroupEntity.
        List<GroupEntity> list = (List<GroupEntity>) resultData;
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
        fillAdapter(list);
        // The selection is trimmed to groups that still exist only in mode 0; an empty result
        // there also closes select mode.
        if (selectionManager.isSelectMode() && loadMode == 0) {
            selectionManager.retainSelection(list);
            if (list.isEmpty()) onEmptyClick();
        }
        if (activity instanceof GroupListActivity) {
            ((GroupListActivity) activity).onSelectionChanged(!list.isEmpty());
            ((GroupListActivity) activity).onDataTypeChanged(list.size());
            ((GroupListActivity) activity).refreshTitle();
        } else if (activity instanceof GroupOperationActivity) {
            ((GroupOperationActivity) activity).updateButtons();
        }
        // Set after filling, so the empty view reflects the new list.
        recyclerView.setEmptyView(emptyView4);
        // The host must be a BaseGroupActivity or this cast throws. A pending current group takes
        // priority over the saved scroll position and is cleared after one use, even when it is
        // not found.
        GroupEntity currentGroup = ((BaseGroupActivity) activity).getCurrentGroup();
        if (currentGroup != null) {
            // indexOf matches by GroupEntity.equals; -1 means absent, and then no scroll happens.
            int position = list.indexOf(currentGroup);
            if (position > -1) {
                recyclerView.scrollToPosition(position);
            }
            ((BaseGroupActivity) activity).setCurrentGroup(null);
        } else {
            // The saved position is restored once per pending flag, which is then cleared.
            if (directory.isRestorePending()) {
                scrollToSavedPosition();
                directory.clearRestorePending();
            }
        }
    }

}
