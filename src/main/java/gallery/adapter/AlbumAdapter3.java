/*
 * Shows album covers as fixed-width cells with the cover image and bucket name, and opens the
 * album's image screen when a cell is tapped. setItems swaps the backing list and refreshes
 * everything. Until setItems is called the list is null and the content count is zero, so no bind
 * reaches it. Each bind sets the cell width from the screen size, and recycled holders have their
 * cover image cleared.
 */
package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.ClickAnimImageView;

import util.ScreenUtils;

import java.util.List;

public class AlbumAdapter3 extends HeaderRecyclerAdapter {
   private final BaseActivity activity;
   private List items;

   public AlbumAdapter3(BaseActivity baseActivity) {
      this.activity = baseActivity;
   }

   /**
    * Divides the screen width by 3.5 on tablets and by 2.5 otherwise, so a 1080-pixel phone screen
    * gives 432 pixels per cell; the int cast drops any fraction, so a 1600-pixel tablet gets 457.
    */
   private int getItemWidth() {
      float f7;
      if (ScreenUtils.isTablet(this.activity)) {
         f7 = 1.5f;
      } else {
         f7 = 0.5f;
      }
      return (int) (ScreenUtils.getScreenWidth(this.activity) / (f7 + 2.0f));
   }

   @Override
   public long getItemId(int index) {
      return index;
   }

   @Override
   public int getContentCount() {
      List list = this.items;
      if (list != null) {
         return list.size();
      }
      return 0;
   }

   @Override
   public void bindContentViewHolder(HeaderViewHolder headerViewHolder, int index, List list) {
      AlbumCoverHolder albumCoverHolder = (AlbumCoverHolder) headerViewHolder;
      ((RecyclerView.LayoutParams) albumCoverHolder.container.getLayoutParams()).width = getItemWidth();
      // A non-empty payload is only a partial refresh, so the cover is not reloaded and the holder
      // keeps the album it was last bound to.
      if (list != null && !list.isEmpty()) {
         return;
      }
      albumCoverHolder.bind((GroupEntity) this.items.get(index));
   }

   @Override
   public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
      releaseHolder((HeaderViewHolder) viewHolder);
   }

   @Override
   public HeaderViewHolder createContentViewHolder(ViewGroup viewGroup, int viewType) {
      return new AlbumCoverHolder(this.activity.getLayoutInflater().inflate(ResourceIdsGroupG.layoutAlbumCover, viewGroup, false));
   }

   public void releaseHolder(HeaderViewHolder headerViewHolder) {
      if (headerViewHolder instanceof AlbumCoverHolder) {
         AlbumCoverHolder albumCoverHolder = (AlbumCoverHolder) headerViewHolder;
         ImageLoader.clearImage(this.activity, albumCoverHolder.cover);
      }
   }

   public void setItems(List list) {
      this.items = list;
      notifyDataSetChanged();
   }

   private class AlbumCoverHolder extends HeaderViewHolder implements View.OnClickListener {
      GroupEntity album;
      View container;
      ClickAnimImageView cover;
      TextView nameText;

      AlbumCoverHolder(View itemView) {
         super(itemView);
         this.container = itemView.findViewById(ResourceIds2.container);
         this.cover = (ClickAnimImageView) itemView.findViewById(ResourceIds2.cover);
         this.nameText = (TextView) itemView.findViewById(ResourceIds2.nameText);
         itemView.setOnClickListener(this);
      }

      public void bind(GroupEntity groupEntity) {
         ImageLoader.loadGroupCover(AlbumAdapter3.this.activity, groupEntity, this.cover);
         this.nameText.setText(groupEntity.getBucketName());
         // Kept so the click handler opens the album this cell was last bound to.
         this.album = groupEntity;
      }

      public void onClick(View view) {
         this.cover.playClickAnimation();
         AlbumImageActivity.start(AlbumAdapter3.this.activity, this.album);
      }
   }

}
