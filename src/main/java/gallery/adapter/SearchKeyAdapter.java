/*
 * Shows search keys as text rows and passes a tapped key to the listener. The key list is null
 * until setKeys is called, which gives a count of zero. setHighlighted switches every row between
 * full opacity and 0.2 alpha, and while it is off taps do nothing. Both setters rebind every row.
 */
package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.SearchKeyEntity;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;

import java.util.List;

public class SearchKeyAdapter extends HeaderRecyclerAdapter {
   private final BaseGalleryActivity activity;
   private final OnSearchKeyClickListener listener;
   private boolean highlighted = true;
   private List keys;

   public SearchKeyAdapter(BaseGalleryActivity baseGalleryActivity, OnSearchKeyClickListener onSearchKeyClickListener) {
      this.activity = baseGalleryActivity;
      this.listener = onSearchKeyClickListener;
   }

   @Override
   protected int getContentCount() {
      List list = this.keys;
      if (list == null) {
         return 0;
      }
      return list.size();
   }

   @Override
   public void bindContentViewHolder(HeaderViewHolder headerViewHolder, int index, List list) {
      SearchKeyHolder searchKeyHolder = (SearchKeyHolder) headerViewHolder;
      SearchKeyEntity elem = (SearchKeyEntity) this.keys.get(index);
      searchKeyHolder.keyText.setText(elem.getText());
      searchKeyHolder.itemView.setAlpha(highlighted ? 1.0f : 0.2f);
   }

   @Override
   public HeaderViewHolder createContentViewHolder(ViewGroup viewGroup, int viewType) {
      // Inflated with no parent, so the layout params on the layout's root element aren't applied.
      return new SearchKeyHolder(this.activity.getLayoutInflater().inflate(ResourceIdsGroupG.layoutSearchKey, null));
   }

   public void setKeys(List list) {
      this.keys = list;
      notifyDataSetChanged();
   }

   public void setHighlighted(boolean highlighted) {
      this.highlighted = highlighted;
      notifyDataSetChanged();
   }

   class SearchKeyHolder extends HeaderViewHolder implements View.OnClickListener {
      TextView keyText;

      SearchKeyHolder(View view) {
         super(view);
         this.keyText = (TextView) view.findViewById(ResourceIds2.searchKeyText);
         view.setOnClickListener(this);
      }

      public void onClick(View v) {
         // The position is -1 once the holder has no item, and the check below skips that case; a
         // null listener or unhighlighted rows also skip the callback.
         int index = getAdapterPosition();
         if (highlighted && listener != null && index >= 0) {
            listener.onSearchKeySelected((SearchKeyEntity) keys.get(index));
         }
      }
   }

   /**
    * Receives the key entity of a tapped row, and is only called while the rows are highlighted.
    */
   public interface OnSearchKeyClickListener {
      void onSearchKeySelected(SearchKeyEntity searchKeyEntity);
   }

}
