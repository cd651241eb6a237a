/*
 * Lets the user pick an existing album, or create a new one, as the private destination for a list
 * of images handed over through DataCache under "move_list". onViewReady builds a toolbar whose
 * flipper switches between a title and a search field, then reads the cached list. getTaskArg
 * builds two album lists, and onTaskResult copies them into fields that the adapter, the search
 * watcher and the new-name dialog read. Tapping an album or confirming a new name runs
 * FavoriteManager.moveToPrivacy on a background executor. On success the UI thread shows a toast,
 * posts PrivacyChangeEvent, sets RESULT_OK and finishes.
 */
package com.prisario.gallery.activity;

import event.Subscribe;
import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;

import callbacks.FolderCreateCallback;

import app.core.ImageFileUtils;
import app.core.ImageTransferTask;
import app.core.ViewUtil;

import app.dialog.DialogUtils;
import app.dialog.SortOptionsDialog;
import app.dialog.TextInputDialog;

import event.CancelLockEvent;
import event.EventBus;
import event.LockPrivateEvent;
import event.PrivacyChangeEvent;

import app.image.ImageLoader;

import favorite.FavoriteManager;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsGroupG;
import app.resources.ResourceIdsGroupH;

import app.theme.ThemeColors;
import app.theme.ThemeManager;

import util.BackgroundExecutor;

import app.theme.ColorTheme;

import util.DataCache;
import util.DensityUtils;
import util.KeyboardUtils;
import util.ListUtils;
import util.ToastUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.search.SpannableEditText;

import gallery.adapter.HeaderRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MoveToPrivacyAlbumActivity extends BasePrivacyActivity {

    /**
     * Albums offered as targets, which leaves out the album that all moving images already share;
     * search filters from this list and clearing the search restores it.
     */
    private final List candidateGroups = new ArrayList();
    /**
     * Every album, including the shared one; new album names are proposed from it and checked
     * against it for duplicates.
     */
    private final List allGroups = new ArrayList();
    private ViewFlipper viewFlipper;
    private SpannableEditText searchEdit;
    /**
     * Replaced in onViewReady by the cached list; getCommonPath and both move paths read it.
     */
    private List movingImages = new ArrayList();
    private MoveToPrivacyAlbumActivity.GroupAdapter adapter;

    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // An album is kept if its lowercased name contains any search key's lowercased text;
            // with keys "cat" and "dog", "My Cats" matches "cat". The break adds each album at
            // most once even when several keys match. Keys come from the field's getSearchKeys,
            // not from charSequence itself, and empty text shows the full candidate list again.
            if (charSequence.length() > 0) {
                List<GroupEntity> filteredGroups = new ArrayList<>();
                List<SearchKeyEntity> searchKeys = searchEdit.getSearchKeys();
                for (GroupEntity group : (List<GroupEntity>) candidateGroups) {
                    for (SearchKeyEntity key : searchKeys) {
                        String nameLower = group.getBucketName().toLowerCase();
                        String keyLower = key.getText().toLowerCase();
                        if (nameLower.contains(keyLower)) {
                            filteredGroups.add(group);
                            break;
                        }
                    }
                }
                adapter.setGroups(filteredGroups);
            } else {
                adapter.setGroups(candidateGroups);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    
    /**
     * The watcher has already filtered by this point, so the editor action only hides the keyboard
     * and consumes the event.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            KeyboardUtils.hideSoftInput(searchEdit, MoveToPrivacyAlbumActivity.this);
            return true;
        }
    };

    // Album shared by all moving images, or null when they come from different albums.
    private String getCommonPath() {
        String path = null;
        if (movingImages != null && movingImages.size() == 1) {
            path = ((ImageEntity) movingImages.get(0)).getAlbumName();
        } else if (movingImages != null && !movingImages.isEmpty()) {
            // Any album name that differs from the first resets the result to null; with albums
            // "A", "A", "B" the loop stops at the third image. A null or empty list also returns
            // null, so nothing is removed from the targets.
            path = ((ImageEntity) movingImages.get(0)).getAlbumName();
            for (ImageEntity image : (List<ImageEntity>) movingImages) {
                String ig = image.getAlbumName();
                if (!Objects.equals(path, ig)) {
                    path = null;
                    break;
                }
            }
        }
        return path;
    }

    private void showAlbumNameDialog() {
        // Rapid repeat taps do not open a second dialog.
        if (!ViewUtil.isDoubleClick()) {
            TextInputDialog dialog = new TextInputDialog(this, 2, new AlbumNameCallback(this));
            // A failure to show the dialog is printed and otherwise ignored, so the activity stays
            // open.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The image list goes through DataCache under "move_list" rather than the Intent. Request code
     * 8 lets the caller's onActivityResult receive the RESULT_OK set after a successful move.
     */
    public static void start(BaseActivity context, List images) {
        Intent intent = new Intent(context, MoveToPrivacyAlbumActivity.class);
        DataCache.put("move_list", images);
        context.startActivityForResult(intent, 8);
    }

    @Override
    protected void onViewReady(View view, Bundle bundle) {
        super.onViewReady(view, bundle);
        toolbarLayout.setup(this, "");
        // The inflated search toolbar fills the Toolbar; in its flipper, child 1 is the search
        // mode and child 0 is the title.
        View presetsView = getLayoutInflater().inflate(ResourceIdsGroupG.layout_toolbar_search, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        toolbarLayout.getToolbar().addView(presetsView, layoutParams);
        viewFlipper = presetsView.findViewById(ResourceIds2.toolbar_flipper);
        TextView nameText = presetsView.findViewById(ResourceIds2.toolbar_title);
        nameText.setText(ResourceIds3.move_to_privacy_album);
        searchEdit = presetsView.findViewById(ResourceIds2.search_edit);
        searchEdit.setOnEditorActionListener(editorActionListener);
        searchEdit.addTextChangedListener(searchWatcher);

        ColorTheme theme = (ColorTheme) ThemeManager.getInstance().getCurrentTheme();
        // Light themes get a grey hint, dark themes a translucent white one.
        int color = theme.isLight() ? 0xFFCCCCCC : 0xCCFFFFFF;
        searchEdit.setHintTextColor(color);
        searchEdit.setTextColor(theme.getTextColor());
        searchEdit.setHint(ResourceIds3.search_hint);

        RecyclerView recyclerView = findViewById(ResourceIds2.recycler_view);
        recyclerView.addItemDecoration(new GridItemDecoration(DensityUtils.dp2px(this, 5.0F)));
        adapter = new MoveToPrivacyAlbumActivity.GroupAdapter(this);
        // The column count comes from GridSettings, so the grid uses the same column count that
        // GridSettings holds.
        GridLayoutManager layoutManager = new GridLayoutManager(this, GridSettings.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        movingImages = (List) DataCache.get("move_list", true);
        // If nothing is cached under "move_list", the activity closes instead of listing albums
        // with no images to move.
        if (movingImages == null) {
            finish();
        } else {
            reloadData();
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupG.activity_move_to_privacy_album;
    }

    @Override
    protected Object getTaskArg(Object arg) {
        // Subdirectories are deleted before the albums are built from images. The full copy is
        // taken before the shared album is removed, so allGroups still holds it for name checks.
        AlbumSelection albumSelection = new AlbumSelection();
        ImageFileUtils.deleteSubdirectories();
        List<GroupEntity> list = AlbumUtils.buildAlbumsFromImages();
        List<GroupEntity> all = new ArrayList<>(list);
        String commonPath = getCommonPath();
        // The album the images already belong to is not offered as a target.
        if (commonPath != null) {
            ListUtils.removeIf(list, entity -> {
                return commonPath.equals(((GroupEntity) entity).getBucketName());
            });
        }
        albumSelection.candidateGroups = list;
        albumSelection.allGroups = all;
        return albumSelection;
    }

    @Override
    protected void onTaskResult(Object arg, Object result) {
        // The lists are copied into the final fields the watcher and dialog read. The adapter gets
        // the unfiltered candidates even if search text is present.
        MoveToPrivacyAlbumActivity.AlbumSelection albumSelection = (MoveToPrivacyAlbumActivity.AlbumSelection) result;
        candidateGroups.clear();
        candidateGroups.addAll(albumSelection.candidateGroups);
        allGroups.clear();
        allGroups.addAll(albumSelection.allGroups);
        adapter.setGroups(candidateGroups);
    }

    @Override
    protected boolean isEventBusEnabled() {
        // Returning true lets onCancelLock and onLockPrivate receive their events.
        return true;
    }

    @Override
    public void onBackPressed() {
        // In search mode, back clears the text so the watcher restores the full list, shows the
        // title again, hides the keyboard and rebuilds the menu to swap the icon back. Otherwise
        // back does what the base class does.
        if (viewFlipper.getDisplayedChild() == 1) {
            searchEdit.setText("");
            viewFlipper.setDisplayedChild(0);
            KeyboardUtils.hideSoftInput(searchEdit, this);
            invalidateOptionsMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The static cancel flag on ImageTransferTask is set before the base teardown.
        ImageTransferTask.cancelled = true;
        super.onDestroy();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        // A LockPrivateEvent hands control to onStorageReady.
        onStorageReady();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item toggles between the two flipper children. Every item, matched or not, is
        // reported as handled.
        if (item.getItemId() == ResourceIds2.menu_search && viewFlipper != null) {
            if (viewFlipper.getDisplayedChild() == 1) {
                searchEdit.setText("");
                viewFlipper.setDisplayedChild(0);
                KeyboardUtils.hideSoftInput(searchEdit, this);
            } else {
                viewFlipper.setDisplayedChild(1);
                searchEdit.requestFocus();
                KeyboardUtils.showSoftInput(searchEdit, this);
            }
            invalidateOptionsMenu();
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // invalidateOptionsMenu leads here each time the mode changes, so the menu is cleared and
        // inflated again before the icon is chosen.
        menu.clear();
        ThemeColors theme = (ColorTheme) ThemeManager.getInstance().getCurrentTheme();
        getMenuInflater().inflate(ResourceIdsGroupH.menu_search, menu);
        int index = viewFlipper == null ? 0 : viewFlipper.getDisplayedChild();
        // While the search field is shown, the search item gets another icon.
        Drawable iconDrawable = null;
        if (index != 0) {
            iconDrawable = ResourcesCompat.getDrawable(this.getResources(), ResourceIds.ic_close, null);
        }
        // If the close icon cannot be loaded, the menu's own search icon is used instead, so
        // iconDrawable is never null below.
        if (index == 0 || iconDrawable == null) {
            iconDrawable = menu.findItem(ResourceIds2.menu_search).getIcon();
        }
        // The icon is multiplied by the theme's text color so it matches the toolbar text.
        iconDrawable.setColorFilter(new LightingColorFilter(theme.getTextColor(), 1));
        menu.findItem(ResourceIds2.menu_search).setIcon(iconDrawable);
        return true;
    }

    /**
     * Carries both album lists from getTaskArg to onTaskResult.
     */
    static class AlbumSelection {
        List candidateGroups;
        List allGroups;
    }

    /**
     * Dialog callback for a new album name. It holds the activity in owner and reads
     * owner.allGroups and owner.movingImages.
     */
    static class AlbumNameCallback implements FolderCreateCallback {
        final MoveToPrivacyAlbumActivity owner;

        AlbumNameCallback(MoveToPrivacyAlbumActivity activity) {
            owner = activity;
        }

        @Override
        public void onInit(final EditText editText) {
            // The field is prefilled with a name that is unique within allGroups, and select-all
            // on focus lets typing replace it at once.
            editText.setText(AlbumUtils.createUniqueBucketName(owner, owner.allGroups));
            editText.setHint(ResourceIds3.enter_album_name);
            editText.setSelectAllOnFocus(true);
            KeyboardUtils.showSoftInput(editText, owner);
        }

        @Override
        public void onConfirm(Dialog dialog, String s) {
            // Surrounding spaces are dropped, so "  Trip " becomes "Trip". A blank or duplicate
            // name only shows a toast and leaves the dialog open; only a valid name dismisses it.
            final String trimmed = s.trim();
            if (TextUtils.isEmpty(trimmed)) {
                ToastUtils.show(owner, ResourceIds3.enter_album_name);
            } else if (AlbumUtils.containsBucketName(trimmed, owner.allGroups)) {
                ToastUtils.show(owner, ResourceIds3.album_name_exists);
            } else {
                dialog.dismiss();
                // The move runs on a background executor; its outcome is shown on the UI thread.
                BackgroundExecutor.getInstance().execute(() -> {
                    if (FavoriteManager.getInstance().moveToPrivacy(owner.movingImages, trimmed)) {
                        // The album is registered only after the move succeeds; a failed move adds
                        // nothing.
                        FavoriteManager.getInstance().addAlbum(trimmed);
                        boolean isMultiple = owner.movingImages.size() > 1;
                        // The message picks the singular or plural string by the image count and
                        // formats that count into it; with 3 images the plural string gets 3.
                        String message = owner.getString(isMultiple ? ResourceIds3.moved_to_privacy_multiple : ResourceIds3.moved_to_privacy_single, owner.movingImages.size());
                        owner.runOnUiThread(() -> {
                            ToastUtils.show(owner, message);
                            EventBus.getInstance().post(new PrivacyChangeEvent());
                            owner.setResult(android.app.Activity.RESULT_OK);
                            owner.finish();
                        });
                    } else {
                        owner.runOnUiThread(() -> ToastUtils.show(owner, ResourceIds3.move_failed));
                    }
                });
            }
        }
    }

    /**
     * Position 0 is the new-album tile, and positions 1..n map to groups[position - 1].
     */
    class GroupAdapter extends HeaderRecyclerAdapter {
        private final List groups = new ArrayList();
        private final BaseGalleryActivity context;

        GroupAdapter(BaseGalleryActivity context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // One extra row for the new-album tile, so the tile still shows when no album matches.
            return groups.size() + 1;
        }

        // Position 0 is the "new album" item.
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 4 : 1;
        }

        @Override
        public int getContentCount() {
            return groups.size();
        }

        @Override
        public void bindContentViewHolder(HeaderViewHolder viewHolder, int position, List payloads) {
            // Position 0 is skipped because the add tile sets its own text in its constructor.
            if (position > 0) {
                MoveToPrivacyAlbumActivity.GroupAdapter.GroupViewHolder groupViewHolder = (MoveToPrivacyAlbumActivity.GroupAdapter.GroupViewHolder) viewHolder;
                GroupEntity group = (GroupEntity) groups.get(position - 1);
                // Alpha is reset to opaque on every bind.
                groupViewHolder.itemView.setAlpha(1.0F);
                groupViewHolder.nameView.setText(group.getBucketName());
                ImageLoader.loadGroupCover(context, group, groupViewHolder.thumbnail);
                groupViewHolder.countView.setText(context.getString(ResourceIds3.group_count, group.getCount()));
            }
        }

        @Override
        public HeaderViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 4) {
                return new MoveToPrivacyAlbumActivity.GroupAdapter.AddViewHolder(LayoutInflater.from(context).inflate(ResourceIdsGroupG.item_group_add, parent, false));
            }
            View inflate = LayoutInflater.from(context).inflate(ResourceIdsGroupG.item_group, parent, false);
            MoveToPrivacyAlbumActivity.GroupAdapter.GroupViewHolder groupViewHolder = new MoveToPrivacyAlbumActivity.GroupAdapter.GroupViewHolder(inflate);
            return groupViewHolder;
        }

        /**
         * The given list is copied into the adapter's own list and the whole grid is refreshed.
         * Callers can therefore pass a temporary filter list or clear candidateGroups afterwards.
         */
        public void setGroups(List newGroups) {
            groups.clear();
            groups.addAll(newGroups);
            notifyDataSetChanged();
        }

        class AddViewHolder extends HeaderViewHolder implements View.OnClickListener {
            ClickAnimImageView addButton;

            AddViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                addButton = itemView.findViewById(ResourceIds2.image);
                ((TextView) itemView.findViewById(ResourceIds2.add_text)).setText(ResourceIds3.new_album);
            }

            @Override
            public void onClick(View view) {
                // The tap plays the click animation and then opens the name dialog.
                addButton.playClickAnimation();
                MoveToPrivacyAlbumActivity.this.showAlbumNameDialog();
            }
        }

        class GroupViewHolder extends HeaderViewHolder implements View.OnClickListener {
            private final ImageView thumbnail;
            private final TextView nameView;
            private final TextView countView;

            GroupViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(ResourceIds2.image);
                nameView = itemView.findViewById(ResourceIds2.name);
                countView = itemView.findViewById(ResourceIds2.count);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Rapid double taps and taps while a transfer is running are ignored.
                if (SortOptionsDialog.isDoubleClick() || ImageTransferTask.running) {
                    return;
                }
                // The add tile takes position 0, so adapter position 3 maps to groups[2].
                int adapterPosition = getAdapterPosition() - 1;
                GroupEntity group = (GroupEntity) groups.get(adapterPosition);
                String bucketName = group.getBucketName();
                // Like the new-album path, the move runs on a background executor; its outcome is shown on the UI thread.
                BackgroundExecutor.getInstance().execute(() -> {
                    boolean privacySuccess = FavoriteManager.getInstance().moveToPrivacy(movingImages, bucketName);
                    MoveToPrivacyAlbumActivity.this.runOnUiThread(() -> {
                        // Unlike the new-album path, success here does not call addAlbum.
                        if (privacySuccess) {
                            boolean isMultiple = movingImages.size() > 1;
                            String tip = getString(isMultiple ? ResourceIds3.moved_to_privacy_multiple : ResourceIds3.moved_to_privacy_single, movingImages.size());
                            ToastUtils.show(MoveToPrivacyAlbumActivity.this, tip);
                            EventBus.getInstance().post(new PrivacyChangeEvent());
                            MoveToPrivacyAlbumActivity.this.setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.show(MoveToPrivacyAlbumActivity.this, ResourceIds3.move_failed);
                        }
                    });
                });
            }
        }
    }
}
