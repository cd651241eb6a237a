/*
 * Keeps a list of uris that always ends with the ADD_URI cell, because both the constructor and
 * setData append it last. Each entry becomes a 72dp square ImageView: pictures are loaded through
 * Glide and the add cell shows the platform's add icon. A tap reports the cell's uri and adapter
 * position to the listener, so the listener tells the add cell from a picture by comparing the uri
 * with ADD_URI.
 */
package adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures attached to a feedback, followed by an "add" cell (ADD_URI). Taps are handed to the
 * listener with the cell's uri.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.Holder> {

    public static final Uri ADD_URI = Uri.parse("attachment://add");

    public interface OnAttachmentClickListener {
        void onAttachmentClick(Uri uri, View view, int position);
    }

    private final Context context;
    private final List<Uri> items = new ArrayList<>();
    private OnAttachmentClickListener listener;

    public AttachmentAdapter(Context context) {
        this.context = context;
        items.add(ADD_URI);
    }

    /**
     * Takes a raw list and casts each element to Uri, so an element of another type throws. The
     * old items are cleared first. A null list leaves only the add cell.
     */
    public void setData(List data) {
        items.clear();
        if (data != null) {
            for (Object uri : data) {
                items.add((Uri) uri);
            }
        }
        items.add(ADD_URI);
        notifyDataSetChanged();
    }

    public void setOnAttachmentClickListener(OnAttachmentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // Sizes are given in dp and turned into pixels, for example 72dp at density 2.75 is 198px,
        // and the 4dp margin is 11px.
        int size = Math.round(72 * context.getResources().getDisplayMetrics().density);
        int margin = Math.round(4 * context.getResources().getDisplayMetrics().density);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(imageView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Uri uri = items.get(position);
        if (ADD_URI.equals(uri)) {
            // Cancels any Glide load still pending on a recycled holder, so a picture cannot later
            // land over the add icon.
            Glide.with(context).clear(holder.imageView);
            // Both branches set the scale type because holders are reused between the add cell and
            // pictures.
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
            holder.imageView.setImageResource(android.R.drawable.ic_input_add);
        } else {
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(uri).centerCrop().into(holder.imageView);
        }
    }

    class Holder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        Holder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
            itemView.setOnClickListener(v -> {
                // While the holder is being removed or the data awaits layout, the position is
                // NO_POSITION (-1), and such taps are dropped.
                int position = getAdapterPosition();
                if (position >= 0 && listener != null) {
                    listener.onAttachmentClick(items.get(position), v, position);
                }
            });
        }
    }
}
