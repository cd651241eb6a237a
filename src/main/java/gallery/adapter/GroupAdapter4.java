/*
 * Shows album groups as a grid of folder cells and passes the tapped group back to the hosting
 * activity. setData stores the group list and a selected-group list by reference, then forces a
 * full rebind. Each GroupHolder fills its cell from one GroupEntity: cover image, name, item
 * count, pin markers and, when conditions allow, a private marker. A click looks the group up by
 * adapter position and calls addToAlbum on an AddPrivacyActivity host, or updateGroup on an
 * AddSelectPictureActivity host. Recycled holders have their cover cleared through ImageLoader.
 */
package gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.GalleryConstants;
import app.filepaths.AlbumUtils;
import app.image.ImageLoader;
import app.resources.R;
import app.util.FileUtils;

import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter4 extends HeaderRecyclerAdapter {

    private final int mode;
    private List groups;
    private List selectedGroups;
    private final LayoutInflater inflater;
    private final BaseActivity activity;

    public GroupAdapter4(BaseActivity activity, int mode) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.mode = mode;
    }

    @Override
    public long getItemId(int position) {
        // The id is the content position itself, so an item's id changes whenever the list is
        // reordered or an item is inserted before it.
        return position;
    }

    @Override
    public int getContentCount() {
        // Before setData runs, groups is null and the count is zero, so no content holder is
        // bound.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public void bindContentViewHolder(HeaderViewHolder holder, int position, List payloads) {
        GroupHolder groupHolder = (GroupHolder) holder;
        // A partial update with payloads leaves the cell untouched; only a payload-free bind
        // redraws it.
        if (payloads != null && !payloads.isEmpty()) return;
        groupHolder.bind((GroupEntity) groups.get(position));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clearing the cover on recycle keeps a reused cell from showing or loading the previous
        // group's image.
        releaseHolder((HeaderViewHolder) holder);
    }

    @Override
    public HeaderViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated without attaching it to the parent, because RecyclerView attaches
        // the holder view itself.
        return new GroupHolder(inflater.inflate(R.layout.item_folder_grid, parent, false));
    }

    public void releaseHolder(HeaderViewHolder holder) {
        if (holder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) holder;
            ImageLoader.clearImage(activity, groupHolder.cover);
        }
    }

    public List getSelectedGroups() {
        // Created lazily so callers get an empty list rather than null when setData has not
        // supplied one, or supplied null.
        if (this.selectedGroups == null) {
            this.selectedGroups = new ArrayList();
        }
        return this.selectedGroups;
    }

    public void setData(List groups, List selectedGroups) {
        // Both lists are kept by reference, so later changes by the caller appear on the next
        // bind.
        this.groups = groups;
        this.selectedGroups = selectedGroups;
        notifyDataSetChanged();
    }


    private class GroupHolder extends HeaderViewHolder implements View.OnClickListener {
        GroupEntity group;
        ClickAnimImageView cover;
        TextView nameText;
        ImageView privateIcon;
        TextView countText;
        ColorImageView selectMark;
        ImageView pinIcon;
        ColorImageView pinBadge;


        GroupHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.item_folder_cover);
            pinIcon = view.findViewById(R.id.item_folder_pin);
            pinBadge = view.findViewById(R.id.item_folder_pin_badge);
            selectMark = view.findViewById(R.id.item_select_mark);
            selectMark.setLinkedView(view.findViewById(R.id.item_select_mark_shadow));
            // The select mark starts hidden, and bind never makes it visible again.
            selectMark.setVisibility(View.GONE);

            privateIcon = view.findViewById(R.id.item_folder_private);
            nameText = view.findViewById(R.id.item_folder_name);
            countText = view.findViewById(R.id.item_folder_count);
            // The whole cell is the click target, not just the cover.
            itemView.setOnClickListener(this);

        }

        void bind(GroupEntity group) {

            pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            pinBadge.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            ImageLoader.loadGroupCover(activity, group, cover);
            // The lock icon needs all three conditions: the global flag, an album that is not
            // built-in, and a path FileUtils treats as private.
            final boolean isShowPrivate = GalleryConstants.privateMarkEnabled && !AlbumUtils.isBuiltInAlbum(group) && FileUtils.isPrivatePath(group.getPath());
            privateIcon.setVisibility(isShowPrivate ? View.VISIBLE : View.GONE);
            countText.setText(String.valueOf(group.getCount()));
            nameText.setText(group.getBucketName());
            this.group = group;
        }

        @Override
        public void onClick(View view) {
            // The press animation plays before the position check, so it runs even when the click
            // is then ignored.
            cover.playClickAnimation();

            int position = getAdapterPosition();
            // NO_POSITION (-1) appears while the holder is being removed or a layout is pending;
            // returning here avoids groups.get(-1).
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Any host that is not an AddPrivacyActivity is cast to AddSelectPictureActivity, so
            // the adapter expects one of these two hosts.
            if (activity instanceof AddPrivacyActivity) {
                ((AddPrivacyActivity) activity).addToAlbum(((List<GroupEntity>) groups).get(position));
            } else {
                ((AddSelectPictureActivity) activity).updateGroup(((List<GroupEntity>) groups).get(position));
            }
        }
    }


}
