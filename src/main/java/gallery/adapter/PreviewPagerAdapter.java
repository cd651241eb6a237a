/*
 * Pages through a list of ImageEntity items for full-screen preview, one page per item. Each page
 * holds a zoomable large-image view, a plain photo view for GIF and SVG, a placeholder and a play
 * button, and bind shows one of the image views or the placeholder. Partial rebinds with a
 * "ROTATE" or "RESET" payload reload the image or reset the zoom without a full bind. A tap either
 * starts playback through MediaIndexer, passing it the non-image items, or toggles the host
 * activity's controls.
 */
package gallery.adapter;

import app.core.ImageFileUtils;
import app.image.ImageLoader;
import app.util.FileUtils;
import app.listener.ImageRotateListener;
import media.MediaIndexer;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.PhotoPreviewIntentActivity;
import com.prisario.gallery.activity.OldVideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.photoview.PhotoView;
import com.prisario.gallery.view.subscaleview.ScaleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewPagerAdapter extends RecyclerView.Adapter {
    private final BaseActivity activity;
    /**
     * A raw list that is cast to ImageEntity wherever it is used, so every element must be an
     * ImageEntity.
     */
    private final List items;
    private final ImageRotateListener rotateListener;
    /**
     * When true, bind hides the play button; the change reaches only pages bound afterwards.
     */
    private boolean showControls=false;

    public PreviewPagerAdapter(BaseActivity activity, List items, ImageRotateListener rotateListener) {
        this.activity = activity;
        this.items = items;
        this.rotateListener = rotateListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Collects the non-image entries in list order; this is the list handed to playVideo.
     */
    public List getFilteredItems() {
        List result=new ArrayList<>();
        for (ImageEntity entity:(List<ImageEntity>)items){
            if (!entity.isImage())
                result.add(entity);
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PreviewViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindPartial((PreviewViewHolder) holder, position, payloads);
    }

    public void bindItem(PreviewViewHolder holder, int position) {
        holder.bind((ImageEntity) items.get(position));
    }

    public void bindPartial(PreviewViewHolder holder, int position, List payloads) {
        // Only the first payload is read; any other payload, or an empty list, goes to the base
        // adapter, which forwards to the two-argument method and so to a full bindItem.
        if (!payloads.isEmpty() && "ROTATE".equals(payloads.get(0))) {
            holder.refresh((ImageEntity) items.get(position));
        } else if (!payloads.isEmpty() && "RESET".equals(payloads.get(0))) {
            // RESET resets the large-image view only once it is ready; otherwise a visible photo
            // view goes back to scale 1.
            if (holder.scaleImage.getVisibility() == View.VISIBLE&& holder.scaleImage.isReady()) {
                holder.scaleImage.resetScaleAndCenter();
            } else if (holder.photoView.getVisibility() == View.VISIBLE)
                holder.photoView.setScale(1.0f);
        } else
            super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreviewViewHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupG.previewItem, parent, false));
    }

    /**
     * 重置状态
     */
    public void refreshItem(int index) {
        // Skipped with one item or none; any exception from the notify is swallowed, so a bad
        // index is ignored.
        if (items != null && items.size() > 1)
            try {
                notifyItemChanged(index, "RESET");
            } catch (Exception ignored) {
            }
    }

    public void setShowControls(boolean show) {
        this.showControls = show;
    }

    public class PreviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView playButton;
        public ScaleImageView scaleImage;
        public PhotoView photoView;
        View placeholder;
        public ImageEntity entity;

        PreviewViewHolder(View view) {
            super(view);
            placeholder = view.findViewById(ResourceIds2.placeholder);
            playButton = view.findViewById(ResourceIds2.playButton);
            playButton.setOnClickListener(this);
            // A static setting, applied again each time a holder is created.
            ScaleImageView.setPreferredBitmapConfig(Bitmap.Config.ARGB_8888);
            scaleImage = view.findViewById(ResourceIds2.scaleImage);
            scaleImage.setOnClickListener(this);
            scaleImage.setImageRotateListener(rotateListener);
            photoView = view.findViewById(ResourceIds2.photoView);
            photoView.setOnClickListener(this);
        }

        public View getPlayButton() {
            return playButton;
        }

        public ImageView getDisplayImage() {
            // Returns whichever view is visible, falling back to the photo view whenever the
            // large-image view is hidden, the placeholder case included.
            return scaleImage.getVisibility() == View.VISIBLE ? scaleImage : photoView;
        }

        @Override
        public void onClick(View v) {
            // Every tap first animates the large-image view back to its minimum scale, centred on
            // the source image.
            scaleImage.animateScaleAndCenter(scaleImage.getMinScale(), new PointF(scaleImage.getSWidth() / 2f, scaleImage.getSHeight() / 2f));
            if (v.getId() == ResourceIds2.playButton) {
                // Unless the play state mode is 2, playback starts with flag 0 and the player
                // screen opens; in mode 2 only playVideo is called, with flag 1.
                if (MediaIndexer.getInstance().getPlayState().getMode() != 2) {
                    MediaIndexer.getInstance().playVideo(getFilteredItems(), entity, 0);
                    OldVideoPlayActivity.open(activity, entity);
                } else 
                    MediaIndexer.getInstance().playVideo(getFilteredItems(), entity, 1);
            } else if (activity instanceof BasePreviewActivity) {
                ((BasePreviewActivity) activity).previewLayout.toggleControls();
            } else if (activity instanceof PhotoPreviewIntentActivity) {
                ((PhotoPreviewIntentActivity) activity).toggleBottomPanel();
            }
        }

        /**
         * 绑定Item
         */
        void bind(ImageEntity entity) {
            this.entity = entity;
            // Intent previews always bind. Otherwise the entity needs a non-zero stored size or
            // file length, and a previewable path; for example, a stored size of 0 with a 2 KB
            // file still passes.
            if (activity instanceof PhotoPreviewIntentActivity || (entity.getSize() > 0 || new File(entity.getPath()).length() > 0) && FileUtils.isPreviewable(entity.getPath())) {
                placeholder.setVisibility(View.GONE);
                // The play button shows only for non-image entries while controls are hidden.
                playButton.setVisibility(!showControls &&! entity.isImage()? View.VISIBLE : View.GONE);
                // GIF and SVG go to the photo view; everything else goes to the large-image view,
                // which allows zoom only for images.
                if (ImageFileUtils.isGifEntity(entity) || ImageFileUtils.isSvgEntity(entity)) {
                    scaleImage.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(activity, entity, photoView);
                } else {
                    scaleImage.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.GONE);
                    ImageLoader.loadLargeImage(activity, entity, scaleImage, photoView);
                    scaleImage.setZoomEnabled(entity.isImage());
                }
            } else {
                // A file that fails those checks shows only the placeholder.
                placeholder.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                scaleImage.setVisibility(View.GONE);
                photoView.setVisibility(View.GONE);
            }

        }

        /**
         * Reloads into the large-image view without touching visibility; the ROTATE payload uses
         * it.
         */
        void refresh(ImageEntity entity) {
            this.entity = entity;
            ImageLoader.loadLargeImage(activity, entity, scaleImage, photoView);
        }
    }
}
