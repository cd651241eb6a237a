package app.filter;

/**
 * An image filter of the editor, as its pickers show it: an icon and a name.
 */
public interface Filter {

    int getIconRes();

    String getName();
}
