/*
 * Shows a horizontal preview strip of the items passed in through DataCache under "share_data",
 * and lets the user toggle each one in the selection held by the cached "share_selector"
 * SelectionManager2. It lists apps that accept a send of the current selection in one or two
 * horizontal rows, ordered by past use. Selecting an app turns the selection into content URIs,
 * records the app's use in MediaDatabase, and starts that app's activity for a result; any result
 * finishes this screen with RESULT_OK. The target lists are rebuilt whenever the selection size
 * moves to or from exactly one, because that switches between single and multiple send.
 */
package com.prisario.gallery.activity;

import app.core.ImageActions;
import app.core.MediaUris;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filepaths.SelectionManager2;
import app.image.ImageLoader;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.ids.LayoutIds;

import util.BackgroundExecutor;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ShareInfo;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ScaleAnimImageView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.layoutmanager.ScrollToCenterLayoutManager;
import com.prisario.gallery.view.square.SquareFrameLayout;
import com.prisario.gallery.view.square.SquareSpecs;
import com.lb.library.AndroidUtil;

import database.MediaDatabase;

import gallery.adapter.HeaderRecyclerAdapter;

import util.DensityUtils;
import util.DataCache;
import util.FileOperationChecks;
import util.ScreenUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The share targets are built by getTaskArg into a ShareLists and applied by onTaskResult, while
 * the preview adapter and the target holders all read the same selector and shareList fields.
 */
public class ShareActivity extends BaseActivity {
    private GridLayoutManager secondTargetLayoutManager;
    private GridLayoutManager firstTargetLayoutManager;
    private LinearLayoutManager previewLayoutManager;
    private PreviewAdapter previewAdapter;
    private ShareTargetAdapter secondTargetAdapter;
    private ShareTargetAdapter firstTargetAdapter;
    private RecyclerView previewRecycler;
    private RecyclerView firstTargetRecycler;
    private RecyclerView secondTargetRecycler;
    private TextView countText;
    /**
     * Every item shown in the preview strip, whether or not it is selected; its order fixes
     * adapter positions.
     */
    private List shareList;
    private SelectionManager2 selector;
    /**
     * Selection size at the last target rebuild, compared by updateCount to spot a move to or from
     * exactly one item.
     */
    private int selectedCount;
    /**
     * Holds the number of non-empty target rows seen at the last preview refresh, not a selection
     * size.
     */
    private int lastSelectedCount;

    /**
     * Fills the two row lists from the sorted targets; both lists must start empty, and a null or
     * empty target list leaves them untouched.
     */
    private void splitIntoRows(List targets, List firstRow, List secondRow) {
        int count = targets == null ? 0 : targets.size();
        if (targets == null || targets.isEmpty()) {
            return;
        }
        if (fitsOneRow(count)) {
            firstRow.addAll(targets);
        } else {
            // Targets alternate between the two rows; once the second row is full, the rest go to the first.
            int perRow = ScreenUtils.getScreenWidth(this) / DensityUtils.dp2px(this, 80.0F);
            // Example: 1080 px width and 240 px per 80 dp gives perRow 4; six targets give
            // threshold 2, so indices 0, 2, 4 and 5 go first and 1 and 3 second.
            int threshold = targets.size() - perRow;
            for (int index = 0; index < count; ++index) {
                // With eight or more targets the count test fails and the targets simply
                // alternate, so ten targets split five and five.
                if (index % 2 == 0 || (count < perRow * 2 && index >= threshold * 2)) {
                    firstRow.add(targets.get(index));
                } else {
                    secondRow.add(targets.get(index));
                }
            }
        }
    }

    /**
     * Runs after every preview tap and refreshes the "selected" label.
     */
    private void updateCount() {
        // Crossing to or from a single item changes the intent used in loadShareTargets (SEND
        // versus SEND_MULTIPLE), so the count is stored first and the targets reloaded; other
        // changes only update the label.
        if ((this.selectedCount != 1 && this.selector.getSelectedItems().size() == 1)
                || (this.selectedCount == 1 && this.selector.getSelectedItems().size() != 1)) {
            this.selectedCount = this.selector.getSelectedItems().size();
            reloadData();
        }
        this.selectedCount = this.selector.getSelectedItems().size();
        this.countText.setText(getString(StringIds.share_selected_count, new Object[]{Integer.valueOf(this.selectedCount)}));
    }

    /**
     * Returns a preview item's width as a multiple of the strip height, used both for the item's
     * frame and for centring in onTaskResult.
     */
    private float computeScale(ImageEntity entity) {
        float maxScale = ScreenUtils.getScreenWidth(this) * 0.8F / this.previewRecycler.getHeight();
        float minScale = ScreenUtils.getScreenWidth(this) * 0.15F / this.previewRecycler.getHeight();
        // Example with a 1080 px screen and a 400 px strip: the range is 0.405 to 2.16, so
        // 4000x3000 gives 1.33, 8000x1000 is capped at 2.16, and 1000x4000 is raised to 0.405;
        // unknown sizes use 0.75.
        float ratio = entity == null || entity.getHeight() == 0 || entity.getWidth() == 0 ? 0.75F : Math.max(minScale, (float) entity.getWidth() / entity.getHeight());
        return Math.min(ratio, maxScale);
    }

    /**
     * Queries the package manager for activities matching the send intent, then orders them by
     * stored usage.
     */
    private List loadShareTargets() {
        List<ShareInfo> targetList = new ArrayList<>();
        Intent intent = new Intent();
        // A single selected item is sent with a concrete image or video type taken from that item.
        if (this.selectedCount == 1) {
            intent.setAction("android.intent.action.SEND");
            if (((ImageEntity) this.selector.getSelectedItems().get(0)).isImage()) {
                intent.setType("image/*");
            } else {
                intent.setType("video/*");
            }
        } else {
            intent.setAction("android.intent.action.SEND_MULTIPLE");
            intent.setType(ImageActions.getShareType(this.selector.getSelectedItems()));
        }

        intent.addCategory("android.intent.category.DEFAULT");
        List activities = this.getPackageManager().queryIntentActivities(intent, 0);
        PackageManager packageManager = this.getPackageManager();

        for (Object activity : activities) {
            ResolveInfo resolveInfo = (ResolveInfo) activity;
            ShareInfo shareInfo = new ShareInfo();
            String label = resolveInfo.loadLabel(packageManager).toString();
            shareInfo.setLabel(label);
            shareInfo.setPackageName(resolveInfo.activityInfo.packageName);
            shareInfo.setActivityName(resolveInfo.activityInfo.name);
            Drawable icon = resolveInfo.loadIcon(packageManager);
            shareInfo.setIcon(icon);
            // Only exported activities are kept, since they are started by explicit component in
            // shareTo.
            if (resolveInfo.activityInfo.exported) {
                targetList.add(shareInfo);
            }
        }

        // Copies time and count from stored usage rows whose package name matches; a target with
        // several matching rows takes the last one.
        List usageList = MediaDatabase.getInstance().queryAppUsages();

        for (Object item : targetList) {
            ShareInfo shareInfo = (ShareInfo) item;

            for (Object usage : usageList) {
                ShareInfo usageInfo = (ShareInfo) usage;
                if (shareInfo.getPackageName().equals(usageInfo.getPackageName())) {
                    shareInfo.setTime(usageInfo.getTime());
                    shareInfo.setCount(usageInfo.getCount());
                }
            }
        }

        // Sorts by most recent use first; the count sort below is stable, so this order survives
        // only as the tie-breaker.
        Collections.sort(targetList, (first, second) -> {
            if (first.getTime() < second.getTime()) {
                return 1;
            } else {
                return first.getTime() > second.getTime() ? -1 : 0;
            }
        });
        // Final order is most-used first, with equal counts ordered by most recent use.
        Collections.sort(targetList, (first, second) -> Integer.compare(second.getCount(), first.getCount()));
        return targetList;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_share;
    }

    @Override
    protected void onViewReady(View view, Bundle savedState) {
        this.initViews();
        this.loadData();
    }

    private void initViews() {
        this.previewRecycler = this.findViewById(ViewIds.share_preview_list);
        // Kept invisible until the first layout pass has scrolled the last-selected item to the
        // centre.
        this.previewRecycler.setVisibility(View.INVISIBLE);
        this.previewLayoutManager = new ScrollToCenterLayoutManager(this, 0, false);
        this.previewRecycler.setLayoutManager(this.previewLayoutManager);
        this.previewRecycler.addItemDecoration(new GridItemDecoration(0, 6));
        this.firstTargetRecycler = this.findViewById(ViewIds.share_app_list_first);
        this.secondTargetRecycler = this.findViewById(ViewIds.share_app_list_second);
        this.countText = this.findViewById(ViewIds.share_count);
        this.findViewById(ViewIds.share_back).setOnClickListener(view -> {
            this.onBackPressed();
        });
    }

    /**
     * Without both cached values there is nothing to share, so the activity ends at once.
     */
    private void loadData() {
        this.shareList = (List) DataCache.get("share_data", false);
        this.selector = (SelectionManager2) DataCache.get("share_selector", false);

        if (this.shareList == null || this.selector == null) {
            AndroidUtil.end(this);
        } else {
            this.selectedCount = this.selector.getSelectedItems().size();
            this.countText.setText(this.getString(StringIds.share_selected_count, new Object[]{Integer.valueOf(this.selectedCount)}));
            // Each row is a vertical grid whose span count is later set to the row's size, so all
            // of its targets sit side by side in one row.
            this.firstTargetLayoutManager = new GridLayoutManager(this, 1, 1, false);
            this.secondTargetLayoutManager = new GridLayoutManager(this, 1, 1, false);
            this.firstTargetRecycler.setLayoutManager(this.firstTargetLayoutManager);
            this.secondTargetRecycler.setLayoutManager(this.secondTargetLayoutManager);
            this.firstTargetAdapter = new ShareTargetAdapter();
            this.secondTargetAdapter = new ShareTargetAdapter();
            this.firstTargetRecycler.setAdapter(this.firstTargetAdapter);
            this.secondTargetRecycler.setAdapter(this.secondTargetAdapter);
            this.reloadData();
        }
    }

    /**
     * Builds the ShareLists that onTaskResult casts its output to: sorted targets split into rows.
     */
    @Override
    protected Object getTaskArg(Object input) {
        List list = this.loadShareTargets();
        ShareActivity.ShareLists lists = new ShareActivity.ShareLists();
        this.splitIntoRows(list, lists.firstRow, lists.secondRow);
        return lists;
    }

    /**
     * Applies the rows, refreshes the preview when the number of non-empty rows changes, and on
     * the first result sets up the preview strip.
     */
    @Override
    protected void onTaskResult(Object input, Object output) {
        ShareActivity.ShareLists lists = (ShareActivity.ShareLists) output;
        int visibleCount = 0;
        if (lists.firstRow != null) {
            // GridLayoutManager rejects a span count below one, so an empty row still gets one
            // span.
            this.firstTargetLayoutManager.setSpanCount(Math.max(lists.firstRow.size(), 1));
            this.firstTargetAdapter.setItems(lists.firstRow);
            visibleCount = this.firstTargetAdapter.getItemCount() > 0 ? 1 : 0;
        }

        if (lists.secondRow != null) {
            this.secondTargetLayoutManager.setSpanCount(Math.max(lists.secondRow.size(), 1));
            this.secondTargetAdapter.setItems(lists.secondRow);
            if (this.secondTargetAdapter.getItemCount() > 0) {
                ++visibleCount;
            }
        }

        // Only the first result creates the preview adapter; later ones reuse it.
        if (this.previewAdapter == null) {
            this.previewAdapter = new PreviewAdapter();
            this.previewRecycler.setAdapter(this.previewAdapter);
            // Posted so the strip has been laid out and getHeight is non-zero for computeScale.
            this.previewRecycler.post(() -> {
                ImageEntity entity = this.selector.getLastSelected();
                float scale = this.computeScale(entity);
                int width = (int) (this.previewRecycler.getHeight() * scale);
                // The offset is half the free space left beside the item, which puts the
                // last-selected item in the middle of the screen.
                this.previewLayoutManager.scrollToPositionWithOffset(this.shareList.indexOf(entity), (ScreenUtils.getScreenWidth(this) - width) / 2);
                this.previewRecycler.setVisibility(View.VISIBLE);
            });
        } else if (visibleCount != this.lastSelectedCount) {
            // Rebinds every preview item so frames and scale animations are applied again for the
            // new row layout.
            this.previewAdapter.notifyItemRangeChanged(0, this.shareList.size());
            this.lastSelectedCount = visibleCount;
        }

        if (FileOperationChecks.isRtl(this)) {
            HorizontalScrollView scrollView = this.findViewById(ViewIds.share_scroll);
            // In right-to-left layouts the scroll view is hidden until it has jumped to its right
            // end, so the jump is never seen.
            scrollView.setAlpha(0.0F);
            scrollView.post(() -> {
                scrollView.fullScroll(View.FOCUS_RIGHT);
                scrollView.setAlpha(1.0F);
            });
        }

    }

    /**
     * Any result from the started share activity, whatever its request or result code, closes this
     * screen as successful.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.setResult(Activity.RESULT_OK);
        this.finish();
    }

    /**
     * Landscape always uses one row; in portrait the targets fit when their 80 dp cells are
     * narrower in total than the screen, so four cells of 240 px fit 1080 px but five do not.
     */
    private boolean fitsOneRow(int count) {
        return ScreenUtils.isLandscape(this) || (count * DensityUtils.dp2px(this, 80.0F) < ScreenUtils.getScreenWidth(this));
    }

    /**
     * Carries the two row lists from getTaskArg to onTaskResult; both start empty, never null.
     */
    private static class ShareLists {
        List firstRow = new ArrayList();
        List secondRow = new ArrayList();

        private ShareLists() {
        }
    }

    /**
     * Adapter for the preview strip; its content is the full shareList, not only the selected
     * items.
     */
    private class PreviewAdapter extends HeaderRecyclerAdapter {
        @Override
        protected int getContentCount() {
            return ShareActivity.this.shareList == null ? 0 : ShareActivity.this.shareList.size();
        }

        @Override
        public void bindContentViewHolder(HeaderRecyclerAdapter.HeaderViewHolder holder, int position, List payloads) {
            ((ShareActivity.PreviewHolder) holder).bind((ImageEntity) ShareActivity.this.shareList.get(position));
        }

        /**
         * Clears the loaded image when a holder is recycled so a reused view does not keep showing
         * the previous item.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            HeaderRecyclerAdapter.HeaderViewHolder h = (HeaderRecyclerAdapter.HeaderViewHolder) holder;
            this.recycleHolder(h);
        }

        @Override
        public HeaderRecyclerAdapter.HeaderViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            View view = ShareActivity.this.getLayoutInflater().inflate(LayoutIds.item_share_preview, parent, false);
            return ShareActivity.this.new PreviewHolder(view);
        }

        /**
         * Header holders are not PreviewHolder instances and are left alone.
         */
        public void recycleHolder(HeaderRecyclerAdapter.HeaderViewHolder holder) {
            if (holder instanceof ShareActivity.PreviewHolder) {
                ShareActivity.PreviewHolder h = (ShareActivity.PreviewHolder) holder;
                ImageLoader.clearImage(ShareActivity.this, h.image);
            }
        }
    }

    /**
     * One preview cell; a tap toggles the item in the shared selector.
     */
    private class PreviewHolder extends HeaderRecyclerAdapter.HeaderViewHolder implements View.OnClickListener {
        private final SquareFrameLayout frame;
        private final ScaleAnimImageView image;
        private final ColorImageView checkView;
        private final ImageView badge;
        private ImageEntity entity;

        PreviewHolder(View view) {
            super(view);
            this.frame = view.findViewById(ViewIds.preview_frame);
            this.image = view.findViewById(ViewIds.preview_image);
            this.checkView = view.findViewById(ViewIds.preview_check);
            this.checkView.setLinkedView(view.findViewById(ViewIds.preview_check_bg));
            this.badge = view.findViewById(ViewIds.preview_video_flag);
            this.itemView.setOnClickListener(this);
        }

        /**
         * The frame's spec uses the same scale that onTaskResult uses to turn the strip height
         * into an item width.
         */
        void bind(ImageEntity entity) {
            this.entity = entity;
            this.frame.setSpec(SquareSpecs.create(1, ShareActivity.this.computeScale(entity)));
            // The checkbox and the image's scaled state both follow the selector, so a rebind
            // restores them after recycling.
            boolean selected = ShareActivity.this.selector.isSelected(this.entity);
            this.checkView.setSelected(selected);
            this.image.startScale(this.frame, selected, false);
            this.badge.setVisibility(this.entity.isImage() ? View.GONE : View.VISIBLE);
            ImageLoader.loadGridImage(ShareActivity.this, this.entity, this.image);
        }

        /**
         * Reads the new state from the checkbox, writes it to the selector, then animates the
         * image, unlike bind, which sets it without animation.
         */
        @Override
        public void onClick(View view) {
            boolean selected = !this.checkView.isSelected();
            ShareActivity.this.selector.updateSingleSelection(this.entity, selected);
            this.checkView.setSelected(selected);
            this.image.startScale(this.frame, selected, true);
            ShareActivity.this.updateCount();
            // getAdapterPosition is -1 while the holder is not bound, so the scroll is skipped
            // then.
            int position = this.getAdapterPosition();
            if (position >= 0 && position < ShareActivity.this.shareList.size()) {
                ShareActivity.this.previewRecycler.smoothScrollToPosition(position);
            }
        }
    }

    /**
     * Adapter for one row of share targets; setItems swaps in a new list and refreshes the whole
     * row.
     */
    private class ShareTargetAdapter extends RecyclerView.Adapter {
        private List items = new ArrayList();

        @Override
        public int getItemCount() {
            return this.items != null ? this.items.size() : 0;
        }

        public void bindItem(ShareActivity.ShareTargetHolder holder, int position) {
            holder.bind((ShareInfo) this.items.get(position));
        }

        @Override
        public ShareActivity.ShareTargetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = ShareActivity.this.getLayoutInflater().inflate(LayoutIds.item_share_app, parent, false);
            return ShareActivity.this.new ShareTargetHolder(view);
        }

        /**
         * Keeps the given list itself, so the ShareLists row is shared with this adapter.
         */
        public void setItems(List items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ShareActivity.ShareTargetHolder h = (ShareActivity.ShareTargetHolder) holder;
            this.bindItem(h, position);
        }
    }

    /**
     * One share target; a tap shares the current selection with its activity.
     */
    private class ShareTargetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView icon;
        private final TextView label;
        private ShareInfo shareInfo;
        /**
         * Selection copy taken at click time; shareTo depends on it being set first.
         */
        private List sharedItems;

        ShareTargetHolder(View view) {
            super(view);
            this.icon = view.findViewById(ViewIds.share_app_icon);
            this.label = view.findViewById(ViewIds.share_app_label);
            view.setOnClickListener(this);
        }

        /**
         * Builds an explicit intent for the chosen activity; uris must line up with sharedItems,
         * at least one entry for a single item.
         */
        private void shareTo(ArrayList uris) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(this.shareInfo.getPackageName(), this.shareInfo.getActivityName()));
            // One item uses SEND with a single stream and a concrete type; several use
            // SEND_MULTIPLE with the whole URI list and a common type from ImageActions.
            if (this.sharedItems.size() == 1) {
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.STREAM", (Parcelable) uris.get(0));
                if (((ImageEntity) this.sharedItems.get(0)).isImage()) {
                    intent.setType("image/*");
                } else {
                    intent.setType("video/*");
                }
            } else {
                intent.setAction("android.intent.action.SEND_MULTIPLE");
                intent.putExtra("android.intent.extra.STREAM", uris);
                intent.setType(ImageActions.getShareType(this.sharedItems));
            }

            // On API 24 and up, flags 3 grant the receiver read and write access to the shared
            // content URIs.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(3);
            }

            // Adds FLAG_ACTIVITY_NEW_TASK; request code 2018 brings the result back to
            // onActivityResult.
            intent.addFlags(268435456);
            ShareActivity.this.startActivityForResult(intent, 2018);
        }

        /**
         * Rejects an empty selection or one above 150 items with a toast before any work starts.
         */
        @Override
        public void onClick(View view) {
            if (ShareActivity.this.selector.getSelectedItems().isEmpty()) {
                ToastUtils.show(ShareActivity.this, StringIds.share_select_empty);
            } else if (ShareActivity.this.selector.getSelectedItems().size() > 150) {
                ToastUtils.show(ShareActivity.this, StringIds.share_select_too_many);
            } else {

                try {

                    // Copied so later taps in the preview strip cannot change what is being
                    // shared.
                    List list = new ArrayList(ShareActivity.this.selector.getSelectedItems());

                    // The usage record and URI lookup run on the background executor, and only
                    // then is the share started on the UI thread.
                    BackgroundExecutor.getInstance().execute(() -> {
                        MediaDatabase.getInstance().recordAppUsage(this.shareInfo);
                        java.util.ArrayList uris = MediaUris.getEntityUris(getShareActivity(), list);
                        // The intent is built and started back on the UI thread. shareTo uses
                        // the selection copied when the click happened.
                        this.getShareActivity().runOnUiThread(() -> {
                            this.sharedItems = list;
                            shareTo(uris);
                        });
                    });

                } catch (Exception e) {
                }

            }
        }

        /**
         * The ShareInfo is stored so onClick and shareTo use the target last bound to this view.
         */
        void bind(ShareInfo shareInfo) {
            this.icon.setImageDrawable(shareInfo.getIcon());
            this.label.setText(shareInfo.getLabel());
            this.shareInfo = shareInfo;
        }

        /**
         * Gives the lambdas above the enclosing activity.
         */
        private ShareActivity getShareActivity() {
            return ShareActivity.this;
        }
    }
}
