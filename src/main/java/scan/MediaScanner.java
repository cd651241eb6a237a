/*
 * Groups photos, newest first, by comparing each photo's print with the print of the first photo
 * of every group found so far. A group enters the result once it holds two photos. Progress counts
 * every photo, including ones whose print cannot be read.
 */
package scan;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import scanner.SimilarPhotoScanner;

/**
 * Finds duplicate photos: the same picture (also resized or saved again), known by the same
 * difference hash give or take two bits and the same mean colour, wherever they are in the list.
 */
public class MediaScanner extends Scanner {
    /**
     * This allows far fewer differing bits than the bound of 10 in SimilarPhotoScanner, so only
     * near copies match.
     */
    private static final int MAX_DISTANCE = 2;

    @Override
    protected List<List<ImageEntity>> findGroups(List<ImageEntity> items, ScanListener listener) {
        List<ImageEntity> photos = photosNewestFirst(items);
        int total = photos.size();
        List<List<ImageEntity>> groups = new ArrayList<>();
        // Runs parallel to pending: entry g is the print of the first photo of pending group g,
        // and that is the only print later photos are compared with.
        List<SimilarPhotoScanner.Print> groupHashes = new ArrayList<>();
        List<List<ImageEntity>> pending = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            if (cancelled) {
                // Partial groups are returned here, but Scanner.scan discards them once cancelled
                // is set.
                return groups;
            }
            ImageEntity photo = photos.get(i);
            SimilarPhotoScanner.Print hash = SimilarPhotoScanner.printOf(photo.getPath());
            if (hash != null) {
                int match = -1;
                for (int g = 0; g < groupHashes.size(); g++) {
                    if (groupHashes.get(g).near(hash, MAX_DISTANCE)) {
                        match = g;
                        // The first near group wins, so a photo joins at most one group even when
                        // several are near.
                        break;
                    }
                }
                if (match >= 0) {
                    List<ImageEntity> group = pending.get(match);
                    group.add(photo);
                    // The group is added to the result only at its second photo; later photos go
                    // into the same list object, so the result still sees them.
                    if (group.size() == 2) {
                        groups.add(group);
                        reportCount(listener, groups.size());
                    }
                } else {
                    List<ImageEntity> group = new ArrayList<>();
                    group.add(photo);
                    pending.add(group);
                    groupHashes.add(hash);
                }
            }
            reportProgress(listener, i + 1, total);
        }
        return groups;
    }
}
