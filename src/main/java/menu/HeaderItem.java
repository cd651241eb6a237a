package menu;

/** A separator between groups of entries in a menu. */
public class HeaderItem extends DataItem {

    private HeaderItem() {
        super(0, 0, 0, false);
    }

    public static HeaderItem create() {
        return new HeaderItem();
    }

    @Override
    public boolean isHeader() {
        return true;
    }
}
