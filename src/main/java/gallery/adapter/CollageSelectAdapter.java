/*
 * Shows a list of albums as cards and passes the album the user taps back to the owning collage
 * activity. setAlbumList swaps in a new list and redraws every row. Each bind fills a card from
 * one GroupEntity: pin markers, a storage badge, the cover image, the name and the item count. A
 * click looks up the album at the holder's current position and calls setCurrentGroup on the
 * activity. When a row is recycled, its cover image is cleared through ImageLoader.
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
import app.storage.StorageUtils;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsGroupG;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;

import java.util.List;

public class CollageSelectAdapter extends RecyclerView.Adapter {

    /**
     * Serves as the context for inflating rows, loading covers and reading strings, and as the
     * receiver of the tapped album.
     */
    private final CollageSelectActivity activity;
    /**
     * Raw list of GroupEntity items; it stays null until setAlbumList is called and is read as an
     * empty list until then.
     */
    private List albumList;

    public CollageSelectAdapter(CollageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data arrives.
        return albumList == null ? 0 : albumList.size();
    }

    public void bindAlbumViewHolder(CollageAlbumViewHolder holder, int position) {
        holder.bind((GroupEntity) albumList.get(position));
    }

    @Override
    public CollageSelectAdapter.CollageAlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CollageAlbumViewHolder(LayoutInflater.from(activity).inflate(ResourceIdsGroupG.collageAlbumItem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindAlbumViewHolder((CollageAlbumViewHolder) viewHolder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseAlbumViewHolder((CollageAlbumViewHolder) holder);
    }

    /**
     * Clears the cover loaded for the previous album before RecyclerView hands this holder to
     * another position.
     */
    public void releaseAlbumViewHolder(CollageAlbumViewHolder viewHolder) {
        ImageLoader.clearImage(activity, viewHolder.coverView);
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list appear
     * only after another notify call.
     */
    public void setAlbumList(List list) {
        this.albumList = list;
        notifyDataSetChanged();
    }

    class CollageAlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView coverView;
        ImageView pinIcon;
        ColorImageView pinSelectView;
        ImageView videoIcon;
        TextView nameText;
        TextView countText;


        public CollageAlbumViewHolder(View itemView) {
            super(itemView);
            this.coverView = (ImageView) itemView.findViewById(ResourceIds2.collageCover);
            this.pinIcon = (ImageView) itemView.findViewById(ResourceIds2.collagePin);
            this.pinSelectView = (ColorImageView) itemView.findViewById(ResourceIds2.pinSelect);
            this.videoIcon = (ImageView) itemView.findViewById(ResourceIds2.videoIcon);
            this.nameText = (TextView) itemView.findViewById(ResourceIds2.collageName);
            this.countText = (TextView) itemView.findViewById(ResourceIds2.collageCount);
            // The whole card is the click target; this holder handles the click itself.
            itemView.setOnClickListener(this);
        }

        public void bind(GroupEntity album) {
            // Both pin markers follow the same flag, so a pinned album shows both and an unpinned
            // one shows neither.
            pinIcon.setVisibility(album.isPin() ? View.VISIBLE : View.GONE);
            pinSelectView.setVisibility(album.isPin() ? View.VISIBLE : View.GONE);
            // The badge appears only when all three conditions hold: the global flag is on, the
            // album is not built-in, and its path lies on extra storage.
            videoIcon.setVisibility(GalleryConstants.showSdLogo && !AlbumUtils.isBuiltInAlbum(album) && StorageUtils.isInExtraStorage(activity, album.getPath()) ? View.VISIBLE : View.GONE);
            ImageLoader.loadGroupCover(activity, album, coverView);
            nameText.setText(album.getBucketName());
            // The count is formatted into a string resource, so the wording comes from resources
            // rather than code.
            countText.setText(activity.getResources().getString(ResourceIds3.itemCount, album.getCount()));

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while a layout change is pending, and looking
            // up the list with it would throw, so such clicks are dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            activity.setCurrentGroup((GroupEntity) albumList.get(position));
        }
    }
}
