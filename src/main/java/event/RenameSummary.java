/*
 * Collects the outcome of the compress pass: add appends each replaced item, and the saved bytes
 * and result code are set separately. getTotalSize returns those saved bytes, not a sum of item
 * sizes.
 */
package event;

import java.util.ArrayList;
import java.util.List;
import com.prisario.gallery.entity.ImageEntity;

/**
 * Summary of the compress pass: the items it replaced and the bytes it saved.
 */
public class RenameSummary {
    private final List<ImageEntity> groups = new ArrayList<>();
    private long savedBytes;
    private int result;

    public void add(ImageEntity entity) {
        groups.add(entity);
    }

    public void setSavedBytes(long savedBytes) {
        this.savedBytes = savedBytes;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Returns the internal list itself, so a caller's changes show in getCount.
     */
    public List<ImageEntity> getGroups() {
        return groups;
    }

    public int getCount() {
        return groups.size();
    }

    public long getTotalSize() {
        return savedBytes;
    }
}
