/*
 * Walks the photos in the order photosNewestFirst returns and cuts them into consecutive runs,
 * closing a run when the next photo is more than five minutes from the last one added or when the
 * run is full. Only runs of two or more are kept, and a cancel returns just the runs already
 * closed.
 */
package scan;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds series of photos taken close together (no more than MAX_GAP between two shots), the
 * material of a collage: MAX_SIZE photos at most per group.
 */
public class ImageScanner extends Scanner {
    /**
     * Five minutes in milliseconds, 300000.
     */
    private static final long MAX_GAP = 5 * 60 * 1000L;
    private static final int MAX_SIZE = 9;

    @Override
    protected List<List<ImageEntity>> findGroups(List<ImageEntity> items, ScanListener listener) {
        List<ImageEntity> photos = photosNewestFirst(items);
        int total = photos.size();
        List<List<ImageEntity>> groups = new ArrayList<>();
        List<ImageEntity> current = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            if (cancelled) {
                return groups;
            }
            ImageEntity photo = photos.get(i);
            if (!current.isEmpty()) {
                ImageEntity last = current.get(current.size() - 1);
                // The gap is measured only from the last photo added and taken as absolute, so
                // shots at 0, 4 and 8 minutes form one group. Ten shots a minute apart give a
                // group of nine plus a single one, which is dropped.
                if (Math.abs(last.getDateTaken() - photo.getDateTaken()) > MAX_GAP || current.size() >= MAX_SIZE) {
                    close(groups, current, listener);
                    current = new ArrayList<>();
                }
            }
            current.add(photo);
            reportProgress(listener, i + 1, total);
        }
        // The loop never closes the run that is still open, so it is closed here.
        close(groups, current, listener);
        return groups;
    }

    private void close(List<List<ImageEntity>> groups, List<ImageEntity> group, ScanListener listener) {
        // Single photos are dropped.
        if (group.size() >= 2) {
            groups.add(group);
            reportCount(listener, groups.size());
        }
    }
}
