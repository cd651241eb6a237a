/*
 * Shows a grid of albums for MoveToAlbumActivity. setData copies the given list and puts a
 * create-album entry (album id 10) at position 0. getItemViewType maps each entry to type 4
 * (create-album), 5 (group cover) or 1 (single album), and createContentViewHolder builds the
 * matching holder. Binding with a payload only refreshes pin and badge icons, so covers are not
 * reloaded. Each holder sends its clicks to the hosting activity, which must be a
 * MoveToAlbumActivity because every click handler casts to it.
 */
package gallery.adapter;

import com.prisario.gallery.view.recyclerview.HeaderSizeProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.GalleryConstants;
import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;
import app.image.ImageLoader;
import app.storage.StorageUtils;
import app.resources.R;

import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.GroupCoverView;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends HeaderRecyclerAdapter implements HeaderSizeProvider {

    /**
     * Album entries in display order; after setData it always holds at least the create-album
     * entry at index 0.
     */
    private final List items = new ArrayList();
    /**
     * Hosting activity, used for inflating layouts, loading images and receiving clicks; click
     * handlers cast it to MoveToAlbumActivity.
     */
    private final BaseActivity activity;

    public AlbumAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int i) {
        // An empty list falls back to the plain album type; this happens only before the first
        // setData, because setData always inserts an entry.
        if (this.items.isEmpty()) {
            return 1;
        }
        // Album id 10 marks the create-album tile added by setData (type 4), group entries get
        // type 5 and everything else type 1; these codes must match createContentViewHolder.
        return ((GroupEntity) this.items.get(i)).getAlbumId() == 10 ? 4 : ((GroupEntity) this.items.get(i)).isGroup() ? 5 : 1;
    }

    @Override
    public int getHeaderHeight(RecyclerView recyclerView, int i) {
        // Both specs are UNSPECIFIED, so the cover layout reports its natural size without a
        // parent.
        int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int makeMeasureSpec2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.view_album_cover, null);
        inflate.measure(makeMeasureSpec, makeMeasureSpec2);
        // Cell side plus the label area: for example, a 1080px wide list with display mode 3 gives
        // 360 plus the measured layout height.
        return (recyclerView.getWidth() / GridSettings.getInstance().getDisplayMode()) + inflate.getMeasuredHeight();
    }

    @Override
    public int getContentCount() {
        return this.items.size();
    }

    @Override
    public void bindContentViewHolder(HeaderViewHolder headerViewHolder, int i, List list) {
        // CreateAlbumHolder matches neither branch and needs no binding.
        if (headerViewHolder instanceof AlbumCoverHolder) {
            AlbumCoverHolder albumCoverHolder = (AlbumCoverHolder) headerViewHolder;
            // An empty or null payload list means a full rebind. Any payload only refreshes the
            // pin icons, which relies on an earlier full bind having set the holder's group.
            if (list == null || list.isEmpty()) {
                albumCoverHolder.bind((GroupEntity) this.items.get(i));
            } else {
                albumCoverHolder.updatePin();
            }
        } else if (headerViewHolder instanceof AlbumHolder) {
            AlbumHolder albumHolder = (AlbumHolder) headerViewHolder;
            if (list == null || list.isEmpty()) {
                albumHolder.bind((GroupEntity) this.items.get(i));
            } else {
                albumHolder.updatePin();
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Every holder built here is a HeaderViewHolder, so the cast holds.
        recycleHolder((HeaderViewHolder) holder);
    }

    @Override
    public HeaderViewHolder createContentViewHolder(ViewGroup viewGroup, int i) {
        // Type 4 and type 1 layouts are inflated with no parent, while type 5 takes layout params
        // from the parent without attaching to it.
        return i == 4 ? new CreateAlbumHolder(this.activity.getLayoutInflater().inflate(R.layout.view_move_createalbum, null)) : i == 5 ? new AlbumCoverHolder(this.activity.getLayoutInflater().inflate(R.layout.item_group_cover, viewGroup, false)) : new AlbumHolder(this.activity.getLayoutInflater().inflate(R.layout.view_album_cover, null));
    }

    public void recycleHolder(HeaderViewHolder headerViewHolder) {
        // Only plain album holders load a cover through ImageLoader, so only they have one to
        // clear.
        if (headerViewHolder instanceof AlbumHolder) {
            AlbumHolder albumHolder = (AlbumHolder) headerViewHolder;
            ImageLoader.clearImage(activity, albumHolder.cover);
        }
    }

    public void setData(List list) {
        // The adapter keeps its own list, so later changes to the caller's list do not reach it.
        this.items.clear();
        this.items.addAll(list);
        // The entry with album id 10 and no name becomes the create-album tile at position 0,
        // which moves every real album down by one.
        GroupEntity groupEntity = new GroupEntity(10, null);
        this.items.add(0, groupEntity);
        notifyDataSetChanged();
    }

    /**
     * Tile that asks the activity to show the create-album dialog; it binds no data.
     */
    class CreateAlbumHolder extends HeaderViewHolder implements View.OnClickListener {
        ClickAnimImageView icon;

        CreateAlbumHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.cover);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            ClickAnimImageView clickAnimImageView = this.icon;
            // The cover view may not be found in the layout, so the animation is skipped when it
            // is null.
            if (clickAnimImageView != null) {
                clickAnimImageView.playClickAnimation();
            }
            ((MoveToAlbumActivity) AlbumAdapter.this.activity).showCreateAlbumDialog();
        }
    }

    /**
     * Holder for group entries, which shows several covers through GroupCoverView; a tap opens the
     * group as a directory in the activity.
     */
    private class AlbumCoverHolder extends HeaderViewHolder implements View.OnClickListener {
        GroupEntity group;
        GroupCoverView cover;
        ImageView pinIcon;
        ColorImageView colorIcon;
        TextView nameText;

        AlbumCoverHolder(View view) {
            super(view);
            this.cover = view.findViewById(R.id.folder_cover);
            this.pinIcon = view.findViewById(R.id.icon_pin);
            this.colorIcon = view.findViewById(R.id.colorIcon);
            this.nameText = view.findViewById(R.id.name);
            itemView.setOnClickListener(this);
        }

        public void bind(GroupEntity groupEntity) {
            // The group must be stored before updatePin, which reads it.
            this.group = groupEntity;
            this.cover.bindCovers(AlbumAdapter.this.activity, groupEntity.getCoverAlbumList());
            updatePin();
            this.nameText.setText(groupEntity.getBucketName());
        }

        /**
         * The pin marker and its colour icon are always shown or hidden together.
         */
        void updatePin() {
            this.pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            this.colorIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            this.cover.playEnterAnimation();
            ((MoveToAlbumActivity) AlbumAdapter.this.activity).openDirectory(this.group);
        }
    }

    /**
     * Holder for a single album; a tap moves the current selection into that album.
     */
    private class AlbumHolder extends HeaderViewHolder implements View.OnClickListener {
        GroupEntity group;
        ClickAnimImageView cover;
        ImageView pinIcon;
        ColorImageView colorIcon;
        ImageView lockIcon;
        TextView nameText;
        TextView countText;

        AlbumHolder(View view) {
            super(view);
            this.cover = view.findViewById(R.id.cover);
            this.pinIcon = view.findViewById(R.id.icon_pin);
            this.colorIcon = view.findViewById(R.id.colorIcon);
            this.lockIcon = view.findViewById(R.id.icon_locked);
            this.nameText = view.findViewById(R.id.name);
            this.countText = view.findViewById(R.id.count);
            itemView.setOnClickListener(this);
        }

        public void bind(GroupEntity groupEntity) {
            ImageLoader.loadGroupCover(AlbumAdapter.this.activity, groupEntity, this.cover);
            this.countText.setText(String.valueOf(groupEntity.getCount()));
            this.nameText.setText(groupEntity.getBucketName());
            // Stored before updatePin, which reads the group for pin and storage state.
            this.group = groupEntity;
            updatePin();
        }

        void updatePin() {
            this.pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            this.colorIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            // The storage badge needs the global flag on, an album that is not built in, and a
            // non-empty path that lies on extra storage. The empty check comes first, so
            // isInExtraStorage never sees an empty path.
            int show = GalleryConstants.showSdLogo && !AlbumUtils.isBuiltInAlbum(group) && !TextUtils.isEmpty(group.getPath()) && StorageUtils.isInExtraStorage(activity, group.getPath()) ? 1 : 0;
            this.lockIcon.setVisibility(show != 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            this.cover.playClickAnimation();
            ((MoveToAlbumActivity) AlbumAdapter.this.activity).moveSelectedTo(this.group);
        }
    }
}
