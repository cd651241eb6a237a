/*
 * Shows a sectioned grid of cover candidates, made of title rows and thumbnail cells, and turns a
 * tap on a thumbnail into a cover choice. setItems fills the inherited list and redraws. The base
 * adapter then calls createHeaderHolder or createItemHolder and bindHeader or bindItem for each
 * position. The result of a tap depends on the hosting activity: a SetCoverActivity receives
 * setCover, and any other activity gets the entity handed back as the picked image.
 * getHeaderHeight gives a size for every position, so a title row and a grid cell can each be
 * measured without being bound.
 */
package gallery.adapter;

import com.prisario.gallery.view.recyclerview.HeaderSizeProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ImageActions;
import app.core.ImageFileUtils;
import app.core.TimeFormatUtil;
import app.filepaths.GridSettings;
import app.image.ImageLoader;
import app.resources.DimenRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;

import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import widget.ImageItemView;

/**
 * 封面图片适配器
 */
public class CoverImageAdapter extends BaseSectionAdapter implements HeaderSizeProvider {
    /**
     * The host activity serves as the context for image loading, resources and inflation, and its
     * type decides what a tap does.
     */
    private final BaseActivity activity;

    public CoverImageAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Copies the entries into the inherited list rather than keeping the caller's list, then
     * rebinds everything; later changes to the argument are not seen.
     */
    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    private class CoverImageHolder extends RecyclerView.ViewHolder implements ImageItemView.CheckListener {

        ImageEntity entity;

        ImageItemView imageView;

        CoverImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageItemView) itemView;
            imageView.setCheckListener(this);
        }

        /**
         * Loads the thumbnail, then sets the duration and GIF markers for this entity so that a
         * recycled view keeps nothing from its previous entity.
         */
        void bind(ImageEntity entity) {
            this.entity = entity;
            ImageLoader.loadCachedImage(activity, entity, imageView);
            if (!entity.isImage()) {
                imageView.setDurationText(TimeFormatUtil.formatDuration(entity.getDuration()));
                // Duration text is always set for videos but shown only in narrower grids: with 4
                // columns it is visible, and with 5 or more it is hidden.
                imageView.setDurationVisible(GridSettings.getInstance().getColumnCount() < 5);
            } else {
                // Clearing the text for still images stops a recycled cell from keeping a video's
                // duration.
                imageView.setDurationText("");
            }
            imageView.setGifVisible(ImageFileUtils.isGifEntity(entity));
        }

        @Override
        public void onItemLongClick(boolean isLongClick) {
        }

        @Override
        public void onItemClick(boolean isLongClick) {
            imageView.playClickAnimation();
            // SetCoverActivity applies the cover itself, and any other host receives the entity as
            // the picked result.
            if (activity instanceof SetCoverActivity) {
                ((SetCoverActivity) activity).setCover(entity);
            } else {
                ImageActions.returnPickedImage(activity, entity);
            }
        }
    }

    private static class LabelHolder extends RecyclerView.ViewHolder {
        BaseImageEntity entity;
        TextView label;

        LabelHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(ResourceIds2.section_title);
        }

        void bind(BaseImageEntity entity) {
            this.entity = entity;
            label.setText(entity.getTitle());
        }
    }

    @Override
    public int getHeaderHeight(RecyclerView parent, int position) {
        // A title row is as tall as the section header dimension plus the top and bottom
        // decoration of the first attached child, when one exists.
        if (isGroupType(position)) {
            int topDecoration = 0;
            if (parent.getChildCount() > 0) {
                View firstChild = parent.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (firstChild != null && layoutManager != null) {
                    topDecoration += layoutManager.getTopDecorationHeight(firstChild) + layoutManager.getBottomDecorationHeight(firstChild);
                }
            }
            return (int) (activity.getResources().getDimension(DimenRes.section_header_height) + topDecoration);
        }
        // A grid cell is square at one column's width: a 1080 px wide list with 4 columns gives
        // 270.
        return parent.getWidth() / GridSettings.getInstance().getColumnCount();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only thumbnail holders carry a loaded image, so the load is cleared from them alone as
        // they leave the screen.
        if (holder instanceof CoverImageHolder) {
            CoverImageHolder coverImageHolder = (CoverImageHolder) holder;
            ImageLoader.clearImage(activity, coverImageHolder.imageView);
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, List payloads) {
        CoverImageHolder coverImageHolder = (CoverImageHolder) holder;
        coverImageHolder.bind((ImageEntity) items.get(position));
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int position, List payloads) {
        LabelHolder labelHolder = (LabelHolder) holder;
        // A partial update with payloads leaves the title unchanged, because the label depends
        // only on the entity.
        if(payloads!=null && !payloads.isEmpty()) return;
        labelHolder.bind((BaseImageEntity) items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // The item view is built in code with no layout inflation, so the holder casts it straight
        // to ImageItemView.
        return new CoverImageHolder(new ImageItemView(parent.getContext()));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false keeps the layout params of the header
        // XML.
        return new LabelHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupG.item_cover_section_header, parent, false));
    }
}
