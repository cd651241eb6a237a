/*
 * Feeds the album grid from a list of GroupEntity rows. setData puts three or four shortcut
 * entries at the head, followed by plain albums and album groups, and each kind is drawn by its
 * own view holder. The first pinnedCount positions always get the shortcut view type, and isGroup
 * splits the rest. A tap opens the matching screen, or toggles selection through the shared
 * SelectionManager while it is in select mode. A long click enters select mode and starts an
 * ItemTouchHelper drag, so attachTouchHelper must run first; each drag step reorders the list in
 * place through onItemMove and saves the order on a background thread.
 */
package gallery.adapter;

import app.core.GalleryConstants;
import app.core.ImageActions;
import app.core.AppPrefs;
import app.core.StringUtils;
import app.core.ViewUtil;
import util.BackgroundExecutor;
import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager;
import app.image.ImageLoader;
import app.storage.StorageUtils;
import app.resources.DimenRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;
import app.resources.StringRes;
import app.listener.SelectionListener;
import database.MediaDatabase;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.CleanMainActivity;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.PrivacyActivity;
import com.prisario.gallery.activity.RecentImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.GroupCoverView;
import com.prisario.gallery.view.recyclerview.DragSelectableItem;
import com.prisario.gallery.view.recyclerview.HeaderSizeProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as its own SelectionListener and header-size provider; the list it shows is the very list
 * passed to setData.
 */
public class AlbumGroupAdapter2 extends HeaderRecyclerAdapter implements HeaderSizeProvider, SelectionListener {

	private final LayoutInflater inflater;
	private final BaseActivity activity;
	private final SelectionManager selector;
	/**
	 * Passed unchanged to the database save and to the album and group screens it opens.
	 */
	private final int sortMode;
	/**
	 * Null until setData runs; getGroups and getContentCount treat null as empty, but most other
	 * members assume the list is set.
	 */
	private List<GroupEntity> groups;
	// Counts the orders handed to the background; only the newest is written.
	private volatile int saveCount;
	/**
	 * Both this and itemTouchHelper are set only by attachTouchHelper; drag start and
	 * scroll-to-position in the holders depend on them.
	 */
	private RecyclerView recyclerView;
	private ItemTouchHelper itemTouchHelper;
	/**
	 * setData overwrites this with getSpanCount(). That value equals the number of special entries
	 * it inserts: 4 normally, 3 when hidePrivacyTab drops Private.
	 */
	private int pinnedCount = 4;

	public AlbumGroupAdapter2(BaseActivity activity, SelectionManager selector, int sortMode) {
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.selector = selector;
		this.sortMode = sortMode;
	}

	/**
	 * Bounds come from getItemCount rather than groups.size(), so the valid range is 0 to
	 * getItemCount() - 1.
	 */
	private boolean isValidPosition(int index) {
		return index < getItemCount() && index > -1;
	}

	/**
	 * Before setData this returns a fresh empty list that is not the adapter's own, so adding to
	 * it changes nothing here.
	 */
	public List<GroupEntity> getGroups() {
		return groups == null ? new ArrayList<>() : groups;
	}

	/**
	 * Reads the global flag on every call, so the result can change between calls.
	 */
	public int getSpanCount() {
		return GalleryConstants.hidePrivacyTab ? 3 : 4;
	}


	/**
	 * Copies groups before counting and needs setData to have run, since copying a null list
	 * throws NullPointerException. Example: 4 inserted entries plus 10 albums, one with id 14,
	 * gives 14 - 5 = 9.
	 */
	public int getNormalCount() {
		List<GroupEntity> wholeEntities = new ArrayList<>(groups);
		int count = 0;
		for (GroupEntity entity : wholeEntities) {
			if (isSpecialAlbum(entity.getAlbumId()))
				count++;
		}
		return groups.size() - count;
	}

	/**
	 * Covers the four ids that setData inserts (15, 12, 99, 97) plus 14 and 10.
	 */
	public boolean isSpecialAlbum(int album) {
		return album == 14  || album == 10 || album == 15 || album == 12||album==97||album==99;
	}

	/**
	 * Fixed entries stay visible in select mode but cannot be selected; see
	 * AlbumViewHolder.onClick and refreshState.
	 */
	public boolean isFixedEntity(GroupEntity entity) {

		return entity.getAlbumId() == 13
				|| entity.getAlbumId() == 99
				|| entity.getAlbumId() == 15
				|| entity.getAlbumId() == 2
				|| entity.getAlbumId() == 12;

	}

	public boolean isPinnedPosition(int index) {
		return index < pinnedCount;
	}

	/**
	 * A position outside the list counts as pinned, so asking past the end returns true.
	 */
	public boolean isPinAt(int position) {
		if (position < groups.size() && position >= 0)
			return groups.get(position).isPin();
		return true;
	}

	/**
	 * The "check" payload makes bindContentViewHolder refresh only pin and selection state instead
	 * of rebinding images.
	 */
	public void refreshSelection() {
		notifyItemRangeChanged(0, getItemCount(), "check");
	}

	/**
	 * Clears the thumbnail when an album holder is recycled; the other holder types hold no image
	 * to release here.
	 */
	public void releaseHolder(HeaderViewHolder holder) {
		if (holder instanceof AlbumViewHolder) {
			AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
			ImageLoader.clearImage(activity, albumViewHolder.thumbnail);
		}
	}

	/**
	 * Keeps the passed list itself and edits it in place.
	 */
	public void setData(List<GroupEntity> entities) {
		pinnedCount = getSpanCount();

		this.groups = entities;
		for (GroupEntity rowEntity : entities) {
			// Drops only the first id-6 entry whose count is zero; the break also ends the
			// for-each before the removal can disturb its iterator.
			if (rowEntity.getAlbumId() == 6 && rowEntity.getCount() == 0) {
				this.groups.remove(rowEntity);
				break;
			}
		}
		// special entries are inserted at the head of the list
		this.groups.add(0, new GroupEntity(97, activity.getString(StringRes.cleaner)));
		this.groups.add(0, new GroupEntity(99, activity.getString(StringRes.collageAlbum)));
		if (!GalleryConstants.hidePrivacyTab)
			this.groups.add(0, new GroupEntity(12, activity.getString(StringRes.Private)));
		this.groups.add(0, new GroupEntity(15, activity.getString(StringRes.recents)));

		// Lets the selector drop selections that are not in the new list, then all rows are
		// rebound.
		if (selector != null)
			selector.retainSelection(groups);
		notifyDataSetChanged();
	}

	/**
	 * 缩放动画
	 * @param selected 选中
	 * @param view 目标view
	 */
	public void animateScale(boolean selected, View view) {
		// Grows the tile to 105% while a drag holds it and shrinks it back to 100% on release,
		// over 100 ms.
		view.animate().scaleX(selected ? 1.05f : 1.0f)
				.scaleY(selected ? 1.05f : 1.0f)
				.setDuration(100)
				.start();
	}

	public void attachTouchHelper(RecyclerView recyclerView, ItemTouchHelper itemTouchHelper) {
		this.recyclerView = recyclerView;
		this.itemTouchHelper = itemTouchHelper;
	}

	@Override
	public void onItemMove(int fromPos, int targetPos) {
		// A move with either end outside 0..getItemCount() - 1 changes nothing.
		if (!isValidPosition(fromPos) || !isValidPosition(targetPos))
			return;
		// Adjacent swaps move the item and shift those in between by one. Example: [A,B,C,D] moved
		// from 1 to 3 swaps (1,2) then (2,3), giving [A,C,D,B].
		if (fromPos < targetPos) {
			for (int i = fromPos; i < targetPos; i++)
				Collections.swap(groups, i, i + 1);
		} else if (fromPos > targetPos) {
			for (int i = fromPos; i > targetPos; i--)
				Collections.swap(groups, i, i - 1);
		}
		// The database write runs off the UI thread, one save at a time and only the newest. The
		// sort-type change and the rebind are posted back to the UI thread afterwards.
		final List<GroupEntity> snapshot = new ArrayList<>(groups);
		final int save = ++saveCount;
		BackgroundExecutor.getInstance().execute(() -> {
			synchronized (AlbumGroupAdapter2.this) {
				// Checked under the adapter's lock, so a task queued before a later drag step
				// skips its write; the UI callback below still runs for every step.
				if (save == saveCount) {
					MediaDatabase.getInstance().setAlbumSortOrder(snapshot, sortMode);
				}
			}
			activity.runOnUiThread(() -> {
				// Sort type 4 is stored on every step, whether or not this task's order was
				// written.
				AppPrefs.getInstance().setAlbumSortType(4);
				refreshSelection();
			});
		});
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when it is dragged.
		return position;
	}

	// 4: special entry, 5: album group, 1: plain album
	@Override
	public int getItemViewType(int position) {
		// pinnedCount is set by setData, so this type covers exactly the entries inserted at the
		// head.
		if (position < pinnedCount) {
			return 4;
		}
		// The pin flag leads to the same types as an unpinned row; only isGroup decides between 5
		// and 1.
		if (groups.get(position).isPin()) {
			if (groups.get(position).isGroup()) {
				return 5;
			}
			return 1;
		}
		if (groups.get(position).isGroup()) {
			return 5;
		}
		return 1;
	}

	@Override
	public int getHeaderHeight(RecyclerView parent, int itemViewType) {
		int headerHeight;
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int deducationHeight = 0;
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Type 2 height is the dimension plus the top and bottom decorations of the first child;
		// these stay zero when there are no children or no layout manager.
		if (itemViewType == 2) {
			if (parent.getChildCount() > 0) {
				View itemView = parent.getChildAt(0);
				RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
				if (itemView != null && layoutManager != null) {
					deducationHeight = layoutManager.getTopDecorationHeight(itemView) + layoutManager.getBottomDecorationHeight(itemView);
				}
			}
			headerHeight = (int) (deducationHeight + activity.getResources().getDimension(DimenRes.headerHeight));
		} else {//album
			// Other types inflate a new album item on each call, measure it unconstrained, and add
			// parent width divided by the display mode. Example: 60 px measured, width 1080, mode
			// 3 gives 60 + 360 = 420.
			View view = activity.getLayoutInflater().inflate(ResourceIdsGroupG.albumItem, null);
			view.measure(widthSpec, heightSpec);
			headerHeight = view.getMeasuredHeight() + parent.getWidth() / GridSettings.getInstance().getDisplayMode();
		}

		return headerHeight;
	}

	@Override
	public int getContentCount() {
		return groups != null ? groups.size() : 0;
	}

	@Override
	public void bindContentViewHolder(HeaderViewHolder holder, int dataIndex, List payloads) {
		if (holder instanceof AlbumViewHolder) {
			AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
			// Non-empty payloads, such as "check" from refreshSelection, refresh only pin and
			// select state and leave the thumbnail alone.
			if (payloads != null && !payloads.isEmpty()) {
				albumViewHolder.refreshState();
			} else {
				albumViewHolder.bind(groups.get(dataIndex));
			}
		} else if (holder instanceof GroupViewHolder) {
			GroupViewHolder groupHolder = (GroupViewHolder) holder;
			if (payloads != null && !payloads.isEmpty()) {
				groupHolder.refreshPinAndSelect();
			} else {
				groupHolder.bind(groups.get(dataIndex));
			}
		} else if (holder instanceof SpecialViewHolder) {
			// Special holders rebind fully whatever the payload.
			GroupEntity entity = groups.get(dataIndex);
			((SpecialViewHolder) holder).bind(entity);
		}
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		// The cast has no check, so every holder this adapter sees must be a HeaderViewHolder.
		HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
		releaseHolder(viewHolder);
	}

	@Override
	public HeaderViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
		HeaderViewHolder viewHolder;
		if (viewType == 4) {
			viewHolder = new SpecialViewHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupG.specialItem, parent, false));
		} else if (viewType == 5) {
			viewHolder = new GroupViewHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupG.groupItem, parent, false));
		} else {
			// Inflated with no parent, so the layout root's own layout params are not applied,
			// unlike the other two types.
			viewHolder = new AlbumViewHolder(inflater.inflate(ResourceIdsGroupG.albumItem, null));
		}
		return viewHolder;
	}


	/**
	 * Shortcut tile whose icon and title come from the album id, not from the entity's name.
	 */
	private class SpecialViewHolder extends HeaderViewHolder implements View.OnClickListener {

		ImageView image;
		TextView text;
		GroupEntity entity;

		SpecialViewHolder(View view) {
			super(view);
			image = view.findViewById(ResourceIds2.specialIcon);
			text = view.findViewById(ResourceIds2.specialTitle);

			itemView.setOnClickListener(this);
		}

		public void bind(GroupEntity entity) {
			this.entity = entity;
			// An id with no branch keeps whatever icon and text the recycled view last showed.
			if (entity.getAlbumId() == 12) {
				image.setImageResource(ResourceIds.privacyIcon);
				text.setText(activity.getString(StringRes.Private));
			} else if (entity.getAlbumId() == 15) {
				image.setImageResource(ResourceIds.recentIcon);
				text.setText(activity.getString(StringRes.recents));
			} else if (entity.getAlbumId() == 99) {
				image.setImageResource(ResourceIds.collageIcon);
				text.setText(activity.getString(StringRes.collage));
			}else if (entity.getAlbumId() == 97) {
				image.setImageResource(ResourceIds.cleanerIcon);
				text.setText(activity.getString(StringRes.cleaner));
			}
		}

		@Override
		public void onClick(View view) {
			// Taps do nothing while select mode is on.
			if (!selector.isSelectMode()) {
				if (entity.getAlbumId() == 12) {
					PrivacyActivity.start(activity);
				} else if (entity.getAlbumId() == 99) {
					// A second tap in quick succession is ignored; otherwise collage starts with
					// an empty list.
					if (!ViewUtil.isDoubleClick())
						ImageActions.collageOrEdit(activity, new ArrayList<>());
				} else if (entity.getAlbumId() == 97) {
					CleanMainActivity.start(activity);
				} else if (entity.getAlbumId() == 15) {
					RecentImageActivity.start(activity);
				}
			}
		}
	}


	/**
	 * Tile for an album group: a multi-cover view, pin markers, and a check box shown only in
	 * select mode.
	 */
	private class GroupViewHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener,
            DragSelectableItem {

		GroupCoverView cover;
		ColorImageView pinBadge, checkBox;
		ImageView pinImage;
		TextView nameText;
		GroupEntity entity;

		GroupViewHolder(View view) {
			super(view);
			cover = view.findViewById(ResourceIds2.groupCover);
			pinImage = view.findViewById(ResourceIds2.pinImage);
			pinBadge = view.findViewById(ResourceIds2.pinBadge);
			checkBox = view.findViewById(ResourceIds2.checkBox);
			checkBox.setLinkedView(view.findViewById(ResourceIds2.checkBoxFrame));
			nameText = view.findViewById(ResourceIds2.nameText);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

        @Override
		public void onItemReleased() {
			// Called by the drag code when this tile is dropped, and onItemSelected when it is
			// picked up; both scale it through animateScale.
			animateScale(false, itemView);
		}

		@Override
		public void onItemSelected() {
			animateScale(true, itemView);
		}

		public void bind(GroupEntity entity) {
			this.entity = entity;
			cover.bindCovers(activity, entity.getCoverAlbumList());
			refreshPinAndSelect();
			nameText.setText(entity.getBucketName());
		}

		@Override
		public void onClick(View v) {
			// The cover animation plays on every tap, in or out of select mode.
			cover.playEnterAnimation();
			if (!selector.isSelectMode()) {
				GroupListActivity.start(activity, entity,sortMode);
			} else {
				int position = getAdapterPosition();
				if (recyclerView != null && position >=0) {
					recyclerView.smoothScrollToPosition(position);
				}
				// The new state is the opposite of what the check box shows; refreshSelection then
				// redraws every row's box.
				boolean selected = !checkBox.isSelected();
				selector.setSelected(entity, selected);
				refreshSelection();
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// A drag starts only when no item animation is running; the selection below happens
			// either way.
			if (itemTouchHelper != null && !recyclerView.getItemAnimator().isRunning()) {
				itemTouchHelper.startDrag(this);
			}
			// The first long click enters select mode and selects this group; later long clicks
			// only start drags.
			if (!selector.isSelectMode()) {
				selector.setSelectMode(true);
				selector.setSelected(entity, true);
				refreshSelection();
				int position = getAdapterPosition();
				if (position >= 0) {
					// The scroll is posted 500 ms later with the position captured now.
					recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500);
				}
			}
			return true;
		}

		/**
		 * Needs bind to have set entity first.
		 */
		void refreshPinAndSelect() {
			pinImage.setVisibility(entity.isPin() ? View.VISIBLE : View.GONE);
			pinBadge.setVisibility(entity.isPin() ? View.VISIBLE : View.GONE);
			if (selector.isSelectMode()) {
				checkBox.setVisibility(View.VISIBLE);
				boolean selected = selector.isSelected(entity);
				checkBox.setSelected(selected);
			} else {
				checkBox.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Tile for one album, with thumbnail, item count, pin markers and an optional storage icon.
	 */
	private class AlbumViewHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener,
            DragSelectableItem {

		ClickAnimImageView thumbnail;
		ColorImageView pinBadge,checkBox;
		ImageView pinImage;
		TextView countText, nameText;
		ImageView typeIcon;
		GroupEntity entity;

		AlbumViewHolder(View view) {
			super(view);
			thumbnail = itemView.findViewById(ResourceIds2.thumbnail);
			pinImage = itemView.findViewById(ResourceIds2.pinImage);
			pinBadge = itemView.findViewById(ResourceIds2.pinBadge);
			checkBox = itemView.findViewById(ResourceIds2.checkBox);
			checkBox.setLinkedView(view.findViewById(ResourceIds2.checkBoxFrame));
			typeIcon = itemView.findViewById(ResourceIds2.typeIcon);
			nameText = itemView.findViewById(ResourceIds2.nameText);
			countText = itemView.findViewById(ResourceIds2.countText);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

        @Override
		public void onItemReleased() {
			animateScale(false, itemView);
		}

        @Override
		public void onItemSelected() {
			animateScale(true, itemView);
		}

		/**
		 * entity is set before refreshState because that method reads it.
		 */
		public void bind(GroupEntity entity) {
			ImageLoader.loadGroupCover(activity, entity, thumbnail);
			countText.setText(StringUtils.formatCount(entity.getCount()));
			nameText.setText(entity.getBucketName());
			this.entity = entity;

			refreshState();

		}

		@Override
		public void onClick(View v) {
			// Every tap plays the thumbnail animation; in select mode, fixed and id-6 albums then
			// do nothing more.
			thumbnail.playClickAnimation();
			if (!selector.isSelectMode()) {
				// Id 6 is the places album; its page groups the images by address.
				if (entity.getAlbumId() == 6) {
					AlbumImageActivity.startWithType(activity, entity, sortMode);
				} else {
					AlbumImageActivity.startWithType(activity, entity,sortMode);
				}
			} else if (!isFixedEntity(entity) && !isAddressAlbum()) {
				int position = getAdapterPosition();
				if (recyclerView != null && position >=0) {
					recyclerView.smoothScrollToPosition(position);
				}
				boolean selected = !checkBox.isSelected();
				selector.setSelected(entity, selected);
				refreshSelection();
			}
		}

		@Override
		public boolean onLongClick(View v) {
			thumbnail.playClickAnimation();
			// Needs attachTouchHelper to have run, since recyclerView and itemTouchHelper are used
			// here directly.
			if (!recyclerView.getItemAnimator().isRunning()) {
				itemTouchHelper.startDrag(this);
			}
			if (!selector.isSelectMode()) {
				selector.setSelectMode(true);
				// Fixed and id-6 albums still switch select mode on but are not selected; the
				// refresh then dims them.
				if (!isFixedEntity(entity) && !isAddressAlbum()) {
					selector.setSelected(entity, true);
					refreshSelection();
					int position = getAdapterPosition();
					if (position >= 0) {
						recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500);
					}
				} else {
					refreshSelection();
				}
			}
			return true;
		}

		public boolean isAddressAlbum() {
			return entity.getAlbumId() == 6;
		}

		void refreshState() {
			pinImage.setVisibility(entity.isPin() ? View.VISIBLE : View.GONE);
			pinBadge.setVisibility(entity.isPin() ? View.VISIBLE : View.GONE);
			// The type icon shows only when showSdLogo is on, the album is not built-in, and the
			// path is non-empty and passes needsTypeIcon.
			boolean showExtension = GalleryConstants.showSdLogo && !AlbumUtils.isBuiltInAlbum(entity)
					&& !TextUtils.isEmpty(entity.getPath()) && StorageUtils.isInExtraStorage(activity, entity.getPath());
			typeIcon.setVisibility(showExtension ? View.VISIBLE : View.GONE);
			if (selector.isSelectMode()) {
				boolean selected = selector.isSelected(entity);
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setSelected(selected);
				// Fixed and id-6 albums drop to 40% alpha with no check box; the others stay
				// opaque and show their state.
				if (isFixedEntity(entity) || isAddressAlbum()) {
					itemView.setAlpha(0.4f);
					checkBox.setVisibility(View.GONE);
				} else {
					itemView.setAlpha(1.0f);
					checkBox.setSelected(selected);
				}
			} else {
				// Leaving select mode restores alpha too, since a recycled view may still hold the
				// dimmed value.
				checkBox.setVisibility(View.GONE);
				itemView.setAlpha(1.0f);
			}
		}
	}
}
