package app.sort;

/**
 * The choice made in SortOptionsDialog: the option index and whether it applies to all the
 * remaining items.
 */
public interface SortOptionsCallback {
    void onOptionsSelected(int option, boolean applyToAll);
}
