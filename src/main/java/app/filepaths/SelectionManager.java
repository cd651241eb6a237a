/*
 * Tracks which groups are selected while select mode is on, and notifies an optional listener of
 * count changes and mode switches. The list keeps selection order, and setSelected leaves each
 * group in it only once.
 */
package app.filepaths;

import com.prisario.gallery.entity.GroupEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectionManager {
    private List selected = new ArrayList();
    private boolean selectMode;
    private SelectionListener listener;

    public interface SelectionListener {
        void onCountChanged(int i);
        void onSelectModeChanged(boolean z);
    }

    private void notifyCountChanged() {
        if (this.listener != null) {
            this.listener.onCountChanged(this.selected.size());
        }
    }

    public void setSelected(GroupEntity savedFolder, boolean z) {
        // Removing before adding keeps each group in the list once; reselecting a group that is
        // already chosen moves it to the end.
        this.selected.remove(savedFolder);
        if (z) {
            this.selected.add(savedFolder);
        }
        notifyCountChanged();
    }

    public void clearSelection() {
        this.selected.clear();
        notifyCountChanged();
    }

    public List getSelected() {
        return this.selected;
    }

    public boolean isSelectMode() {
        return this.selectMode;
    }

    public boolean isSelected(GroupEntity savedFolder) {
        if (savedFolder == null) {
            return false;
        }
        return this.selected.contains(savedFolder);
    }

    /**
     * Keeps only the selected groups that are also in list, in their selection order, using equals
     * and hashCode for the set lookup.
     */
    public void retainSelection(List list) {
        Set set = new HashSet(list);
        List arrayList = new ArrayList();
        for (GroupEntity savedFolder : (List<GroupEntity>) this.selected) {
            if (set.contains(savedFolder)) {
                arrayList.add(savedFolder);
            }
        }
        replaceSelection(arrayList);
    }

    /**
     * Clearing comes first, so list must not be the selection list itself, or nothing would be
     * added back.
     */
    public void replaceSelection(List list) {
        this.selected.clear();
        this.selected.addAll(list);
        notifyCountChanged();
    }

    public void setSelectMode(boolean z) {
        this.selectMode = z;
        // Leaving select mode drops the selection without an onCountChanged call; only
        // onSelectModeChanged is sent.
        if (!z) {
            this.selected.clear();
        }
        if (this.listener != null) {
            this.listener.onSelectModeChanged(z);
        }
    }

    public void setListener(SelectionListener selectionListener) {
        this.listener = selectionListener;
    }
}
