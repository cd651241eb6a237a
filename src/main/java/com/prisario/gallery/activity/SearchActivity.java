/*
 * Searches the device's media through a home panel and a results panel. The home panel lists
 * suggestion groups, albums, tags and saved history; getExtraData gathers these and onExtraLoaded
 * shows them. Any change to the search keys goes to onSearchChanged, which schedules a
 * DebouncedRunner. Its onDebounced callback queries MediaDatabase and passes the lists to
 * updateResults through runOnUiThread. One AlbumGroupAdapter3 holds three selectors (image, album,
 * folder), and each has its own listener; all of them send mode changes to switchSearchMode, which
 * swaps the toolbar and bottom bars. Event-bus subscribers reload the home data or rerun the
 * search when media changes.
 */
package com.prisario.gallery.activity;

import event.Subscribe;
import app.core.ImageActions;
import app.core.ViewUtil;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.view.NewSearchView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.search.SearchView;

import app.core.GalleryConstants;
import app.filepaths.AlbumUtils;
import app.filepaths.DebouncedRunner;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager;
import app.filepaths.SelectionManager2;

import app.dialog.GroupInfoDialog;
import app.dialog.MessageDialog;

import util.DensityUtils;
import util.KeyboardUtils;
import util.ListUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import event.ActionEvent;
import event.AlbumChangeEvent;
import event.AlbumDataChangeEvent;
import event.ColumnsChangeEvent;
import event.EventBus;
import event.EventKey;
import event.ImageRotateEvent;
import event.SearchInsertEvent;
import event.RefreshEvent2;
import event.SDLogoChangeEvent;

import util.BackgroundExecutor;

import app.theme.ThemeColors;
import app.theme.ThemeManager;

import decoration.SpacingDecoration;

import app.resources.DimenRes;
import res.Layouts;
import res.Strings;
import app.ids.ViewIds;

import gallery.adapter.AlbumAdapter3;
import gallery.adapter.AlbumGroupAdapter3;
import gallery.adapter.GroupAdapter2;
import gallery.adapter.SearchKeyAdapter;

import database.MediaDatabase;

import menu.DataItem;

/**
 * Acts as its own listener for search-key taps, search-view changes and the debounced search
 * callback, so all search flow meets in this class.
 */
public class SearchActivity extends BasePreviewActivity implements SearchKeyAdapter.OnSearchKeyClickListener, SearchView.SearchListener, DebouncedRunner.DebounceCallback {
    
    private NewSearchView searchView;
    private ViewGroup selectionBar;
    private ViewGroup defaultBar;
    private AlbumGroupAdapter3 imageAdapter;
    private View searchHomePanel;
    private View searchResultPanel;
    /**
     * Created lazily by the first onSearchChanged call and reused for every later search.
     */
    private DebouncedRunner searchLoader;
    private SlidingSelectLayout slidingSelectLayout;
    private GalleryRecyclerView searchKeyRecycler;
    private GalleryRecyclerView albumRecycler;
    private GalleryRecyclerView tagRecycler;
    private ConstraintLayout historyAnchor;
    private FlexboxLayout historyLayout;
    private Group searchKeyGroup;
    private Group albumGroup;
    private Group tagGroup;
    private Group historyGroup;
    private GroupAdapter2 searchKeyAdapter;
    private GalleryRecyclerView resultRecycler;
    private AlbumAdapter3 albumAdapter;
    private GroupAdapter2 tagAdapter;
    private SearchKeyAdapter resultAdapter;
    private GalleryRecyclerView imageRecycler;
    private View progressView;
    private ProgressBar progressBar;
    private View emptyResultView;
    /**
     * False only when the home panel has no suggestion, album or tag entries, and onExtraLoaded
     * sets it. Clearing a search, pressing back and choosing the start panel all read it to decide
     * between the home panel and the results or empty view.
     */
    private boolean hasSearchText = true;

    /**
     * Rebuilds the history chips from scratch, so the layout always matches the list passed in,
     * whose order is newest first. Each chip's listener captures its own keyword string.
     */
    private void showSearchHistory(List<String> searchKeys) {
        historyLayout.removeAllViews();
        for (int i = 0; i < searchKeys.size(); i++) {
            String key = searchKeys.get(i);
            View item = getLayoutInflater().inflate(Layouts.item_search_key, null);
            TextView keyTextView = item.findViewById(ViewIds.search_history_key);
            keyTextView.setMaxLines(1);
            keyTextView.setEllipsize(TextUtils.TruncateAt.END);
            keyTextView.setGravity(Gravity.START);
            keyTextView.setText(key);
            item.setOnClickListener(new SearchKeyClickListener(searchKeys.get(i)));
            historyLayout.addView(item);
        }
    }

    /**
     * Runs at the end of every switchSearchMode call, so entering or leaving selection always
     * starts the title at zero with select-all cleared.
     */
    private void resetSelectionCount() {
        titleView.setText(getString(Strings.selected_count, 0));
        selectButton.setSelected(false);
    }

    /**
     * Rebuilt on column and configuration changes. The grid has columns × displayMode spans, so
     * both the image column count and the album display count divide it evenly. Example: 4 columns
     * and displayMode 3 give 12 spans. A header takes all 12, an album or folder cell takes 12/3 =
     * 4 (three per row), and an image takes 12/4 = 3 (four per row).
     */
    private void setupLayoutManagers() {
        LinearLayoutManager keyLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        searchKeyRecycler.setLayoutManager(keyLayoutManager);

        LinearLayoutManager albumLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        albumRecycler.setLayoutManager(albumLayoutManager);

        LinearLayoutManager tagLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        tagRecycler.setLayoutManager(tagLayoutManager);

        resultRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        final GridLayoutManager imageLayoutManager = new GridLayoutManager(this, GridSettings.getInstance().getColumnCount() * GridSettings.getInstance().getDisplayMode());
        imageRecycler.setLayoutManager(imageLayoutManager);
        imageLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // The lookup reads GridSettings on every call, so the span count must be rebuilt
                // whenever those settings change, or the divisions stop matching the grid.
                if (imageAdapter.isHeaderPosition(position)) {
                    return imageLayoutManager.getSpanCount();
                }
                if (imageAdapter.isAlbumRange(position) || imageAdapter.isFolderRange(position)) {
                    return imageLayoutManager.getSpanCount() / GridSettings.getInstance().getDisplayMode();
                }
                return imageLayoutManager.getSpanCount() / GridSettings.getInstance().getColumnCount();
            }
        });
    }

    /**
     * Attached to the folder selector in initAdapters. It acts only while that selector is in
     * select mode. Rename stays disabled for any folder selection, and detail is enabled only for
     * zero or one selected folder.
     */
    private final SelectionManager.SelectionListener imageSelectionListener = new SelectionManager.SelectionListener() {

        @Override
        public void onCountChanged(int count) {
            if (imageAdapter.getFolderSelectorPublic().isSelectMode()) {
                titleView.setText(getString(Strings.selected_count, count));
                boolean allSelected = count == imageAdapter.getFolderCount();
                selectButton.setSelected(allSelected);
                defaultBar.findViewById(ViewIds.search_rename).setEnabled(false);
                defaultBar.findViewById(ViewIds.search_rename).setAlpha(0.3f);
                if (count > 1) {
                    defaultBar.findViewById(ViewIds.search_detail).setEnabled(false);
                    defaultBar.findViewById(ViewIds.search_detail).setAlpha(0.3f);
                } else {
                    defaultBar.findViewById(ViewIds.search_detail).setEnabled(true);
                    defaultBar.findViewById(ViewIds.search_detail).setAlpha(1f);
                }
            }
        }

        @Override
        public void onSelectModeChanged(boolean selectMode) {
            switchSearchMode(selectMode);
        }
    };

    /**
     * Attached to the album selector. Rename is disabled when more than one album is selected, or
     * when the single selected album is a system bucket. Detail is enabled for zero or one.
     * Example: one system bucket selected gives rename off and detail on; two albums give both
     * off.
     */
    private final SelectionManager.SelectionListener groupSelectionListener = new SelectionManager.SelectionListener() {

        @Override
        public void onCountChanged(int count) {
            if (imageAdapter.getAlbumSelectorPublic().isSelectMode()) {
                titleView.setText(getString(Strings.selected_count, count));
                // The count > 0 test keeps the select-all button unchecked when there are no
                // albums at all.
                boolean isSelectedAll = count > 0 && count == imageAdapter.getAlbumCount();
                selectButton.setSelected(isSelectedAll);

                if (count > 1) {
                    defaultBar.findViewById(ViewIds.search_rename).setEnabled(false);
                    defaultBar.findViewById(ViewIds.search_rename).setAlpha(0.3f);
                    defaultBar.findViewById(ViewIds.search_detail).setEnabled(false);
                    defaultBar.findViewById(ViewIds.search_detail).setAlpha(0.3f);
                } else {
                    // The cast assumes the album selector holds GroupEntity items; with count == 1
                    // the get(0) index is present.
                    if (count == 1 && AlbumUtils.isSystemBucket((GroupEntity) imageAdapter.getAlbumSelectorPublic().getSelected().get(0))) {
                        defaultBar.findViewById(ViewIds.search_rename).setEnabled(false);
                        defaultBar.findViewById(ViewIds.search_rename).setAlpha(0.3f);
                    } else {
                        defaultBar.findViewById(ViewIds.search_rename).setEnabled(true);
                        defaultBar.findViewById(ViewIds.search_rename).setAlpha(1f);
                    }
                    defaultBar.findViewById(ViewIds.search_detail).setEnabled(true);
                    defaultBar.findViewById(ViewIds.search_detail).setAlpha(1f);
                }
            }
        }

        @Override
        public void onSelectModeChanged(boolean selectMode) {
            switchSearchMode(selectMode);
        }
    };

    /**
     * Attached to the image selector. favoriteMode copies the same isAllSelected flag that
     * getMainList uses to choose between favorite and cancel-favorite.
     */
    private final SelectionManager2.SelectionListener dataSelectionListener = new SelectionManager2.SelectionListener() {

        @Override
        public void onCountChanged(int count) {
            titleView.setText(getString(Strings.selected_count, count));
            boolean isSelectedAll = count > 0 && count == imageAdapter.getImageCount();
            selectButton.setSelected(isSelectedAll);
            favoriteMode = imageAdapter.getImageSelectorPublic().isAllSelected();
        }

        @Override
        public void onSelectModeChanged(boolean selectMode) {
            switchSearchMode(selectMode);
        }

        @Override
        public void onSelectionReset() {
            imageAdapter.refreshSelectionUi();
        }
    };

    /**
     * Shared by all three selectors. Child 1 of the flipper is shown in select mode and child 0
     * otherwise. Image selection shows selectionBar, while album or folder selection shows
     * defaultBar. clearAnimation runs first so a show or hide animation still in progress does not
     * overlap the new one.
     */
    private void switchSearchMode(boolean selectMode) {
        if (resultAdapter != null) {
            // Result key chips are highlighted only outside select mode.
            resultAdapter.setHighlighted(!selectMode);
        }
        if (selectMode) {
            viewFlipper.setDisplayedChild(1);
            bottomContainer.clearAnimation();
            if (imageAdapter.getImageSelectorPublic().isSelectMode()) {
                selectionBar.setVisibility(View.VISIBLE);
                defaultBar.setVisibility(View.GONE);
            } else {
                defaultBar.setVisibility(View.VISIBLE);
                selectionBar.setVisibility(View.GONE);
            }
            bottomContainer.setVisibility(View.VISIBLE);
            bottomContainer.startAnimation(showAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            bottomContainer.clearAnimation();
            bottomContainer.startAnimation(hideAnimation);
        }
        resetSelectionCount();

        if (selectMode) {
            ViewUtil.hideKeyboard(this);
        }
    }
    
    /**
     * Filters out images already in the adapter's list, using List.contains and so
     * ImageEntity.equals, and posts the rest as a SearchInsertEvent. Example: new [A, B, C]
     * against adapter list [B] posts [A, C]. onDebounced calls it only while the preview layout is
     * visible.
     */
    private void addUnselectedImages(List<ImageEntity> newImages) {
        List<ImageEntity> unselectedImages = new ArrayList<>();
        List<ImageEntity> currentSelected = imageAdapter.getImageList();

        for (ImageEntity image : newImages) {
            if (!currentSelected.contains(image)) {
                unselectedImages.add(image);
            }
        }
        EventBus.getInstance().post(SearchInsertEvent.create(unselectedImages));
    }

    /**
     * Click handler for one history chip. It adds the keyword as a search key and then submits it,
     * which moves the keyword to the front of the saved history.
     */
    class SearchKeyClickListener implements View.OnClickListener {
        
        String keyword;

        SearchKeyClickListener(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void onClick(View v) {
            searchView.addSearchKey(new SearchKeyEntity(0, keyword));
            onSearchSubmitted(keyword);
        }
    }

    /**
     * Order matters. The span lookup set in setupLayoutManagers dereferences imageAdapter, so the
     * adapter must exist before layout runs, and the selector listeners can be attached only after
     * the adapter is created. The three horizontal strips each get the same pair of decorations.
     */
    private void initAdapters() {
        reloadData();
        searchView.setSearchListener(this);

        searchKeyAdapter = new GroupAdapter2(this);
        searchKeyAdapter.setHasStableIds(false);
        searchKeyRecycler.setHasFixedSize(false);
        searchKeyRecycler.addItemDecoration(new GridItemDecoration(DensityUtils.dp2px(this, 2f)));
        searchKeyRecycler.addItemDecoration(new SpacingDecoration(DensityUtils.dp2px(this, 10f), 0));
        searchKeyRecycler.setAdapter(searchKeyAdapter);

        albumAdapter = new AlbumAdapter3(this);
        albumAdapter.setHasStableIds(false);
        albumRecycler.setHasFixedSize(false);
        albumRecycler.addItemDecoration(new GridItemDecoration(DensityUtils.dp2px(this, 2f)));
        albumRecycler.addItemDecoration(new SpacingDecoration(DensityUtils.dp2px(this, 10f), 0));
        albumRecycler.setAdapter(albumAdapter);

        tagAdapter = new GroupAdapter2(this);
        tagAdapter.setHasStableIds(false);
        tagRecycler.setHasFixedSize(false);
        tagRecycler.addItemDecoration(new GridItemDecoration(DensityUtils.dp2px(this, 2f)));
        tagRecycler.addItemDecoration(new SpacingDecoration(DensityUtils.dp2px(this, 10f), 0));
        tagRecycler.setAdapter(tagAdapter);

        resultAdapter = new SearchKeyAdapter(this, this);
        resultRecycler.setAdapter(resultAdapter);

        imageAdapter = new AlbumGroupAdapter3(this, new GroupEntity(9, null));
        imageAdapter.bindViews(slidingSelectLayout, imageRecycler);
        imageRecycler.setAdapter(imageAdapter);

        imageAdapter.getImageSelectorPublic().setListener(dataSelectionListener);
        imageAdapter.getAlbumSelectorPublic().setListener(groupSelectionListener);
        imageAdapter.getFolderSelectorPublic().setListener(imageSelectionListener);

        setupLayoutManagers();
    }

    /**
     * Must run before initAdapters, because that method uses the recyclers and searchView found
     * here; onViewReady keeps this order. The search view fills the toolbar width, since -1 is
     * MATCH_PARENT.
     */
    private void initViews2() {
        searchView = new NewSearchView(this);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(-1, (int) getResources().getDimension(DimenRes.search_view_height));
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMarginEnd(DensityUtils.dp2px(this, 16f));
        toolbarLayout.addCustomView(searchView, params);
        searchHomePanel = findViewById(ViewIds.search_history);
        searchResultPanel = findViewById(ViewIds.search_result);

        historyAnchor = findViewById(ViewIds.search_history_anchor);
        searchKeyGroup = findViewById(ViewIds.search_result_group);
        albumGroup = findViewById(ViewIds.search_album_group);
        tagGroup = findViewById(ViewIds.search_tag_group);
        historyGroup = findViewById(ViewIds.search_history_group);

        progressView = findViewById(ViewIds.search_progress);
        // The bar comes from rootView and takes the theme color. onSkinChanged re-tints it when
        // the skin changes.
        progressBar = rootView.findViewById(ViewIds.context_progress);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(ThemeManager.getInstance().getCurrentTheme().getAccentColor()));
        findViewById(ViewIds.search_history_title).setOnClickListener(this);
        searchKeyRecycler = findViewById(ViewIds.search_key_list);
        albumRecycler = findViewById(ViewIds.search_album_list);
        tagRecycler = findViewById(ViewIds.search_tag_list);
        historyLayout = findViewById(ViewIds.search_history_list);
        resultRecycler = findViewById(ViewIds.search_result_list);
        slidingSelectLayout = findViewById(ViewIds.search_recyclerview_layout);
        imageRecycler = findViewById(ViewIds.image_list);
        emptyResultView = findViewById(ViewIds.empty_text_view);
        // The empty view reuses the group header binding with the no-result text and stays hidden
        // until updateResults or onSearchCleared shows it.
        ViewUtil.bindGroupHeader(emptyResultView, new GroupEntity(9, getString(Strings.search_no_result)));
        emptyResultView.setVisibility(View.GONE);

        imageRecycler.setEmptyView(emptyResultView);
        imageRecycler.addItemDecoration(new GridItemDecoration(2));
    }

    /**
     * Compares raw screen coordinates with the view's bounds on screen. The inequalities are
     * strict, so the edges count as outside. Example: a 300×50 view at (100, 200) accepts x from
     * 101 to 399 and y from 201 to 249.
     */
    private boolean isTouchInsideView(float x, float y, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        return x > viewX && x < (viewX + viewWidth) && y > viewY && y < (viewY + viewHeight);
    }

    /**
     * Carries the home-panel lists from getExtraData to onExtraLoaded.
     */
    static class SearchResult {
        List firstSection;
        List<GroupEntity> albumSection;
        List tagSection;
        List<String> historyKeys;
    }

    /**
     * Does nothing unless the results panel is visible, so results that arrive after the user has
     * returned to the home panel do not change it. When all three lists are empty, the empty view
     * replaces the grid, the grid becomes INVISIBLE and the key strip is removed.
     */
    private void updateResults(List<ImageEntity> keyList, List<GroupEntity> albumList, List tagList, List<SearchKeyEntity> historyKeys) {
        if (searchResultPanel.getVisibility() == View.VISIBLE) {
            resultAdapter.setKeys(historyKeys);
            imageAdapter.setData(keyList, albumList, tagList);
            progressView.setVisibility(View.GONE);
            if (keyList.isEmpty() && albumList.isEmpty() && tagList.isEmpty()) {
                emptyResultView.setVisibility(View.VISIBLE);
                imageRecycler.setVisibility(View.INVISIBLE);
                resultRecycler.setVisibility(View.GONE);
            } else {
                resultRecycler.setVisibility(View.VISIBLE);
                resultAdapter.setKeys(historyKeys);
                emptyResultView.setVisibility(View.GONE);
                imageRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The select-all button acts through the adapter, which then reports counts through the
     * selector listeners.
     */
    @Override
    protected void onSelectChanged(boolean selected) {
        imageAdapter.setAllSelected(selected);
    }

    @Override
    public View getContentView() {
        return findViewById(ViewIds.search_recyclerview_layout);
    }

    /**
     * Returns a new list, so callers that change it do not change the selector's own list.
     */
    @Override
    protected List<ImageEntity> getSelectedList() {
        return new ArrayList<>(imageAdapter.getImageSelectorPublic().getSelectedItems());
    }

    /**
     * Sets up both bottom bars. The image bar hides cancel-favorite and move; the album/folder bar
     * shows detail and hides set-cover.
     */
    @Override
    protected void initViews() {
        selectionBar = findViewById(ViewIds.search_select_bar);
        selectionBar.findViewById(ViewIds.op_circle_detail).setOnClickListener(this);
        selectionBar.findViewById(ViewIds.op_cancel_favorite).setVisibility(View.GONE);
        selectionBar.findViewById(ViewIds.op_move).setVisibility(View.GONE);
        selectionBar.findViewById(ViewIds.op_delete).setOnClickListener(this);
        selectionBar.findViewById(ViewIds.op_share).setOnClickListener(this);
        selectionBar.findViewById(ViewIds.op_more).setOnClickListener(this);

        defaultBar = findViewById(ViewIds.search_tool);
        defaultBar.findViewById(ViewIds.search_copy).setOnClickListener(this);
        defaultBar.findViewById(ViewIds.search_move).setOnClickListener(this);
        defaultBar.findViewById(ViewIds.search_rename).setOnClickListener(this);
        defaultBar.findViewById(ViewIds.search_detail).setOnClickListener(this);
        defaultBar.findViewById(ViewIds.search_detail).setVisibility(View.VISIBLE);
        defaultBar.findViewById(ViewIds.search_set_album_cover).setVisibility(View.GONE);
    }

    /**
     * progressBar is null until initViews2 runs, hence the check.
     */
    @Override
    public void onSkinChanged(ThemeColors colors) {
        super.onSkinChanged(colors);
        if (progressBar != null) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(colors.getAccentColor()));
        }
    }

    /**
     * Collects suggestion groups, albums, tags and saved history in one object, which is handed to
     * onExtraLoaded.
     */
    @Override
    protected Object getExtraData() {
        SearchResult searchResult = new SearchResult();
        searchResult.firstSection = MediaDatabase.getInstance().getSuggestionGroups(SearchActivity.this);
        searchResult.albumSection = MediaDatabase.getInstance().getAlbumGroups();
        searchResult.tagSection = MediaDatabase.getInstance().getTagGroups();
        searchResult.historyKeys = AlbumUtils.getSavedStringList();
        return searchResult;
    }

    /**
     * Each home section is shown only when its list is non-empty. History does not count toward
     * hasSearchText.
     */
    @Override
    protected void onExtraLoaded(Object result) {
        SearchResult searchResult = (SearchResult) result;
        
        hasSearchText = !(searchResult.firstSection.isEmpty() && searchResult.albumSection.isEmpty() && searchResult.tagSection.isEmpty());
        if (searchResult.firstSection.isEmpty()) {
            searchKeyGroup.setVisibility(View.GONE);
        } else {
            searchKeyGroup.setVisibility(View.VISIBLE);
            searchKeyAdapter.setItems(searchResult.firstSection);
        }

        if (searchResult.albumSection.isEmpty()) {
            albumGroup.setVisibility(View.GONE);
        } else {
            albumGroup.setVisibility(View.VISIBLE);
            albumAdapter.setItems(searchResult.albumSection);
        }

        if (searchResult.tagSection.isEmpty()) {
            tagGroup.setVisibility(View.GONE);
        } else {
            tagGroup.setVisibility(View.VISIBLE);
            tagAdapter.setItems(searchResult.tagSection);
        }

        if (searchResult.historyKeys.isEmpty()) {
            historyGroup.setVisibility(View.GONE);
        } else {
            historyGroup.setVisibility(View.VISIBLE);
            showSearchHistory(searchResult.historyKeys);
        }
        
        // The home panel appears only when it has content and no keys are entered. Keys restored
        // after recreation, or an empty home, lead to the results panel instead.
        if (hasSearchText && searchView.getSearchKeys().isEmpty()) {
            searchHomePanel.setVisibility(View.VISIBLE);
            searchResultPanel.setVisibility(View.GONE);
        } else {
            searchHomePanel.setVisibility(View.GONE);
            searchResultPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shares only up to 150 images. Example: 150 selected are shared, while 151 show the limit
     * toast.
     */
    @Override
    protected void onMoreClick() {
        if (imageAdapter.getImageSelectorPublic().getSelectedItems().size() > 150) {
            ToastUtils.show(this, Strings.selection_limit);
        } else {
            ImageActions.shareImages(this, imageAdapter.getImageSelectorPublic().getSelectedItems());
        }
    }

    /**
     * Builds the overflow menu for the current image selection, and the list order is the menu
     * order. Feedback is always added last.
     */
    @Override
    public List<DataItem> getMainList() {
        List<ImageEntity> selectedList = imageAdapter.getImageSelectorPublic().getSelectedItems();
        List<DataItem> mainList = new ArrayList<>();
        mainList.add(DataItem.create(Strings.item_crop));
        mainList.add(DataItem.create(Strings.item_set_as));
        // Rename and set-cover are offered only for a single image. Hide is omitted when every
        // selected item is a video.
        if (selectedList.size() == 1) {
            mainList.add(DataItem.create(Strings.item_rename));
        }
        if (!AlbumUtils.allVideos(selectedList)) {
            mainList.add(DataItem.create(Strings.item_hide));
        }
        // The favorite entry becomes cancel-favorite when the selector reports isAllSelected.
        mainList.add(DataItem.create(imageAdapter.getImageSelectorPublic().isAllSelected() ? Strings.item_cancle_favorite : Strings.item_favorite));
        if (selectedList.size() == 1 && !AlbumUtils.hasUnfilteredImage(selectedList)) {
            mainList.add(DataItem.create(Strings.empty_set_album_cover));
        }

        // Only one of detail or location appears, depending on whether any selected image is
        // unnamed.
        if (AlbumUtils.hasUnnamedImage(selectedList)) {
            mainList.add(DataItem.create(Strings.item_detail));
        } else {
            mainList.add(DataItem.create(Strings.item_location));
        }
        mainList.add(DataItem.create(Strings.item_feedback));
        return mainList;
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_search;
    }

    /**
     * Views come first, then adapters, then restored keys. The keys are posted to searchView so
     * they are applied after the current layout pass, using the same key that onSaveInstanceState
     * writes.
     */
    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        super.onViewReady(rootView, savedInstanceState);
        initViews2();
        initAdapters();
        if (savedInstanceState != null) {
            List<SearchKeyEntity> keyList = savedInstanceState.getParcelableArrayList("search_key_list");
            if (keyList != null && !keyList.isEmpty()) {
                searchView.post(() -> searchView.setSearchKeys(keyList));
            }
        }
    }

    /**
     * Leaves every selection mode that is active, so the selection bars reset after a move or
     * external change.
     */
    @Override
    protected void refreshData() {
        if (imageAdapter.getImageSelectorPublic().isSelectMode()) {
            imageAdapter.exitImageSelectMode();
        }
        if (imageAdapter.getAlbumSelectorPublic().isSelectMode()) {
            imageAdapter.exitAlbumSelectMode();
        }
        if (imageAdapter.getFolderSelectorPublic().isSelectMode()) {
            imageAdapter.exitFolderSelectMode();
        }
    }

    /**
     * themeMode holds the adapter position recorded by onImageEntityUpdated. The item view is
     * returned only when that position is currently bound; a negative or unbound position gives
     * null.
     */
    @Override
    public View getToolbarView() {
        if (themeMode < 0 || imageRecycler == null) {
            return null;
        }
        RecyclerView.ViewHolder target = imageRecycler.findViewHolderForAdapterPosition(themeMode);
        return target != null ? target.itemView : null;
    }

    /**
     * Exits image selection, or failing that album selection, then empties the results and returns
     * to the home panel. The empty view is shown when the home panel itself has nothing to show.
     */
    @Override
    public void onSearchCleared() {
        if (imageAdapter.getImageSelectorPublic().isSelectMode()) {
            imageAdapter.exitImageSelectMode();
        } else if (imageAdapter.getAlbumSelectorPublic().isSelectMode()) {
            imageAdapter.exitAlbumSelectMode();
        }
        imageAdapter.clearAll();
        searchHomePanel.setVisibility(View.VISIBLE);
        searchResultPanel.setVisibility(View.GONE);

        emptyResultView.setVisibility(hasSearchText ? View.GONE : View.VISIBLE);
    }

    /**
     * Only ACTION_DOWN is checked. The event is always passed on to super, so views still receive
     * the touch after the keyboard is hidden.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touching outside the focused input hides the keyboard and drops focus
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focusedView = getCurrentFocus();
            if (focusedView instanceof EditText) {
                if (!isTouchInsideView(ev.getRawX(), ev.getRawY(), focusedView)) {
                    KeyboardUtils.hideSoftInput(searchView, this);
                    focusedView.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * A null or empty keyword is ignored, since TextUtils.isEmpty covers both. The saved list
     * stays newest first without duplicates. Example: history [a, b, c]; submitting b gives [b, a,
     * c], and submitting d gives [d, a, b, c].
     */
    @Override
    public void onSearchSubmitted(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        List<String> searchKeys = AlbumUtils.getSavedStringList();
        if (!searchKeys.contains(keyword)) {
            // The group is made visible and its referenced views are refreshed before the new chip
            // is added, in case history was hidden because it was empty.
            historyGroup.setVisibility(View.VISIBLE);
            historyGroup.updatePreLayout(historyAnchor);
            searchKeys.add(0, keyword);
            AlbumUtils.saveStringList(searchKeys);
            showSearchHistory(searchKeys);
        } else if (searchKeys.contains(keyword)) {
            // Move an existing keyword to the top of the history
            searchKeys.remove(keyword);
            searchKeys.add(0, keyword);
            AlbumUtils.saveStringList(searchKeys);
            showSearchHistory(searchKeys);
        }
    }

    /**
     * Back is consumed in priority order: preview, image selection, album selection, folder
     * selection, then results back to home. The activity closes only when none of these applies,
     * or when the home panel has no content.
     */
    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.onBackPressed()) {
            return;
        }

        if (imageAdapter.getImageSelectorPublic().isSelectMode()) {
            imageAdapter.exitImageSelectMode();
            return;
        }
        if (imageAdapter.getAlbumSelectorPublic().isSelectMode()) {
            imageAdapter.exitAlbumSelectMode();
            return;
        }
        if (imageAdapter.getFolderSelectorPublic().isSelectMode()) {
            imageAdapter.exitFolderSelectMode();
            return;
        }
        if (hasSearchText && searchHomePanel.getVisibility() != View.VISIBLE) {
            searchView.setText("");
            imageAdapter.clearAll();
            searchHomePanel.setVisibility(View.VISIBLE);
            searchResultPanel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The double-click guard drops rapid repeat taps before the base class or any branch sees
     * them.
     */
    @Override
    public void onClick(View v) {
        if (ViewUtil.isDoubleClick()) {
            return;
        }
        super.onClick(v);
        int id = v.getId();
        if (id == ViewIds.search_history_title) {
            // History is cleared only after the user confirms. It saves an empty list and hides
            // the section.
            new MessageDialog(this, getString(Strings.sure_clear_all_search_history), getString(Strings.clear), dialog -> {
                List<String> searchKeys = new ArrayList();
                AlbumUtils.saveStringList(searchKeys);
                showSearchHistory(searchKeys);
                historyGroup.setVisibility(View.GONE);
            }).show();
            return;
        }

        if (id == ViewIds.search_copy) {
            // Copy works on the groups selected in the adapter. With none selected it only shows a
            // toast.
            List<GroupEntity> copyList = imageAdapter.getSelectedItems();
            if (copyList.isEmpty()) {
                ToastUtils.show(this, Strings.selection_invalid);
                return;
            }
            // The images of the selected groups are loaded off the main thread, and the album
            // picker is opened back on the UI thread. Its result (request 8) runs refreshData,
            // which leaves every selection mode.
            BackgroundExecutor.getInstance().execute(() -> {
                List<ImageEntity> copyImages = MediaDatabase.getInstance().getImagesOfGroups(copyList);
                runOnUiThread(() -> MoveToAlbumActivity.launch(this, copyImages, false));
            });
            return;
        }
        
        if (id == ViewIds.search_move) {
            List<GroupEntity> moveList = imageAdapter.getSelectedItems();
            if (moveList.isEmpty()) {
                ToastUtils.show(this, Strings.selection_invalid);
                return;
            }
            // Same background lookup as copy; the selection is refreshed only when the move
            // reports success.
            BackgroundExecutor.getInstance().execute(() -> {
                List<ImageEntity> moveImages = MediaDatabase.getInstance().getImagesOfGroups(moveList);
                runOnUiThread(() -> ImageActions.move(this, moveImages, moved -> {
                    if (moved) refreshData();
                }));
            });
            return;
        }
        
        // Rename uses the first album in the album selector, which the album listener enables only
        // for a single, non-system album. A successful rename leaves album select mode.
        if (id == ViewIds.search_rename) {
            List<GroupEntity> selectedList = imageAdapter.getAlbumSelectorPublic().getSelected();
            if (selectedList.isEmpty()) {
                ToastUtils.show(this, Strings.selection_invalid);
                return;
            }
            showRenameGroupDialogSimple(selectedList.get(0), newName -> imageAdapter.exitAlbumSelectMode());
            return;
        }
        
        if (id == ViewIds.search_detail) {
            List<GroupEntity> selectedList = imageAdapter.getSelectedItems();
            if (selectedList.isEmpty()) {
                ToastUtils.show(this, Strings.selection_invalid);
                return;
            }
            // The cast assumes the first selected item is a GroupEntity.
            GroupInfoDialog dialog = new GroupInfoDialog(this, (GroupEntity) selectedList.get(0), true);
            dialog.show(getSupportFragmentManager(), GroupInfoDialog.class.getName());
        }
    }

    /**
     * A new column count changes the span arithmetic, so the grid manager is rebuilt and the
     * selection UI is redrawn.
     */
    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        setupLayoutManagers();
        imageAdapter.refreshSelectionUi();
    }

    /**
     * Rebuilds every layout manager, including the grid, after rotation or other configuration
     * changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupLayoutManagers();
    }

    /**
     * Refreshes the home data and, when keys are entered, reruns the search with resetState true,
     * which keeps the current results on screen until new ones arrive.
     */
    @Subscribe
    public void onDataChange(ActionEvent event) {
        reloadData();
        if (!searchView.getSearchKeys().isEmpty()) {
            onSearchChanged(true);
        }
    }

    @Subscribe
    public void onDataChange(AlbumChangeEvent event) {
        reloadData();
        if (!searchView.getSearchKeys().isEmpty()) {
            onSearchChanged(true);
        }
    }

    /**
     * Unlike the other data events, this one reruns the search when keys exist and reloads home
     * data only when none are entered.
     */
    @Subscribe
    public void onDataChange(RefreshEvent2 event) {
        if (!searchView.getSearchKeys().isEmpty()) {
            onSearchChanged(true);
        } else {
            reloadData();
        }
    }

    @Subscribe
    public void onDataChange(AlbumDataChangeEvent event) {
        reloadData();
        if (!searchView.getSearchKeys().isEmpty()) {
            onSearchChanged(true);
        }
    }

    /**
     * Copies the rotated image's orientation, size, dimensions and date into the adapter's own
     * instance at the matching index, then rebinds that row. The index from indexOfImage must
     * match getImageList, or the catch leaves the row unchanged.
     */
    @Subscribe
    public void onImageRotate(ImageRotateEvent event) {
        ImageEntity entity = event.getEntity();
        if (entity != null && imageAdapter != null) {
            int position = imageAdapter.indexOfImage(entity);
            if (position >= 0) {
                try {
                    ImageEntity data = (ImageEntity) imageAdapter.getImageList().get(position);
                    data.setOrientation(entity.getOrientation());
                    data.setSize(entity.getSize());
                    data.setWidth(entity.getWidth());
                    data.setHeight(entity.getHeight());
                    data.setDateModified(entity.getDateModified());
                    imageAdapter.notifyItemChanged(position);
                } catch (Exception ignored) {}
            }
        }
    }

    @Subscribe
    public void onSDLogoChange(SDLogoChangeEvent event) {
        if (imageAdapter != null) {
            imageAdapter.refreshSelectionUi();
        }
    }

    /**
     * The cast requires getSearchKeys to return an ArrayList of Parcelable entities. The keys are
     * written before super so they are part of the saved bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("search_key_list", (ArrayList<? extends Parcelable>) searchView.getSearchKeys());
        super.onSaveInstanceState(outState);
    }

    /**
     * Saves the text typed so far into history. The null check covers events that arrive before
     * initViews2.
     */
    @Subscribe
    public void onSaveSearchText(EventKey event) {
        if (searchView == null) {
            return;
        }
        onSearchSubmitted(searchView.getText());
    }

    /**
     * resetState false is a change by the user: the results panel appears in its loading state
     * with the old results cleared. resetState true, from the data events, only reschedules the
     * run and leaves the screen as it is.
     */
    @Override
    public void onSearchChanged(boolean resetState) {
        if (searchLoader == null) {
            searchLoader = new DebouncedRunner(this);
        }
        
        if (!resetState) {
            searchHomePanel.setVisibility(View.GONE);
            searchResultPanel.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            resultRecycler.setVisibility(View.GONE);
            imageAdapter.clearAll();
            emptyResultView.setVisibility(View.GONE);
            imageRecycler.setVisibility(View.INVISIBLE);
        }
        searchLoader.scheduleDelayed();
    }

    /**
     * Reads the current keys, queries images, albums and tags, sorts the albums, and builds
     * suggestion keys from the images found. The UI update is posted through runOnUiThread, and
     * the rerun request is consumed after the results are applied.
     */
    @Override
    public void onDebounced() {
        List<SearchKeyEntity> keys = searchView.getSearchKeys();
        List<ImageEntity> imageDatas = MediaDatabase.getInstance().searchImages(keys);
        List<GroupEntity> bucketDatas = MediaDatabase.getInstance().searchAlbums(keys);
        AlbumUtils.sortAlbums(bucketDatas, GalleryConstants.TYPE_ALL);
        List tagEntities = MediaDatabase.getInstance().searchTags(keys);
        List<SearchKeyEntity> historyKeys = AlbumUtils.buildSearchKeys(imageDatas);
        // Drop suggestions that are already among the entered keys
        ListUtils.removeIf(historyKeys, t -> {
            for (SearchKeyEntity element : keys) {
                if (element.getText().equals(((SearchKeyEntity) t).getText())) {
                    return true;
                }
            }
            return false;
        });

        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
            addUnselectedImages(imageDatas);
        }
        runOnUiThread(() -> {
            updateResults(imageDatas, bucketDatas, tagEntities, historyKeys);
            searchLoader.consumeRerunRequest();
        });
    }

    /**
     * Records the previewed image's position in themeMode and scrolls to it so getToolbarView can
     * find its bound holder. A missing image leaves themeMode negative.
     */
    @Override
    public void onImageEntityUpdated(ImageEntity imageEntity) {
        if (imageAdapter != null && imageRecycler != null) {
            themeMode = imageAdapter.indexOfImage(imageEntity);
            if (themeMode >= 0) {
                imageRecycler.scrollToPosition(themeMode);
            }
        }
    }

    /**
     * A key that is already entered is ignored. Otherwise the text typed so far is saved to
     * history before the chosen key is added.
     */
    @Override
    public void onSearchKeySelected(SearchKeyEntity key) {
        ViewUtil.hideKeyboard(this);
        if (searchView.getSearchKeys().contains(key)) {
            return;
        }
        onSearchSubmitted(searchView.getText());
        searchView.addSearchKey(key);
    }
}
