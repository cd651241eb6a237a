/*
 * Fills a HeaderRecyclerAdapter's content rows from a raw list of GroupEntity objects.
 * createContentViewHolder inflates a GroupHolder, and bindContentViewHolder hands it the entity at
 * that position. setItems swaps the list and redraws every row. Each holder remembers the group it
 * last bound, so a tap plays the thumbnail's click animation and then opens that group in
 * AlbumImageActivity.
 */
package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.StringUtils;
import app.image.ImageLoader;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.ClickAnimImageView;

import java.util.List;

/**
 * The group rows of the search screen (suggested groups and tag groups): cover, name and count;
 * a tap opens the group's photos.
 */
public class GroupAdapter2 extends HeaderRecyclerAdapter {
    private final BaseActivity activity;
    private List items;

    public GroupAdapter2(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a row's id changes whenever the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public int getContentCount() {
        // Before setItems is first called, or after it is given null, there are no content rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public void bindContentViewHolder(HeaderViewHolder headerViewHolder, int position, List payloads) {
        // Only GroupHolder rows are bound; payloads are ignored, so every bind redraws cover, name
        // and count in full.
        if (headerViewHolder instanceof GroupHolder) {
            ((GroupHolder) headerViewHolder).bind((GroupEntity) items.get(position));
        }
    }

    @Override
    public HeaderViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupG.item_group, parent, false));
    }

    /**
     * The list is held as given, and every row is redrawn, not just the ones that changed.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private class GroupHolder extends HeaderViewHolder implements View.OnClickListener {
        private final ClickAnimImageView thumbnail;
        private final TextView titleView;
        private final TextView countView;
        private GroupEntity group;

        GroupHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ResourceIds2.album_thumbnail);
            titleView = itemView.findViewById(ResourceIds2.album_name);
            countView = itemView.findViewById(ResourceIds2.album_count);
            itemView.setOnClickListener(this);
        }

        /**
         * The group is stored first because the holder is reused for other rows; the click handler
         * must open the group shown now.
         */
        void bind(GroupEntity group) {
            this.group = group;
            ImageLoader.loadGroupCover(activity, group, thumbnail);
            titleView.setText(group.getBucketName());
            countView.setText(StringUtils.formatCount(group.getCount()));
        }

        @Override
        public void onClick(View v) {
            thumbnail.playClickAnimation();
            AlbumImageActivity.start(activity, group);
        }
    }
}
