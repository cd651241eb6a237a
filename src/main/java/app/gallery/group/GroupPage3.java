/*
 * Base for the privacy album pages. It inflates the shared page layout, then lets subclasses build
 * their adapter and load data, and relays selection events to AlbumPrivacyActivity. Subclasses
 * supply the adapter-facing methods. The selection listener callbacks here turn count and mode
 * changes into activity updates and a selection reset into reloadData.
 */
package app.gallery.group;

import android.view.View;

import app.core.ViewUtil;
import app.filepaths.SelectionManager2;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsGroupG;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import java.util.List;

public abstract class GroupPage3 extends AddGroupFragment implements SelectionManager2.SelectionListener {
    protected final GroupEntity group;
    protected AutoRefreshLayout refreshLayout;
    protected SlidingSelectLayout selectLayout;
    protected GalleryRecyclerView recyclerView;
    protected View emptyView;

    public GroupPage3(BaseActivity activity, GroupEntity group) {
        super(activity);
        this.group = group;
        // initData is abstract and runs inside this constructor, before any subclass constructor
        // body. A subclass field given an initializer would be reassigned after initData sets it.
        this.initViews();
        this.initData();
    }

    private void initViews() {
        this.rootView = this.activity.getLayoutInflater().inflate(ResourceIdsGroupG.privacy_album_page, null);
        this.refreshLayout = (AutoRefreshLayout) this.rootView.findViewById(ResourceIds2.refresh_layout);
        this.selectLayout = (SlidingSelectLayout) this.rootView.findViewById(ResourceIds2.sliding_select_layout);
        this.recyclerView = (GalleryRecyclerView) this.rootView.findViewById(ResourceIds2.recycler_view);
        this.refreshLayout.setRecyclerView(this.recyclerView);
        this.recyclerView.addItemDecoration(new GridItemDecoration(2));
        // The list starts hidden; subclasses call setEmptyView only after their data has loaded.
        this.recyclerView.setVisibility(View.GONE);
        this.emptyView = this.rootView.findViewById(ResourceIds2.empty_view);
        ViewUtil.bindGroupHeader(this.emptyView, new GroupEntity(12, this.activity.getString(ResourceIds3.empty_view_text)));
    }

    protected abstract void initData();

    public abstract void reloadData();

    /**
     * The activity passed in must be an AlbumPrivacyActivity, or these casts throw
     * ClassCastException.
     */
    @Override
    public void onCountChanged(int count) {
        ((AlbumPrivacyActivity) this.activity).updateSelectCount(count);
    }

    @Override
    public void onSelectionReset() {
        this.reloadData();
    }

    @Override
    public void onSelectModeChanged(boolean enter) {
        this.refreshLayout.setSelectMode(enter);
        ((AlbumPrivacyActivity) this.activity).setPanelVisible(enter);
    }

    public abstract List getItems();

    public abstract void updateSpanCount();

    public abstract void refreshAdapter();

    @Override
    public boolean onBackPressed() {
        // Back is consumed while in select mode and handled by onEmptyClick, which the subclasses
        // use to leave select mode; otherwise false lets the caller handle back.
        if (this.getSelectionManager().isSelectMode()) {
            this.onEmptyClick();
            return true;
        }
        return false;
    }

    public abstract SelectionManager2 getSelectionManager();

    public abstract List getSelectedItems();

    public abstract void setSelectMode(boolean select);
}
