/*
 * Tracks which images are selected, in the order they were chosen, and whether select mode is on,
 * and reports changes to one listener. Most changes end in notifyCountChanged, which passes the
 * new size. updateSingleSelection also signals a reset, and setSelectMode forwards the mode to an
 * attached sliding layout. Membership tests rely on the items' equals and hashCode.
 */
package app.filepaths;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SelectionManager2 {

    private List selectedItems = new ArrayList<>();
    private boolean selectMode;
    private SelectionListener listener;
    private SlidingSelectLayout slidingLayout;

    public interface SelectionListener {
        void onCountChanged(int count);
        void onSelectionReset();
        void onSelectModeChanged(boolean mode);
    }

    public void setSelected(ImageEntity item, boolean selected) {
        // Removing before adding keeps each item in the list once and moves a reselected item to
        // the end; selecting A, B, then A again gives [B, A].
        selectedItems.remove(item);
        if (selected) {
            selectedItems.add(item);
        }
        notifyCountChanged();
    }

    public void updateSelection(List items, boolean selected) {
        // The list is replaced by a new LinkedList without the given items, so a list taken
        // earlier from getSelectedItems does not show later changes.
        List remaining = subtractItems(selectedItems, items);
        selectedItems = remaining;
        if (selected) {
            selectedItems.addAll(items);
        }
        notifyCountChanged();
    }

    public void updateSingleSelection(ImageEntity item, boolean selected) {
        selectedItems.remove(item);
        if (selected) {
            selectedItems.add(item);
        }
        notifyCountChanged();
        notifyListenerReset();
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyCountChanged();
    }

    public ImageEntity getLastSelected() {
        // Returns the most recently added item, or null when nothing is selected.
        return selectedItems.size() > 0 ? (ImageEntity) selectedItems.get(selectedItems.size() - 1) : null;
    }

    public List getSelectedItems() {
        return selectedItems;
    }

    public boolean isAllSelected() {
        // Returns true only if every selected item reports isFavorite, so an empty selection gives
        // true.
        for (ImageEntity item : (List<ImageEntity>) selectedItems) {
            if (!item.isFavorite()) return false;
        }
        return true;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public boolean isSelected(ImageEntity item) {
        if (item == null) return false;
        return selectedItems.contains(item);
    }

    public boolean containsAllSelected(List items) {
        if (items == null) return false;
        // Returns true when each given item is selected; an empty list gives true and null gives
        // false.
        return new HashSet<>(selectedItems).containsAll(items);
    }

    public void notifyCountChanged() {
        if (listener != null) {
            listener.onCountChanged(selectedItems.size());
        }
    }

    private void notifyListenerReset() {
        if (listener != null) {
            listener.onSelectionReset();
        }
    }

    public void retainSelected(List items) {
        Set set = new HashSet(items);
        List retained = new ArrayList();
        // Keeps the selection's own order and drops items that are not in the given list.
        for (Object item : selectedItems) {
            if (set.contains(item)) {
                retained.add(item);
            }
        }
        setSelectedItems(retained);
    }

    public void setSlidingLayout(SlidingSelectLayout layout) {
        slidingLayout = layout;
    }

    public void setSelectedItems(List items) {
        selectedItems.clear();
        selectedItems.addAll(items);
        notifyCountChanged();
    }

    public void setSelectMode(boolean mode) {
        selectMode = mode;
        if (slidingLayout != null) {
            slidingLayout.setSelectMode(mode);
        }
        // Leaving select mode empties the selection, but the listener hears only
        // onSelectModeChanged, not a new count.
        if (!mode) {
            selectedItems.clear();
        }
        if (listener != null) {
            listener.onSelectModeChanged(mode);
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    private List subtractItems(List source, List toRemove) {
        List result = new LinkedList();
        Set idSet = new HashSet(toRemove);
        for (Object item : source) {
            if (!idSet.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
