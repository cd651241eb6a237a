/*
 * Keeps an ordered list of picked images and reports each size change to one optional listener;
 * add, clear and removeAt notify it, while move only reorders and sends nothing.
 */
package app.filepaths;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageSelection {
    private final List items = new ArrayList();
    private ChangeListener listener;

    public interface ChangeListener {
        void onCountChanged(int i);
    }

    private void notifyCountChanged() {
        if (this.listener != null) {
            this.listener.onCountChanged(this.items.size());
        }
    }

    public void add(ImageEntity entity) {
        this.items.add(entity);
        notifyCountChanged();
    }

    public void clear() {
        this.items.clear();
        notifyCountChanged();
    }

    public boolean contains(ImageEntity entity) {
        return this.items.contains(entity);
    }

    /**
     * Returns the backing list itself, so changes made through it skip the listener.
     */
    public List getItems() {
        return this.items;
    }

    /**
     * The int argument selects List.remove(int), so this removes by position; an index outside the
     * list throws before any notification.
     */
    public void removeAt(int index) {
        this.items.remove(index);
        notifyCountChanged();
    }

    public void setListener(ChangeListener changeListener) {
        this.listener = changeListener;
    }

    /**
     * Shifts one element a slot at a time with adjacent swaps: move(1,3) on [a,b,c,d] gives
     * [a,c,b,d], then [a,c,d,b].
     */
    public void move(int from, int to) {
        if (from != 0 || to != 0) {
            if (from < to) {
                while (from < to) {
                    Collections.swap(this.items, from, from + 1);
                    from++;
                }
                return;
            }
            while (from > to) {
                Collections.swap(this.items, from, from - 1);
                --from;
            }
        }
    }
}
