package menu;

import java.util.List;

/**
 * Supplies the rows of a menu or picker each time it is built, so the rows can follow the
 * current state.
 */
public interface DataSource {
    List getItems();

    /** The short form of the rows (a bottom menu); the full rows unless a source has one. */
    default List getSimpleItems() {
        return getItems();
    }
}
