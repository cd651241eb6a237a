/*
 * Lists albums as rows with a cover, a name, an item count and an optional external-storage badge,
 * and opens an album's picker when its row is tapped. The inherited header adapter asks
 * getContentCount for the size and calls createContentViewHolder and bindContentViewHolder for
 * each row. setItems keeps the caller's list as it is and redraws.
 */
package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.GalleryConstants;
import app.core.StringUtils;
import app.filepaths.AlbumUtils;
import app.image.ImageLoader;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;

import com.prisario.gallery.activity.PickImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.ClickAnimImageView;

import java.util.List;

import app.storage.StorageUtils;

/**
 * 分组适配器
 */
public class GroupAdapter extends HeaderRecyclerAdapter {
    private final BaseActivity activity;
    /**
     * Holds the caller's list itself, not a copy; null is allowed and counts as empty.
     */
    private List items;

    public GroupAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an album's id changes when rows are inserted or reordered.
        return position;
    }

    @Override
    public int getContentCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void bindContentViewHolder(HeaderViewHolder headerViewHolder, int position, List payloads) {
        // View type 0 is skipped, so only content rows are bound here.
        if (headerViewHolder.getItemViewType() != 0) {
            GroupHolder holder = (GroupHolder) headerViewHolder;
            // Payload updates are ignored, since every field of the row is rebuilt from the
            // entity.
            if(payloads!=null && !payloads.isEmpty()) return;
            holder.bind((GroupEntity) items.get(position));
        }
    }

    @Override
    public HeaderViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout params from XML are not applied.
        return new GroupHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupG.item_group, null));
    }


    private class GroupHolder extends HeaderViewHolder implements View.OnClickListener {

        GroupEntity group;
        TextView titleView;
        TextView countView;
        ClickAnimImageView thumbnail;
        ImageView checkIcon;

        GroupHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ResourceIds2.album_thumbnail);
            checkIcon = itemView.findViewById(ResourceIds2.album_external_icon);
            titleView = itemView.findViewById(ResourceIds2.album_name);
            countView = itemView.findViewById(ResourceIds2.album_count);
            itemView.setOnClickListener(this);
        }

        void bind(GroupEntity group){
            ImageLoader.loadGroupCover(activity, group, thumbnail);
            // The badge needs all three conditions: the global flag on, an album that is not built
            // in, and a path on extra storage.
            boolean flag = GalleryConstants.showSdLogo && !AlbumUtils.isBuiltInAlbum(group) && StorageUtils.isInExtraStorage(activity, group.getPath());
            checkIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
            countView.setText(StringUtils.formatCount(group.getCount()));
            titleView.setText(group.getBucketName());
            this.group = group;
        }

        @Override
        public void onClick(View v) {
            thumbnail.playClickAnimation();
            // Uses the group stored by bind, so a row tapped before it is bound would pass null.
            PickImageActivity.start(activity, group);
        }
    }

    public void setItems(List items) {
        // Keeps the reference; the caller's later edits to the list appear on the next redraw.
        this.items = items;
        notifyDataSetChanged();
    }
}
