/*
 * Lists the mosaics of the first MosaicManager group as thumbnails and highlights the one that
 * equals the listener's selection, unless selection is locked. A tap tells the listener and then
 * sends a "check" payload to every cell, which reruns only updateSelection.
 */
package app.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ImageLoader;
import app.common.MosaicManager;
import app.ids.LayoutIds;
import app.resources.ResourceIds;
import app.ids.ViewIds;
import util.ListUtils;

import com.prisario.photoeditor.entity.MosaicGroup;

import java.util.List;

public class MosaicAdapter extends RecyclerView.Adapter {

    private AppCompatActivity activity;
    private MosaicListener listener;
    private List mosaics;

    public MosaicAdapter(AppCompatActivity activity, MosaicListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Only the first group's mosaic list is shown, read once here; at least one group must
        // exist when the adapter is built, and the manager is not read again.
        mosaics = ((MosaicGroup) MosaicManager.getInstance().getGroups().get(0)).getMosaicList();
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(mosaics);
    }

    public void refresh() {
        // Sends a "check" payload to every cell, so highlights are redrawn without reloading
        // thumbnails.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bind((MosaicViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindPartial((MosaicViewHolder) holder, position, payloads);
    }

    public void bind(MosaicViewHolder holder, int position) {
        holder.bind(position);
    }

    public void bindPartial(MosaicViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            // With no payload the base class routes to the full bind; any payload only redraws the
            // highlight.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateSelection(position);
        }
    }

    @NonNull
    @Override
    public MosaicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MosaicViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemMosaic, parent, false));
    }

    class MosaicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumb;
        private MosaicGroup.MosaicEntity mosaic;

        public MosaicViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(ViewIds.mosaicThumb);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            mosaic = (MosaicGroup.MosaicEntity) mosaics.get(position);
            ImageLoader.loadThumbnail(activity, mosaic.getThumbPath(), thumb);
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // A cell is highlighted only if it equals the listener's selection and selection is
            // not locked; while locked, no cell shows the highlight.
            if (mosaic.equals(listener.getSelectedMosaic()) && !listener.isSelectionLocked()) {
                ((FrameLayout) itemView).setForeground(ContextCompat.getDrawable(activity, ResourceIds.mosaicSelectedForeground));
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping the highlighted cell does nothing; while locked, even the selected mosaic
            // reaches onMosaicSelected again. After the listener call every cell is refreshed, so
            // the old highlight clears.
            if (mosaic.equals(listener.getSelectedMosaic()) && !listener.isSelectionLocked()) {
                return;
            }
            listener.onMosaicSelected(mosaic);
            MosaicAdapter.this.refresh();
        }
    }

    public interface MosaicListener {

        MosaicGroup.MosaicEntity getSelectedMosaic();

        void onMosaicSelected(MosaicGroup.MosaicEntity mosaic);

        boolean isSelectionLocked();
    }
}
