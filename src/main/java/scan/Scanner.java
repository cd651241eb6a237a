package scan;

import android.content.Context;

import com.prisario.gallery.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A scan over a list of media items that sorts them into groups. scan runs on the calling thread
 * and reports through the ScanListener; the result is a flat list in which each group
 * (ImageGroupEntity) is followed by its items. cancel() ends a running scan without a result.
 */
public abstract class Scanner {
    protected volatile boolean cancelled;

    public void scan(Context context, List images, ScanListener listener) {
        cancelled = false;
        List<ImageEntity> items = new ArrayList<>();
        if (images != null) {
            for (Object object : images) {
                if (object instanceof ImageEntity) {
                    items.add((ImageEntity) object);
                }
            }
        }
        List<List<ImageEntity>> groups = findGroups(items, listener);
        if (cancelled) {
            return;
        }
        List result = new ArrayList();
        for (List<ImageEntity> group : groups) {
            ImageGroupEntity header = new ImageGroupEntity();
            header.getImages().addAll(group);
            if (context != null) {
                header.setTitle(context.getString(R.string.similar_image_group_name, countGroups(result) + 1));
            }
            String title = header.getTitle();
            for (ImageEntity item : group) {
                item.setTitle(title);
                item.setIndexInGroup(group.indexOf(item));
            }
            result.add(header);
            result.addAll(group);
        }
        if (listener != null) {
            listener.onResult(result);
        }
    }

    private static int countGroups(List result) {
        int count = 0;
        for (Object item : result) {
            if (item instanceof ImageGroupEntity) {
                count++;
            }
        }
        return count;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * The groups (two items or more each) found in items, reporting progress as it goes.
     */
    protected abstract List<List<ImageEntity>> findGroups(List<ImageEntity> items, ScanListener listener);

    /**
     * The photos among items (no videos), the newest first.
     */
    protected static List<ImageEntity> photosNewestFirst(List<ImageEntity> items) {
        List<ImageEntity> photos = new ArrayList<>();
        for (ImageEntity item : items) {
            if (item.isImage()) {
                photos.add(item);
            }
        }
        Collections.sort(photos, (a, b) -> Long.compare(b.getDateTaken(), a.getDateTaken()));
        return photos;
    }

    protected void reportProgress(ScanListener listener, int index, int total) {
        if (listener != null) {
            listener.onProgressUpdate(index, total);
        }
    }

    protected void reportCount(ScanListener listener, int count) {
        if (listener != null) {
            listener.onCountUpdate(count);
        }
    }

    public interface ScanListener {
        /**
         * index items of total have been looked at.
         */
        void onProgressUpdate(int index, int total);

        /**
         * count groups have been found so far.
         */
        void onCountUpdate(int count);

        /**
         * The flat result list: each group followed by its items.
         */
        void onResult(Object result);
    }
}
