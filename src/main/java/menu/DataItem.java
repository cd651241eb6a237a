package menu;

/**
 * One entry of a menu or picker list: its id is the string resource of its title (or a small
 * number chosen by the page for entries without a title of their own), with an optional icon and a
 * mark for entries that open a further menu.
 */
public class DataItem {

    private final int id;
    private final int titleId;
    private final int iconId;
    private final boolean submenu;
    private String title;
    private boolean enabled = true;

    protected DataItem(int id, int titleId, int iconId, boolean submenu) {
        this.id = id;
        this.titleId = titleId;
        this.iconId = iconId;
        this.submenu = submenu;
    }

    public static DataItem create(int titleId) {
        return new DataItem(titleId, titleId, 0, false);
    }

    public static DataItem create(int iconId, int titleId) {
        return new DataItem(titleId, titleId, iconId, false);
    }

    /** An entry that opens a further menu. */
    public static DataItem createWithMenu(int titleId) {
        return new DataItem(titleId, titleId, 0, true);
    }

    /** An entry whose id is not its title (e.g. 0 and 1 of a page's own small menu). */
    public static DataItem createWithId(int id, int titleId) {
        return new DataItem(id, titleId, 0, false);
    }

    public int getId() {
        return id;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getIconId() {
        return iconId;
    }

    public boolean isSubmenu() {
        return submenu;
    }

    /** A title given as text; when empty the title resource is shown. */
    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Header items (separators) are not clickable. */
    public boolean isHeader() {
        return false;
    }
}
