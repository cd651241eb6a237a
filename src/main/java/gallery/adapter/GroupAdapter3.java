/*
 * Lists albums and album groups in one grid, binding each kind to its own holder, and drives
 * long-press selection and drag reordering on them. Items live in an owned list that replaceItems
 * refills. A reorder swaps entries in that list, writes the whole order to the media database and
 * switches the saved sort type. Selection state lives in the shared SelectionManager, and
 * notifyCheckChanged rebinds every row with a "check" payload so holders refresh only checkboxes
 * and badges. The mode value gates behaviour: 0 allows long-press drag and selection, 1 disables
 * empty groups and skips selection toggling on groups, and 2 dims albums and answers album taps
 * with a message.
 */
package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppPrefs;
import app.core.GalleryConstants;
import app.core.StringUtils;
import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager;
import app.image.ImageLoader;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsGroupG;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.GroupCoverView;
import com.prisario.gallery.view.recyclerview.DragSelectableItem;
import com.prisario.gallery.view.recyclerview.HeaderSizeProvider;
import com.prisario.gallery.view.square.RoundImageView;

import database.MediaDatabase;

import app.util.FileUtils;
import util.ToastUtils;

import event.EventBus;
import event.RefreshEvent2;

import app.listener.SelectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupAdapter3 extends HeaderRecyclerAdapter implements HeaderSizeProvider, SelectionListener {
   private final BaseActivity activity;
   /**
    * Drag helper used for reordering; when it is null, a long press still enters selection mode
    * but never starts a drag.
    */
   private final ItemTouchHelper moveCallbackOwner;
   private final RecyclerView recyclerView;
   /**
    * Read by the holders; the click, long-click and state methods below show what the values 0, 1
    * and 2 change.
    */
   private final int mode;
   /**
    * Groups that mark a bound group unavailable when they contain it; set through setGroups and
    * never shown themselves.
    */
   private List<GroupEntity> groups;
   private final SelectionManager selectionManager;
   /**
    * Owned list that every index-based method reads; getItems hands it out live, so changes made
    * through it show only after a notify call.
    */
   private final List<GroupEntity> items = new ArrayList<>();

   public GroupAdapter3(BaseActivity baseActivity, ItemTouchHelper itemTouchHelper, RecyclerView recyclerView, SelectionManager selectionManager, int i7) {
      this.activity = baseActivity;
      this.moveCallbackOwner = itemTouchHelper;
      this.recyclerView = recyclerView;
      this.selectionManager = selectionManager;
      this.mode = i7;
   }

   /**
    * Accepts indices from 0 up to getItemCount() minus one.
    */
   private boolean isValidPosition(int fromIndex) {
      return fromIndex < getItemCount() && fromIndex > -1;
   }

   /**
    * Moves one entry by swapping it with its neighbour step by step, so the entries in between
    * shift by one: moving 0 to 2 in A,B,C,D gives B,A,C,D and then B,C,A,D. Equal indices change
    * nothing.
    */
   private void moveItem(int fromIndex, int toIndex) {
      if (fromIndex < toIndex) {
         while (fromIndex < toIndex) {
            Collections.swap(this.items, fromIndex, fromIndex + 1);
            fromIndex++;
         }
         return;
      }
      if (fromIndex > toIndex) {
         while (fromIndex > toIndex) {
            Collections.swap(this.items, fromIndex, fromIndex - 1);
            fromIndex--;
         }
      }
   }

   public List<GroupEntity> getItems() {
      return this.items;
   }

   @Override
   public long getItemId(int index) {
      return index;
   }

   @Override
   public int getItemViewType(int index) {
      // 5 marks a group and 1 an album; createContentViewHolder maps 5 to GroupHolder and every
      // other type to AlbumHolder.
      return this.items.get(index).isGroup() ? 5 : 1;
   }

   @Override
   public int getHeaderHeight(RecyclerView recyclerView, int viewType) {
      // Each layout is inflated fresh and measured with unspecified specs to get its natural
      // height. Type 2 uses the alternate layout alone. Any other type adds the list width divided
      // by the grid's display mode to the album item's height, so a 1080-pixel width with display
      // mode 3 gives 360 plus that height.
      int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      int measureSpec2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      if (viewType == 2) {
         View altGroup = this.activity.getLayoutInflater().inflate(ResourceIdsGroupG.layoutAlt, null);
         altGroup.measure(measureSpec, measureSpec2);
         return altGroup.getMeasuredHeight();
      }
      View albumItem = this.activity.getLayoutInflater().inflate(ResourceIdsGroupG.layoutAlbumItem, null);
      albumItem.measure(measureSpec, measureSpec2);
      return (recyclerView.getWidth() / GridSettings.getInstance().getDisplayMode()) + albumItem.getMeasuredHeight();
   }

   @Override
   public int getContentCount() {
      return this.items.size();
   }

   @Override
   public void bindContentViewHolder(HeaderViewHolder headerViewHolder, int index, List list) {
      // A non-empty payload only refreshes the state of an already bound holder.
      if (headerViewHolder instanceof AlbumHolder) {
         AlbumHolder holder = (AlbumHolder) headerViewHolder;
         if (list == null || list.isEmpty()) {
            holder.bind(this.items.get(index));
         } else {
            holder.updateBadges();
         }
      }

      if (headerViewHolder instanceof GroupHolder) {
         GroupHolder holder = (GroupHolder) headerViewHolder;
         if (list == null || list.isEmpty()) {
            holder.bind(this.items.get(index));
         } else {
            holder.updateState();
         }
      }
   }

   @Override
   public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
      releaseHolder((HeaderViewHolder) viewHolder);
   }

   @Override
   public HeaderViewHolder createContentViewHolder(ViewGroup viewGroup, int viewType) {
      if (viewType == 5) {
         return new GroupHolder(this.activity.getLayoutInflater().inflate(ResourceIdsGroupG.layoutGroupItem, viewGroup, false));
      }
      return new AlbumHolder(this.activity.getLayoutInflater().inflate(ResourceIdsGroupG.layoutAlbumItem, viewGroup, false));
   }

   /**
    * Pinned items can't be selected; a negative index, such as the -1 of a holder with no
    * position, returns false.
    */
   public boolean isSelectable(int index) {
      if (index < 0) return false;
      GroupEntity item = items.get(index);
      return !item.isPin();
   }

   public void notifyCheckChanged() {
      // The "check" payload sends every bound row down the partial path of bindContentViewHolder,
      // refreshing checkboxes and badges without reloading cover images.
      notifyItemRangeChanged(0, getItemCount(), "check");
   }

   public void releaseHolder(HeaderViewHolder headerViewHolder) {
      // Only album rows have their cover image cleared; group rows are not touched here.
      if (headerViewHolder instanceof AlbumHolder) {
         AlbumHolder holder = (AlbumHolder) headerViewHolder;
         ImageLoader.clearImage(this.activity, holder.cover);
      }
   }

   public void replaceItems(List<GroupEntity> list) {
      // Copies the entries into the owned list, so later changes to the passed list don't reach
      // the adapter.
      this.items.clear();
      this.items.addAll(list);
      notifyDataSetChanged();
   }

   public void setGroups(List<GroupEntity> list) {
      // Only stored; it takes effect when a group row is next bound and isUnavailable reads it.
      this.groups = list;
   }

   @Override
   public void onItemMove(int i7, int i8) {
      // Both ends must lie within the adapter's count, otherwise the move is ignored.
      if (isValidPosition(i7) && isValidPosition(i8)) {
         moveItem(i7, i8);
         // The data type picks which stored order is written; it stays the default unless the host
         // is a GroupListActivity.
         int doubleO = GalleryConstants.defaultDataType;
         BaseActivity baseActivity = this.activity;
         if ((baseActivity instanceof GroupListActivity)) {
            doubleO = ((GroupListActivity) baseActivity).getDataType();
         }
         // The whole reordered list is saved, not just the moved pair.
         MediaDatabase.getInstance().setAlbumSortOrder(this.items, doubleO);
         // Sort type 4 goes into the all-albums setting for the default data type and into the
         // general album setting otherwise, so the next load reads sort type 4 from whichever
         // setting matches.
         if (doubleO == GalleryConstants.defaultDataType) {
            AppPrefs.getInstance().setAllAlbumSortType(4);
         } else {
            AppPrefs.getInstance().setAlbumSortType(4);
         }
      }
   }

   /**
    * Album row with cover, name, item count, pin and shared badges, and a checkbox that is shown
    * only in selection mode.
    */
   private class AlbumHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener, DragSelectableItem {
      RoundImageView cover;
      ImageView pinIcon;
      ColorImageView pinOverlay;
      ImageView sharedIcon;
      ColorImageView checkBox;
      TextView countText;
      GroupEntity album;
      TextView nameText;

      AlbumHolder(View itemView) {
         super(itemView);
         this.cover = (RoundImageView) itemView.findViewById(ResourceIds2.cover);
         this.pinIcon = (ImageView) itemView.findViewById(ResourceIds2.pinIcon);
         this.pinOverlay = (ColorImageView) itemView.findViewById(ResourceIds2.pinOverlay);
         this.sharedIcon = (ImageView) itemView.findViewById(ResourceIds2.sharedIcon);
         this.checkBox = (ColorImageView) itemView.findViewById(ResourceIds2.checkBox);
         this.checkBox.setLinkedView(itemView.findViewById(ResourceIds2.checkBoxBackground));
         this.nameText = (TextView) itemView.findViewById(ResourceIds2.nameText);
         this.countText = (TextView) itemView.findViewById(ResourceIds2.countText);
         itemView.setOnClickListener(this);
         itemView.setOnLongClickListener(this);
      }

      /**
       * Both drag callbacks come from DragSelectableItem: selecting posts a refresh event on the
       * shared bus, and releasing does nothing.
       */
      @Override
      public void onItemSelected() {
         EventBus.getInstance().post(new RefreshEvent2());
      }

      @Override
      public void onItemReleased() {
      }

      public void bind(GroupEntity groupEntity) {
         // The album is stored before updateBadges runs, because that method reads it.
         this.album = groupEntity;
         this.cover.setBackgroundResource(ResourceIds.coverBackground);
         this.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
         ImageLoader.loadGroupCover(GroupAdapter3.this.activity, groupEntity, this.cover);
         updateBadges();
         this.nameText.setText(groupEntity.getBucketName());
         this.countText.setText(StringUtils.formatCount(groupEntity.getCount()));
      }

      public void onClick(View view) {
         this.cover.playClickAnimation();
         // Mode 2 blocks both opening and selecting albums and shows a message instead.
         if (GroupAdapter3.this.mode == 2) {
            ToastUtils.show(GroupAdapter3.this.activity, ResourceIds3.resource2131886994);
         } else if (!GroupAdapter3.this.selectionManager.isSelectMode()) {
            AlbumImageActivity.start(GroupAdapter3.this.activity, this.album);
         } else {
            // Inside selection mode the row is scrolled into view and its selection flips; the
            // position is -1 when the holder is no longer tied to an item, and the scroll is
            // skipped then.
            int position = getAdapterPosition();
            if (GroupAdapter3.this.recyclerView != null && position >= 0) {
               GroupAdapter3.this.recyclerView.smoothScrollToPosition(position);
            }
            // The new state is the inverse of what the checkbox shows, so it relies on the
            // checkbox having been refreshed from the selection manager.
            GroupAdapter3.this.selectionManager.setSelected(this.album, !this.checkBox.isSelected());
            GroupAdapter3.this.notifyCheckChanged();
         }
      }

      public boolean onLongClick(View view) {
         // Outside mode 0 the long press is consumed with no effect, so no click follows it.
         if (GroupAdapter3.this.mode != 0)
            return true;
         this.cover.playClickAnimation();
         // A drag starts only when there is a drag helper and no item animation is running.
         if (GroupAdapter3.this.moveCallbackOwner != null && !GroupAdapter3.this.recyclerView.getItemAnimator().isRunning()) {
            GroupAdapter3.this.moveCallbackOwner.startDrag(this);
         }
         // Only the first long press enters selection mode; later ones can start a drag but leave
         // the selection as it is.
         if (!GroupAdapter3.this.selectionManager.isSelectMode()) {
            GroupAdapter3.this.selectionManager.setSelectMode(true);
            GroupAdapter3.this.selectionManager.setSelected(this.album, true);
            GroupAdapter3.this.notifyCheckChanged();
            final int position = getAdapterPosition();
            if (position >= 0) {
               // The position is captured now and the scroll runs 500 ms later, after the check
               // refresh has been requested.
               GroupAdapter3.this.recyclerView.postDelayed(() -> GroupAdapter3.this.recyclerView.smoothScrollToPosition(position), 500L);
            }
         }
         return true;
      }

      void updateBadges() {
         if (GroupAdapter3.this.mode == 2) {
            this.itemView.setAlpha(0.4f);
         }
         this.pinIcon.setVisibility(this.album.isPin() ? View.VISIBLE : View.GONE);
         this.pinOverlay.setVisibility(this.album.isPin() ? View.VISIBLE : View.GONE);
         // The shared badge needs the global flag on, an album that isn't built in, and a path
         // that isn't private.
         boolean shared = GalleryConstants.sharedIconEnabled && !AlbumUtils.isBuiltInAlbum(this.album) && !FileUtils.isPrivatePath(this.album.getPath());
         this.sharedIcon.setVisibility(shared ? View.VISIBLE : View.GONE);
         // The checkbox is hidden outside selection mode and otherwise mirrors the selection
         // manager.
         if (GroupAdapter3.this.selectionManager.isSelectMode()) {
            this.checkBox.setVisibility(View.VISIBLE);
            this.checkBox.setSelected(GroupAdapter3.this.selectionManager.isSelected(this.album));
         } else {
            this.checkBox.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Group row with a multi-cover preview, name, pin badges and checkbox; a disabled group is
    * dimmed and can't be opened, selected or dragged.
    */
   private class GroupHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener, DragSelectableItem {
      GroupCoverView cover;
      ImageView pinIcon;
      ColorImageView pinOverlay;
      ColorImageView checkBox;
      TextView nameText;
      GroupEntity group;
      /**
       * Computed once in bind; updateState and both click handlers read this cached value, so a
       * payload refresh doesn't recompute it.
       */
      boolean disabled;

      GroupHolder(View itemView) {
         super(itemView);
         this.cover = (GroupCoverView) itemView.findViewById(ResourceIds2.groupCover);
         this.pinIcon = (ImageView) itemView.findViewById(ResourceIds2.pinIcon);
         this.pinOverlay = (ColorImageView) itemView.findViewById(ResourceIds2.pinOverlay);
         this.checkBox = (ColorImageView) itemView.findViewById(ResourceIds2.checkBox);
         this.checkBox.setLinkedView(itemView.findViewById(ResourceIds2.checkBoxBackground));
         this.nameText = (TextView) itemView.findViewById(ResourceIds2.nameText);
         itemView.setOnClickListener(this);
         itemView.setOnLongClickListener(this);
      }

      @Override
      public void onItemSelected() {
         EventBus.getInstance().post(new RefreshEvent2());
      }

      @Override
      public void onItemReleased() {
      }

      public void bind(GroupEntity groupEntity) {
         this.group = groupEntity;
         this.disabled = isUnavailable();
         this.cover.bindCovers(GroupAdapter3.this.activity, groupEntity.getCoverAlbumList());
         updateState();
         this.nameText.setText(groupEntity.getBucketName());
      }

      public void onClick(View view) {
         this.cover.playEnterAnimation();
         // A disabled group only shows a message, one for mode 1 and another for every other mode.
         if (this.disabled) {
            ToastUtils.show(GroupAdapter3.this.activity,
                  GroupAdapter3.this.mode == 1 ? ResourceIds3.resource2131886993 : ResourceIds3.resource2131886994);
            return;
         }
         // In selection mode a tap toggles the group, except in mode 1, where the tap falls
         // through to opening it.
         if (GroupAdapter3.this.selectionManager.isSelectMode() && GroupAdapter3.this.mode != 1) {
            int position = getAdapterPosition();
            if (GroupAdapter3.this.recyclerView != null && position >= 0) {
               GroupAdapter3.this.recyclerView.smoothScrollToPosition(position);
            }
            GroupAdapter3.this.selectionManager.setSelected(this.group, !this.checkBox.isSelected());
            GroupAdapter3.this.notifyCheckChanged();
            return;
         }
         // Opening depends on the host: the group list switches to the group, the operation screen
         // enters it, and any other host does nothing.
         if (GroupAdapter3.this.activity instanceof GroupListActivity) {
            ((GroupListActivity) GroupAdapter3.this.activity).switchGroup(this.group);
         } else if (GroupAdapter3.this.activity instanceof GroupOperationActivity) {
            ((GroupOperationActivity) GroupAdapter3.this.activity).enterGroup(this.group);
         }
      }

      public boolean onLongClick(View view) {
         // Disabled groups, and every mode other than 0, consume the long press without acting.
         if (!this.disabled && GroupAdapter3.this.mode == 0) {
            this.cover.playEnterAnimation();
            if (GroupAdapter3.this.moveCallbackOwner != null && !GroupAdapter3.this.recyclerView.getItemAnimator().isRunning()) {
               GroupAdapter3.this.moveCallbackOwner.startDrag(this);
            }
            if (!GroupAdapter3.this.selectionManager.isSelectMode()) {
               GroupAdapter3.this.selectionManager.setSelectMode(true);
               GroupAdapter3.this.selectionManager.setSelected(this.group, true);
               GroupAdapter3.this.notifyCheckChanged();
               final int position = getAdapterPosition();
               if (position >= 0) {
                  GroupAdapter3.this.recyclerView.postDelayed(() -> GroupAdapter3.this.recyclerView.smoothScrollToPosition(position), 500L);
               }
            }
         }
         return true;
      }

      boolean isUnavailable() {
         // In mode 1 an empty group is unavailable; in any mode a group found in the groups list
         // is unavailable too.
         if (GroupAdapter3.this.mode == 1 && this.group.getCount() == 0) {
            return true;
         }
         return AlbumUtils.containsGroup(GroupAdapter3.this.groups, this.group);
      }

      void updateState() {
         // Alpha is set both ways so that a recycled row which was disabled gets full opacity
         // back.
         if (this.disabled) {
            this.itemView.setAlpha(0.4f);
         } else {
            this.itemView.setAlpha(1.0f);
         }
         // Mode 1 dims only the checkbox, on top of the row alpha set above.
         if (GroupAdapter3.this.mode == 1) {
            this.checkBox.setAlpha(0.4f);
         }
         this.pinIcon.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
         this.pinOverlay.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
         if (GroupAdapter3.this.selectionManager.isSelectMode()) {
            this.checkBox.setVisibility(View.VISIBLE);
            this.checkBox.setSelected(GroupAdapter3.this.selectionManager.isSelected(this.group));
         } else {
            this.checkBox.setVisibility(View.GONE);
         }
      }
   }

}
