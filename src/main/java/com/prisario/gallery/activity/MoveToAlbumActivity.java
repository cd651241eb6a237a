/*
 * Lets the user pick a destination album for copying or moving a list of images handed over by
 * launch. interceptCreate reads the list and the mode, getTaskArg loads the groups of the current
 * folder, and onTaskResult keeps them in allGroups and shows them. directoryStack holds the
 * folders the user has opened, and back pops them. The search field filters allGroups. Tapping an
 * album calls moveSelectedTo, and the create-album dialog reaches the same copy or move through
 * CreateAlbumCallback. onResult reports back and finishes.
 */
package com.prisario.gallery.activity;

import app.core.ImageFileUtils;
import app.core.ImageActions;
import app.core.MediaUris;
import app.core.GalleryConstants;
import app.core.ImageTransferTask;
import app.core.ViewUtil;

import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;

import app.theme.ColorTheme;

import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Menus;
import res.Strings;

import app.storage.PathPermissionHelper;

import app.dialog.CreateFolderDialog;

import app.theme.ThemeManager;

import database.MediaDatabase;

import gallery.adapter.AlbumAdapter;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.search.SpannableEditText;
import com.lb.library.AndroidUtil;

import util.DataCache;
import util.DensityUtils;
import util.KeyboardUtils;
import util.ListUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

@SuppressWarnings("unchecked")
public class MoveToAlbumActivity extends BaseGalleryActivity implements ImageActions.ResultCallback {

    private ViewFlipper flipper;
    private AlbumAdapter adapter;
    private GridLayoutManager layoutManager;
    private boolean isCopy;

    /**
     * The full list for the current folder, kept so that search filtering can always start from
     * every group.
     */
    private final List<GroupEntity> allGroups = new ArrayList<>();
    /**
     * The top is the folder being shown; an empty stack means the top-level album list.
     */
    private final Deque<GroupEntity> directoryStack = new ArrayDeque<>();
    private SpannableEditText searchEdit;
    /**
     * Set just before openDirectory clears the search text, so the empty-text callback skips
     * exactly one refill.
     */
    private boolean isSearching = false;
    private List<ImageEntity> selectedImages = new ArrayList<>();
    private ArrayList<GroupDirectory> directoryList = new ArrayList<>();
    /**
     * Passed to needsDocumentAccess; it stays false until the first group list arrives.
     */
    private boolean sameMediaType;
    private GroupDirectory rootDirectory;

    /**
     * The list is passed through DataCache under a key that interceptCreate must read. The caller
     * gets the result under request code 8. With move true the items are moved, otherwise copied.
     */
    public static void launch(BaseActivity baseActivity, List<ImageEntity> list, boolean move) {
        Intent intent = new Intent(baseActivity, MoveToAlbumActivity.class);
        // The extra is stored inverted: move true gives is_copy false.
        intent.putExtra("is_copy", !move);
        DataCache.put("move_or_copy_list", list);
        baseActivity.startActivityForResult(intent, 8);
    }

    // Common bucket id of the selected images, or 0 if they differ
    private int getSelectedMediaType() {
        // A single image returns its bucket id unchanged, without the downloads mapping below.
        if (selectedImages != null && selectedImages.size() == 1) {
            return selectedImages.get(0).getBucketId();
        }
        if (selectedImages == null || selectedImages.isEmpty()) return 0;

        // Downloads and screenshots count as one type, so a mix of the two returns the screenshots
        // id. [downloads, screenshots] gives screenshotsBucketId, and [A, B] with different ids
        // gives 0.
        int first = selectedImages.get(0).getBucketId();
        if (first == MediaDatabase.downloadsBucketId) {
            first = MediaDatabase.screenshotsBucketId;
        }
        for (ImageEntity img : selectedImages) {
            int val = img.getBucketId();
            if (val == MediaDatabase.downloadsBucketId) val = MediaDatabase.screenshotsBucketId;
            if (first != val) return 0;
        }
        return first;
    }

    public void moveSelectedTo(GroupEntity group) {
        // Ignored while a file action is running or a double tap arrives, so a second tap
        // cannot start a parallel copy or move.
        if (ImageTransferTask.running || ViewUtil.isDoubleClick()) {
            return;
        }
        // When document access is needed on API 30 or later, access is requested with code 2003
        // and nothing is moved yet. onActivityResult only refreshes the list, so the user taps the
        // album again.
        if (MediaUris.needsDocumentAccess(this, group.getAlbumPath(), sameMediaType)) {
            if (Build.VERSION.SDK_INT >= 30) {
                PathPermissionHelper.requestAccess(this, 2003);
                return;
            }
        } else {
            // With access in place the action starts at once, with this activity as the callback
            // whose onResult closes the screen.
            if (isCopy) {
                ImageActions.copyToGroup(this, selectedImages, group, this);
            } else {
                ImageActions.moveToGroup(this, selectedImages, group, this);
            }
        }
    }

    @Override
    protected void onViewReady(View rootView, Bundle bundle) {
        super.onViewReady(rootView, bundle);

        toolbarLayout.setup(this, "");
        View searchBar = getLayoutInflater().inflate(Layouts.search_toolbar_header, null);
        // -1 is MATCH_PARENT, so the search header fills the toolbar.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(-1, -1);
        toolbarLayout.getToolbar().addView(searchBar, layoutParams);


        flipper = searchBar.findViewById(Ids.view_flipper);
        TextView title = searchBar.findViewById(Ids.toolbar_title);
        title.setText(getString(isCopy ? Strings.copy_to_album : Strings.str_move_to));

        searchEdit = searchBar.findViewById(Ids.search_edit);
        searchEdit.setOnEditorActionListener(editorActionListener);
        searchEdit.addTextChangedListener(textWatcher);
        ColorTheme theme = (ColorTheme) ThemeManager.getInstance().getCurrentTheme();
        searchEdit.setHintTextColor(theme.isLightMode() ? 0xffcccccc : 0xccffffff);
        searchEdit.setTextColor(theme.getTextColor());
        searchEdit.setHint(Strings.str_search);

        GalleryRecyclerView recyclerView = findViewById(Ids.recycler_view);

        recyclerView.addItemDecoration(new GridItemDecoration(DensityUtils.dp2px(this, 5.0f)));
        this.adapter = new AlbumAdapter(this);
        // The span count comes from the user's grid display mode.
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(this, GridSettings.getInstance().getDisplayMode()));
        getLayoutInflater().inflate(Layouts.item_create_album, recyclerView, false).setOnClickListener(view -> showCreateAlbumDialog());
        adapter.setHasStableIds(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
        // The root entry has depth 0 and index 0 and is the first item of directoryList.
        rootDirectory = new GroupDirectory(null);
        rootDirectory.setDepth(0);
        rootDirectory.setIndex(0);
        directoryList.add(rootDirectory);
        reloadData();
    }

    public void showCreateAlbumDialog() {
        if (ViewUtil.isDoubleClick()) return;
        CreateFolderDialog dialog = new CreateFolderDialog(this, new CreateAlbumCallback(this));
        // If show throws, the error is printed and no dialog appears.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openDirectory(GroupEntity groupEntity) {
        if (ViewUtil.isDoubleClick()) {
            return;
        }
        // Reopening the folder already on top does nothing, so the same group is never pushed
        // twice.
        if (!groupEntity.equals(directoryStack.peek())) {
            // Setting isSearching before the reset lets the empty-text callback skip restoring
            // allGroups. This way the old folder's list is not shown again before reloadData
            // replaces it.
            if (!TextUtils.isEmpty(searchEdit.getText())) {
                isSearching = true;
                resetSearch();
            }
            directoryStack.push(groupEntity);
            reloadData();
        }

    }

    // Accessors used by CreateAlbumCallback
    Deque<GroupEntity> getDirectoryStack() {
        return directoryStack;
    }

    boolean isCopy() {
        return isCopy;
    }

    List<ImageEntity> getSelectedImages() {
        return selectedImages;
    }

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            KeyboardUtils.hideSoftInput(searchEdit, MoveToAlbumActivity.this);
            return true;
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence state, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence state, int start, int before, int count) {
            Log.e("Talvik", "MoveToAlbumActivity.onTextChanged charSequence=" + state);
            // A group is kept if its lower-cased name contains any key's lower-cased text. The
            // labelled continue adds it once even when several keys match: keys "cam" and "ca" add
            // "Camera" a single time. Filtering uses the parsed search keys, so if there are no
            // keys the list is empty.
            if (state.length() > 0) {
                List<GroupEntity> groups = new ArrayList<>();
                List<SearchKeyEntity> keys = searchEdit.getSearchKeys();
                exit:
                for (GroupEntity entity : allGroups) {
                    for (SearchKeyEntity key : keys) {
                        if (entity.getBucketName().toLowerCase().contains(key.getText().toLowerCase())) {
                            groups.add(entity);
                            continue exit;
                        }
                    }
                }
                adapter.setData(groups);
            } else if (isSearching) {
                // This is the one refill skipped after openDirectory cleared the text; the flag is
                // reset for later clears.
                isSearching = false;
            } else {
                // Clearing the text otherwise restores the unfiltered list.
                adapter.setData(allGroups);
            }
        }

        @Override
        public void afterTextChanged(Editable state) {
        }
    };

    @Override
    protected int getLayoutId() {
        return Layouts.activity_move_to_album;
    }

    // Returns true to stop creation when no image list was handed over
    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        // A missing extra means false, that is, move.
        isCopy = getIntent().getBooleanExtra("is_copy", false);
        selectedImages = (List<ImageEntity>) DataCache.get("move_or_copy_list", true);
        // Without a handed-over list the activity ends, and returning true stops the rest of
        // creation.
        if (selectedImages == null) {
            AndroidUtil.end(this);
            return true;
        }
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    protected Object getTaskArg(Object arg) {

        List<GroupEntity> groups;
        // An empty stack loads the combined top-level list; otherwise the contents of the folder
        // on top are loaded.
        if (directoryStack.isEmpty()) {
            groups = AlbumUtils.loadCombinedListSimple(this, GalleryConstants.albumScope);
        } else {
            groups = AlbumUtils.loadGroupContent(this, directoryStack.peek(), GalleryConstants.albumScope);
        }

        // When every selected image shares one bucket, that album is removed so the images cannot
        // be sent into their own source.
        int type = getSelectedMediaType();
        if (type != 0)
            ListUtils.removeIf(groups, obj -> obj.getBucketId() == type);

        // Groups with album id 2, 3, 6 or 14 are never offered as targets.
        ListUtils.removeIf(groups, obj -> obj.getAlbumId() == 2 || obj.getAlbumId() == 14
                || obj.getAlbumId() == 6 || obj.getAlbumId() == 3);
        ImageFileUtils.deleteSubdirectories();
        return groups;
    }

    @Override
    public void onResult(boolean success) {
        // Returns RESULT_OK to the caller of launch, under request code 8, and closes the picker.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onTaskResult(Object arg1, Object arg2) {
        List<GroupEntity> groups = (List<GroupEntity>) arg2;
        // allGroups is replaced, not appended to, so the search filters only the newest folder's
        // groups.
        allGroups.clear();
        allGroups.addAll(groups);
        sameMediaType = AlbumUtils.allVideos(selectedImages);
        adapter.setData(groups);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the code 2003 access request is handled here.
        if (requestCode == 2003) {
            if (Build.VERSION.SDK_INT >= 30 && PathPermissionHelper.hasAccess()) {
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Child 1 of the flipper is the search field. Back first closes search, then leaves one
        // folder level, and only then leaves the screen.
        if (flipper.getDisplayedChild() == 1) {
            resetSearch();
        } else {
            if (!directoryStack.isEmpty()) {
                directoryStack.pop();
                reloadData();
                return;
            }
            super.onBackPressed();
        }
    }

    private void resetSearch() {
        searchEdit.setText("");
        flipper.setDisplayedChild(0);
        KeyboardUtils.hideSoftInput(searchEdit, this);
        // Rebuilds the menu so the search icon replaces the close icon.
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        // The cancel flag is a static field, so it is set for the transfer task as a whole and not
        // just for this screen.
        ImageTransferTask.cancelled = true;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Ids.menu_search && flipper != null) {
            // The menu item toggles between the title view and the search field, moving focus and
            // the keyboard with it.
            if (flipper.getDisplayedChild() == 1) {
                searchEdit.setText("");
                flipper.setDisplayedChild(0);
                KeyboardUtils.hideSoftInput(searchEdit, this);
            } else {
                flipper.setDisplayedChild(1);
                searchEdit.requestFocus();
                KeyboardUtils.showSoftInput(searchEdit, this);
            }
            invalidateOptionsMenu();
        }
        // Every item counts as handled, including ids other than the search item.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated again on each call, so its icon always matches the
        // flipper's current child.
        menu.clear();
        ColorTheme theme = (ColorTheme) ThemeManager.getInstance().getCurrentTheme();
        getMenuInflater().inflate(Menus.search_menu, menu);
        int visibleChild = flipper == null ? 0 : flipper.getDisplayedChild();
        // While search is open the close icon is shown; if that drawable cannot be loaded, the
        // menu's own search icon is used.
        Drawable icon = visibleChild == 0 ? null : ResourcesCompat.getDrawable(getResources(), Drawables.ic_close, null);
        if (visibleChild == 0 || icon == null) {
            icon = menu.findItem(Ids.menu_search).getIcon();
        }
        // The lighting filter multiplies the icon by the theme's text color, tinting it to match
        // the title text.
        icon.setColorFilter(new LightingColorFilter(theme.getTextColor(), 1));
        menu.findItem(Ids.menu_search).setIcon(icon);
        return true;
    }
}
