/*
 * Shows groups of similar photos from a scan as a sectioned grid in select mode, with everything
 * selected, and offers share, delete, move and menu actions on the selection. The groups arrive
 * through DataCache under "group_entity". interceptCreate copies them, and setupList shows them at
 * once. getExtraData drops entries whose files are gone, renumbers group titles and writes the
 * result back to the cache. onExtraLoaded takes a group list and updates the adapter, select mode
 * and loading animation. Selection callbacks from SelectionManager2 keep the title count, the
 * select-all button and favoriteMode in step.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SectionItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adapters.SimilarPhotoAdapter;
import event.Subscribe;
import app.util.FileUtils;
import util.ToastUtils;
import app.core.ImageActions;
import app.core.ViewUtil;
import app.dialog.MessageDialog;
import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager2;
import event.ActionEvent;
import menu.DataItem;
import util.DataCache;

import res.Ids;
import res.Layouts;
import res.Strings;

public class SimilarPhotoActivity extends BasePreviewActivity implements SelectionManager2.SelectionListener {

    private SlidingSelectLayout selectLayout;
    private GalleryRecyclerView recyclerView;
    private View emptyView;

    private SimilarPhotoAdapter adapter;
    private LottieAnimationView loadingAnimation;
    /**
     * Working copy made in interceptCreate; getExtraData removes emptied groups from it and it is
     * cached again.
     */
    private List groups;
    private GridLayoutManager layoutManager;

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        List groups = (List) DataCache.get("group_entity", false);
        if (groups == null) {
            // Nothing to show, close right away
            finish();
            return true;
        }
        // Shallow copy. Removing whole groups in getExtraData leaves the caller's list intact, but
        // image removal still changes the shared group objects.
        this.groups = new ArrayList(groups);
        return super.interceptCreate(savedInstanceState);
    }

    public static void start(Context context, List groups) {
        Intent intent = new Intent(context, SimilarPhotoActivity.class);
        // The list goes through DataCache under "group_entity", not through Intent extras. The
        // key must match the one read in interceptCreate and written in getExtraData.
        DataCache.put("group_entity", groups);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_similar_photo;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        toolbarLayout.setTitle(getString(Strings.similar_photos));
        selectLayout = findViewById(Ids.sliding_select_layout);
        recyclerView = findViewById(Ids.recycler_view);
        recyclerView.addItemDecoration(new GridItemDecoration(2));
        // The list starts hidden behind the loading animation, which onExtraLoaded later cancels
        // and hides.
        recyclerView.setVisibility(View.GONE);
        loadingAnimation = findViewById(Ids.loading_view);
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.playAnimation();
        emptyView = findViewById(Ids.empty_view);
        TextView textView = emptyView.findViewById(Ids.empty_text);
        textView.setText(getString(Strings.no_similar_photos));
        emptyView.findViewById(Ids.empty_button).setVisibility(View.GONE);
        setupList();
    }

    /**
     * Shows the groups as passed, before getExtraData drops missing files, then selects everything
     * when there is anything to show.
     */
    private void setupList() {
        setupLayoutManager();
        // The adapter is created only once, and its selection listener is this activity, so
        // onCountChanged, onSelectionReset and onSelectModeChanged receive its events.
        if (adapter == null) {
            adapter = new SimilarPhotoAdapter(this);
            adapter.attachTo(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectHelper().setListener(this);
        }
        recyclerView.addItemDecoration(new SectionItemDecoration(this, adapter, adapter));
        onExtraLoaded(groups);
        // selectAll is skipped for a null or empty list, where there is nothing to select.
        if (groups != null && !groups.isEmpty()) {
            adapter.selectAll(true);
        }
    }

    @Override
    protected void onSelectChanged(boolean selected) {
        adapter.selectAll(selected);
    }

    @Override
    protected List getSelectedList() {
        // Copied into a new list so callers don't hold the selection helper's own collection.
        return new ArrayList(adapter.getSelectHelper().getSelectedItems());
    }

    @Override
    protected void initViews() {
        bottomContainer.findViewById(Ids.action_share).setOnClickListener(this);
        bottomContainer.findViewById(Ids.action_favorite).setVisibility(View.GONE);
        bottomContainer.findViewById(Ids.action_hide).setVisibility(View.GONE);
        bottomContainer.findViewById(Ids.action_delete).setOnClickListener(this);
        bottomContainer.findViewById(Ids.action_move).setOnClickListener(this);
        bottomContainer.findViewById(Ids.action_more).setOnClickListener(this);
    }

    @Override
    protected Object getExtraData() {
        try {
            // Drop entries whose files no longer exist, and groups left empty
            for (int i = 0; i < groups.size(); i++) {
                // Removing at j shifts the next image into j, so j-- makes it be checked next.
                // When a group empties, it is removed, i-- does the same for the following group,
                // and break leaves the image loop. Example: with [A holding 2 missing files, B], A
                // loses both images and is removed, i returns to 0, and B is then scanned as index
                // 0.
                for (int j = 0; j < ((ImageGroupEntity) groups.get(i)).getImages().size(); j++) {
                    String path = ((ImageEntity) ((ImageGroupEntity) groups.get(i)).getImages().get(j)).getPath();
                    if (TextUtils.isEmpty(FileUtils.getFileName(path)) || !new File(path).exists()) {
                        ((ImageGroupEntity) groups.get(i)).getImages().remove(j);
                        j--;
                        if (((ImageGroupEntity) groups.get(i)).getImages().size() <= 0) {
                            groups.remove(i);
                            i--;
                            break;
                        }
                    }
                }
            }

            // Titles are renumbered from 1 after pruning, so in the example above B gets the title
            // for group 1.
            for (int i = 0; i < groups.size(); i++) {
                ImageGroupEntity group = ((ImageGroupEntity) groups.get(i));
                group.setTitle(getString(Strings.similar_group_title, (i + 1)));
            }
        } catch (Exception ignored) {
        }

        // Writes the pruned list back under the key read by interceptCreate, replacing the list
        // that start stored.
        DataCache.put("group_entity", groups);
        return groups;
    }

    @Override
    protected void onExtraLoaded(Object data) {
        List groups = (List) data;
        adapter.setGroups(groups);
        // The title shows the selection as it stands before the mode checks below.
        titleView.setText(getString(Strings.selected_count, adapter.getSelectHelper().getSelectedItems().size()));
        recyclerView.setEmptyView(emptyView);
        // Select mode follows the content: it is left when there are no groups and entered when
        // there are, and each branch acts only when the mode differs.
        if (groups.isEmpty() && adapter.getSelectHelper().isSelectMode()) {
            adapter.exitSelectMode();
        } else if (!groups.isEmpty() && !adapter.getSelectHelper().isSelectMode()) {
            adapter.enterSelectMode();
        }
        loadingAnimation.cancelAnimation();
        loadingAnimation.setVisibility(View.GONE);
    }

    @Override
    protected void onMoreClick() {
        // More than 150 selected items shows a toast and shares nothing; exactly 150 are still
        // shared.
        if (adapter.getSelectHelper().getSelectedItems().size() > 150) {
            ToastUtils.show(this, Strings.share_limit_exceeded);
            return;
        }
        ImageActions.shareImages(this, adapter.getSelectHelper().getSelectedItems());
    }

    protected boolean isMoreActionEnabled() {
        return false;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    protected void onMoreAction() {
    }

    @Override
    public void onCountChanged(int count) {
        titleView.setText(getString(Strings.selected_count, count));
        // The select-all button is marked only when the count equals the selectable count, e.g. 12
        // of 12 but not 11 of 12.
        setSelectState(count == adapter.getSelectableCount());
        // Read by getMainList to choose between the add-favorite and remove-favorite entries.
        favoriteMode = adapter.getSelectHelper().isAllSelected();
    }

    @Override
    public void onSelectionReset() {
        adapter.refreshSelection();
    }

    private void setSelectState(boolean isAllSelected) {
        selectButton.setSelected(isAllSelected);
    }

    @Override
    public void onSelectModeChanged(boolean visible) {
        // Any mode change resets the title to zero selected and clears the select-all button.
        // Entering shows flipper child 1 and slides the bottom bar in; leaving shows child 0 and
        // only plays the hide animation on the bar.
        titleView.setText(getString(Strings.selected_count, 0));
        setSelectState(false);
        if (visible) {
            viewFlipper.setDisplayedChild(1);
            bottomContainer.clearAnimation();
            bottomContainer.setVisibility(View.VISIBLE);
            bottomContainer.startAnimation(showAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            bottomContainer.clearAnimation();
            bottomContainer.startAnimation(hideAnimation);
        }
    }

    @Override
    public List getMainList() {
        List itemEntityList = adapter.getSelectHelper().getSelectedItems();
        List<DataItem> list = new ArrayList<>();
        list.add(DataItem.create(Strings.move_to));
        list.add(DataItem.create(Strings.copy_to));

        // Rotate is offered only when AlbumUtils.hasUnfilteredImage reports false for the
        // selection; set-as also needs exactly one selected item.
        if (!AlbumUtils.hasUnfilteredImage(itemEntityList)) {
            list.add(DataItem.create(Strings.rotate));
        }
        list.add(DataItem.create(favoriteMode ? Strings.remove_favorite : Strings.add_favorite));
        if (itemEntityList.size() == 1 && !AlbumUtils.hasUnfilteredImage(itemEntityList)) {
            list.add(DataItem.create(Strings.set_as));
        }

        list.add(DataItem.create(Strings.details));

        return list;
    }

    @Subscribe
    public void onDataChange(ActionEvent event) {
        // Guards against events that arrive before setupList has created the adapter.
        if (adapter != null && adapter.getSelectHelper() != null) {
            favoriteMode = adapter.getSelectHelper().isAllSelected();
        }
        reloadData();
    }

    private void setupLayoutManager() {
        layoutManager = new GridLayoutManager(this, GridSettings.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        // Group headers span the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items other than headers take one cell, so with 4 columns a header takes all 4.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open preview gets back first; only when it doesn't consume the press does the exit
        // dialog logic run.
        if (previewLayout != null && previewLayout.onBackPressed()) {
            return;
        }
        // A press that ViewUtil.isDoubleClick reports as a repeat is ignored, and no second dialog
        // is built.
        if (ViewUtil.isDoubleClick()) {
            return;
        }
        new MessageDialog(this, getString(Strings.exit_scan_title), getString(Strings.exit_similar_scan_message),
                this::onExitClick).show();
    }

    private void onExitClick(View v) {
        finish();
    }
}
