/*
 * Buckets items in one pass by a text key of media type, byte size and duration, kept in
 * first-seen order. A group is emitted when it gains its second member, so groups and count
 * reports follow the order of second members, and later matches join a list that has already been
 * emitted.
 */
package scan;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds duplicate files: items of the same type, byte size and length (for videos) form a group.
 */
public class GroupScanner extends Scanner {

    @Override
    protected List<List<ImageEntity>> findGroups(List<ImageEntity> items, ScanListener listener) {
        Map<String, List<ImageEntity>> byKey = new LinkedHashMap<>();
        List<List<ImageEntity>> groups = new ArrayList<>();
        int total = items.size();
        for (int i = 0; i < total; i++) {
            // On cancel, returns the groups found so far.
            if (cancelled) {
                return groups;
            }
            ImageEntity item = items.get(i);
            // Uses the file's length on disk when the stored size is 0 or negative; a missing file
            // reads as 0 and the item is skipped.
            long size = item.getSize() > 0 ? item.getSize() : new File(item.getPath()).length();
            if (size > 0) {
                // Items match only when all three parts are equal, e.g. type 1, 2048 bytes and
                // duration 0 give "1:2048:0".
                String key = item.getMediaType() + ":" + size + ":" + item.getDuration();
                List<ImageEntity> group = byKey.get(key);
                if (group == null) {
                    group = new ArrayList<>();
                    byKey.put(key, group);
                }
                group.add(item);
                // Exactly 2, not 2 or more, so each group enters the result once.
                if (group.size() == 2) {
                    groups.add(group);
                    reportCount(listener, groups.size());
                }
            }
            reportProgress(listener, i + 1, total);
        }
        return groups;
    }
}
